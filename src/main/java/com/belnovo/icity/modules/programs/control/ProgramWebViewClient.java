/*
 * Intercepts link clicks inside a program's WebView and turns pseudo-URLs into app actions. It can
 * show the program's coordinates or its place through MessageCenter, or open the device calendar
 * with a prefilled event. Other links open in the browser or load in the same view. While
 * subscribed, it also listens for MessageCenter menu messages: startMenu subscribes, and stopMenu
 * unsubscribes, both when a MENU message arrives and on finalization.
 */
package com.belnovo.icity.modules.programs.control;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.programs.data.Program;
import com.zalmerel.AppManager;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.VWebViewClient;

import java.util.Date;

public class ProgramWebViewClient extends VWebViewClient implements MessageCenterDelegate {
  VTabActivity tabActivity;
  Program program;
  public ProgramWebViewClient(VTabActivity a, boolean forceNewBrowser, Program program) {
    super(a, forceNewBrowser);
    tabActivity = a;
    this.program = program;
  }

  @Override
  protected void finalize() {
    stopMenu();
  }

  public void stopMenu() {
    MessageCenter.getInstance().unSubscribe(this);
  }

  public void startMenu() {
    MessageCenter.getInstance().subscribe(this);
  }

  @Override
  public boolean shouldOverrideUrlLoading (WebView view, String url) {
    if (url.startsWith("file:///android_asset/"))
      url = url.substring(22);

    if (url.toLowerCase().startsWith("showmap(")) {
      try {
        // Example: showmap(41.38,%202.17) loses %20 and spaces, then the 8-character showmap(
        // prefix and the closing parenthesis, leaving 41.38,2.17 to split into latitude and
        // longitude. A malformed value is only logged.
        url = url.replace("%20", "");
        url = url.replace(" ", "");
        url = url.substring(8);
        url= url.replace(")", "");
        String[] coords = url.split(",");
        double latitude = Double.parseDouble(coords[0]);
        double longitude = Double.parseDouble(coords[1]);
        // The map place reuses the program's id, title and description together with the parsed
        // coordinates.
        Place p = new Place(program.id, latitude, longitude, program.title, program.description);
        MessageCenter.getInstance().sendMessage("SHOW_PLACE_ON_MAP", p, false);
      }
      catch (Exception ex) {
        AppManager.log(ex);        
      }
      
    }
    else if (url.toLowerCase().equalsIgnoreCase("showPlace")) {
      // Acts only when the current tab holds paged content; an unknown place_id sends nothing.
      if (tabActivity.getCurrentTab() instanceof VTabForPagedContent) {
        Place place = Place.findPlaceWithId(program.place_id);
        if (place != null) {
          MessageCenter.getInstance().sendMessage("SHOW_PLACE", place, false);
        }
      }        
    }
    else if (url.toLowerCase().startsWith("addevent") && program.start_date != null && !program.start_date.equals("")) {
      try {
        // An event needs a start date; a missing end date is copied from it, which also changes
        // the Program held here.
        if (program.end_date == null || program.end_date.equals("")) {
          program.end_date = program.start_date;
        }
        String[] aStartDate = program.start_date.split("-");
        Date startDate = new Date();
        // The day is set to 1 before the year and month, so changing the month while the day is
        // the 31st cannot roll into the next month; the real day is set last. The offsets exist
        // because Date counts years from 1900 and months from 0.
        startDate.setDate(1);
        startDate.setYear(Integer.parseInt(aStartDate[0]) - 1900);
        startDate.setMonth(Integer.parseInt(aStartDate[1]) - 1);
        startDate.setDate(Integer.parseInt(aStartDate[2]));

        String[] aEndDate = program.end_date.split("-");
        Date endDate = new Date();
        endDate.setDate(1);
        endDate.setYear(Integer.parseInt(aEndDate[0]) - 1900);
        endDate.setMonth(Integer.parseInt(aEndDate[1]) - 1);
        endDate.setDate(Integer.parseInt(aEndDate[2]));

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        // Times are used only when both are present, and each is read as a whole hour, so 20
        // becomes 20:00:00. Otherwise the event is marked all day and spans 01:00 to 23:00.
        if (program.start_time != null && !program.start_time.equals("") && program.end_time != null && !program.end_time.equals("")) {
          startDate.setHours(Integer.parseInt(program.start_time));
          startDate.setMinutes(0);
          startDate.setSeconds(0);
          endDate.setHours(Integer.parseInt(program.end_time));
          endDate.setMinutes(0);
          endDate.setSeconds(0);

          intent.putExtra("allDay", false);
        }
        else {
          startDate.setHours(1);
          startDate.setMinutes(0);
          startDate.setSeconds(0);
          endDate.setHours(23);
          endDate.setMinutes(0);
          endDate.setSeconds(0);

          intent.putExtra("allDay", true);
        }

        intent.putExtra("beginTime", startDate.getTime());
        intent.putExtra("endTime", endDate.getTime());

        intent.putExtra("title", program.title);
        intent.putExtra("description", program.description);
        try {
          // Any failure while looking up the place is ignored, and the event goes without a
          // location.
          Place place = new Place(program.place_id);
          intent.putExtra("eventLocation", place.title);
        }
        catch (Exception ex) {
        }

        tabActivity.startActivity(intent);

      } catch (Exception ex) {
        // Unparseable dates or hours end up here, and no calendar screen opens.
        AppManager.log(ex);          
      }
    }
    else { // default behaviour

      if (openInBrowser) {
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("mailto:") && !url.toLowerCase().startsWith("tel:")) {
          url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        tabActivity.startActivity(intent);
      }
      else {
        view.loadUrl(url);
      }
    }
    // Every branch returns true, so the WebView never loads the URL on its own; the default branch
    // loads it explicitly.
    return true;
  }
  @Override
  public Object infoRequired(String msg, Object param) {
    return null;
  }

  @Override
  public boolean messageReceived(String message, Object param) {
    boolean r = false;
    if (message.startsWith("MENU:")) {
      // Any MENU: message ends the subscription, even a type not handled here; only map is
      // reported as handled.
      stopMenu();
      String type = message.substring(5);
      if (type.equalsIgnoreCase("map")) {
        Place place = Place.findPlaceWithId(program.place_id);
        if (place != null) {
          MessageCenter.getInstance().sendMessage("SHOW_PLACE", place, false);
        }
        r = true;
      }      
    }
    return r;
  }  
}
