/*
 * Shows a Place's web content and images through WebAndImagesView, supplying its content, image
 * count, photo URL, prefixes, captions and video links. While open it sets the tab title and menu
 * button, subscribes to MessageCenter and listens to device orientation. Turning the device
 * sideways starts a landscape activity once: the content page for page 0, the gallery otherwise.
 * The listener is then disabled until a LANDSCAPE_EXIT message resets it.
 */
package com.belnovo.icity.modules.places.core.gui;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebViewClient;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.gui.LandscapeContentActivity;
import com.belnovo.icity.application.gui.LandscapeGalleryActivity;
import com.belnovo.icity.application.gui.WebAndImagesView;
import com.belnovo.icity.modules.places.core.control.PlaceWebViewClient;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.ViewForVTab;

public class PlaceView extends WebAndImagesView implements ViewForVTab,MessageCenterDelegate {
  
  // 0 = portrait, 1 = landscape view opened
  private int orientationStatus=0;
  /**
   * Captured in the constructor; refresh() updates it together with object and myPlace.
   */
  private String wc = null;
  private Place myPlace = null;
  /**
   * Lets the anonymous listener check whether this view is on screen.
   */
  private PlaceView thisPlaceView = null;
  
  /**
   * Public so PlaceTab can disable it when the tab hides.
   */
  public OrientationEventListener myOrientationEventListener;
  
  
  /**
   * All three prefixes are "place_" and are returned only while object is a Place.
   */
  public static final String CACHE_PREFIX="place_";
  public static final String ASSET_PREFIX="place_";
  public static final String RESOURCE_PREFIX="place_";
  
  /**
   * Created on the first getWebViewClient call and reused; startMenu and close call into it.
   */
  private PlaceWebViewClient webViewClient;
  /**
   * Tab title saved by open and put back by close.
   */
  String savedTitle;
  
  public PlaceView(final Context _context,final HandlerAndResourceOwner _haro,final boolean _openInBrowser,final Place place) {
    super(_context,_haro,_openInBrowser,place);

    wc = place.getWebContent();
    myPlace = place;
    Log.d("TST","myPlaceID from PlaceView:" + myPlace.getId());
    thisPlaceView = this;
    
    
    myOrientationEventListener = new OrientationEventListener(AppManager.getApplicationContext(),SensorManager.SENSOR_DELAY_NORMAL) {
      // Opens the landscape content or gallery when the device is turned sideways
      @Override
      public void onOrientationChanged(int angle) {
        long myId = myPlace.getId();
        
        
        Log.d("TST", "changed:" + angle + " isshow:" + thisPlaceView.isShown() + " pid:" + myPlace.getId());
        
        if (!thisPlaceView.isShown()) { 
          return;
        }
        else {
          // Angles above 45 and below 315 count as sideways, except exactly 180. So 90 or 270
          // trigger, while 0, 45, 180 and 315 do not. The unknown reading of -1, given when the
          // device lies flat, does not either.
          if ( ((angle > 45) && (angle < 180)) || ((angle < 315) && (angle > 180)) ) {
            if (orientationStatus==0) {
              orientationStatus = 1;
            }
            else
              return;
          }
          else {
            return;
          }
        }

     
        // Stops further callbacks while the landscape activity is shown; messageReceived enables
        // it again.
        myOrientationEventListener.disable();
        Intent intent;
        
        Log.d("TST", "Intent pageindex=" + pageindex);
        // pageindex comes from the base view; page 0 is the web content, higher pages are images.
        if ( pageindex == 0 ){
          intent = new Intent(AppManager.getApplicationContext(),LandscapeContentActivity.class);
          // Sends wc, which refresh keeps in step with the current place.
          intent.putExtra("webcontent", wc);
          intent.putExtra("title1", myPlace.title);
          intent.putExtra("title2", myPlace.subtitle);
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          AppManager.getLastActivity().startActivity(intent);
        }
        else {
          intent = new Intent(AppManager.getApplicationContext(),LandscapeGalleryActivity.class);
          
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intent.putExtra("index", pageindex);
          intent.putExtra("placeid", myId);
          AppManager.getLastActivity().startActivity(intent);
        }
      }
    };
    
  }

  @Override
  public String getContent() {
    String r="";
    if ( object instanceof Place ) {
      final Place place=(Place)object;
      r=place.getWebContent();
    }
    return r;
  }

  @Override
  public WebViewClient getWebViewClient(boolean openInBrowser) {
    // The first client built is kept, so later openInBrowser values are ignored. If object is not
    // a Place, null is returned and the next call tries again.
    if ( webViewClient!=null ) {
      return webViewClient;
    }
    else {
      if ( object instanceof Place ) {
        webViewClient=new PlaceWebViewClient((VTabActivity)haro,openInBrowser,(Place)object);
      }
      return webViewClient;
    }
  }

  @Override
  public void startMenu() {
    super.startMenu();
    webViewClient.startMenu();
  }
  
  @Override
  public int getImageCount() {
    int r=0;
    if ( object instanceof Place ) {
      // count is cast to int.
      r=(int)((Place)object).count;
    }
    return r;
  }

  @Override
  public String getObjectId() {
    String r="";
    if ( object instanceof Place ) {
      r=Long.toString(((Place)object).id);
    }
    return r;
  }
  
  @Override
  public String getUrl() {
    String r=null;
    if ( object instanceof Place ) {
      // Adds a slash only when missing, then the pictures path. For example "a" becomes
      // "a/locations/pictures/", "" becomes "locations/pictures/", and null stays null.
      r=(String)MessageCenter.getInstance().requestInfo("PLACES_PHOTOS_URL",null);
      if ( r!=null && !r.equals("") && !r.endsWith("/") ) {
        r+="/";
      }
      if ( r!=null ) {
        r+="locations/pictures/";
      }
    }
    return r;
  }
  
  @Override
  public String getResourcePrefix() {
    String r="";
    if ( object instanceof Place ) {
      r=RESOURCE_PREFIX;
    }
    return r;
  }

  @Override
  public String getAssetPrefix() {
    String r="";
    if ( object instanceof Place ) {
      r=ASSET_PREFIX;
    }
    return r;
  }
  
  @Override
  public String getCachePrefix() {
    String r="";
    if ( object instanceof Place ) {
      r=CACHE_PREFIX;
    }
    return r;
  }

  @Override
  public View getView(VTab tab) {
    return this;
  }
    
  @Override
  public void open(VTab tab) {
    savedTitle=tab.title.getText().toString();

    // An empty HEADER_SOURCE clears the title, and "subtitle" in any case shows the subtitle. Null
    // or anything else shows the title.
    final String src=(String)MessageCenter.getInstance().requestInfo("HEADER_SOURCE",null);
    if ( src!=null && src.length()==0 ) {
      tab.title.setText("");
    }
    else
    if ( src!=null && src.toLowerCase().equals("subtitle") ) {
      tab.title.setText(((Place)object).subtitle);
    }
    else {
      tab.title.setText(((Place)object).title);
    }
    
    // The menu button appears only when icons exist, and is made twice as wide as it is tall.
    if ( icons!=null ) {
      tab.rightButton.setText("Menü");
      tab.rightButton.setVisibility(View.VISIBLE);
      tab.rightButton.setBackgroundResource(R.drawable.menubtn);
      tab.rightButton.getLayoutParams().width=tab.rightButton.getLayoutParams().height*2;
    }
    
    // Devices that cannot detect orientation never open the landscape views.
    if ( myOrientationEventListener.canDetectOrientation() ) 
      myOrientationEventListener.enable();
    
    // Needed so LANDSCAPE_EXIT reaches messageReceived; close unsubscribes.
    MessageCenter.getInstance().subscribe(this);
  }
  
  @Override
  public void close(VTab tab) {
    webViewClient.stopMenu();
    
    tab.title.setText(savedTitle);
    tab.rightButton.setText("");
    myOrientationEventListener.disable();
  
    MessageCenter.getInstance().unSubscribe(this);
  }
  
  /**
   * Image pages start at 1, so page n reads videos[n-1]. Null means no video array or a page past
   * its end.
   */
  @Override
  public String shouldShowPlayButton(final int pageindex) {
    String r=null;
    final Place p=(Place)object;
    if ( p.videos!=null && pageindex-1<p.videos.length ) {
      r=p.videos[pageindex-1];
    }
    return r;
  }

  @Override
  public String shouldShowCaption(final int pageindex) {
    String r=null;
    final Place p=(Place)object;
    if ( p.captions!=null && pageindex-1<p.captions.length ) {
      r=p.captions[pageindex-1];
    }
    return r;
  }
  
  /**
   * Fetches the place again by id and updates object, myPlace and wc together. If the id is no
   * longer found, the old data stays.
   */
  public void refresh() {
    final Place p=(Place)object;
    final Place place=Place.findPlaceWithId(p.id);
    if ( place!=null ) {
      object=(Object)place;
      myPlace=place;
      wc=place.getWebContent();
    }
  }
  
  @Override
  public Object infoRequired(String request, Object param) {    
    // Answers null to every request.
    return null;
  }

  @Override
  public boolean messageReceived(String message, Object info) {
    boolean handled=false;
    // Resets the guard and enables the listener so the next sideways tilt opens a landscape view
    // again. Other messages return false.
    if ( message.equals("LANDSCAPE_EXIT") ) {
      Log.d("TST", "Landscape exit");
      orientationStatus = 0;
      myOrientationEventListener.enable();
      handled=true;
    }
    return handled;
  }
  
}
