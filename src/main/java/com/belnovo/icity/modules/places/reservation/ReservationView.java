/*
 * Runs a three-step booking flow inside a paged tab: a week of days, the time slots of a chosen
 * day, then a form that sends a name and a captcha answer. The week requests and the booking
 * request both answer through communicatorDataReceived, which tells them apart by comparing the
 * reply URL with reservationUrl. Fields carry state between the steps: the sessionId from each
 * week reply, the latest captcha image and id, the chosen day and the chosen slot. goToTimes must
 * therefore run before goToReservation. View changes caused by replies are posted to haro's
 * handler.
 */
package com.belnovo.icity.modules.places.reservation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationView extends LinearLayout implements CommunicatorDelegate, ViewForVTab
{
	/**
	 * The same Vector instance is given to DayAdapter, so it is only changed inside runnables
	 * posted to haro's handler, each followed by notifyDataSetChanged.
	 */
	Vector<DayItem>			items					= new Vector<DayItem>();
	/**
	 * The sign selects the paging command that reload appends: 0 adds none, a negative value adds
	 * Px2 and a positive value adds Px1. It is not reset after a reload, so later reloads repeat
	 * the last direction.
	 */
	int						orientation				= 0;
	/**
	 * Replaced by the SessionId of every week reply, then sent back in the next week request and
	 * in the booking URL.
	 */
	String					sessionId				= "";
	HandlerAndResourceOwner	haro					= null;
	DayAdapter				feedAdapter				= null;
	DayItem					currentItem				= null;
	TimesAdapter			timesAdapter			= null;
	VTabForPagedContent		parent					= null;
	TimeItem				currentTime				= null;
	Bitmap					captchaImage			= null;
	String					captchaId;
	/**
	 * Null until the first booking submit. After that, a reply whose URL equals it is parsed as a
	 * booking result rather than as a week.
	 */
	String					reservationUrl			= null;
	/**
	 * Set once, from the start-date label of the first non-empty week.
	 */
	String					firstDate				= null;
	Place					selectedOffice;
	Place					selectedCase;
	/**
	 * captcha and editCaptcha are set by goToReservation. The booking-error path writes to them,
	 * and it can only be reached after that form has been built.
	 */
	ImageView				captcha					= null;
	EditText				editCaptcha				= null;
	Button					leftButton;
	Button					rightButton;
	/**
	 * Counts week steps from the first loaded week; the left button is hidden while this is 0.
	 */
	int						weekNr					= 0;

	/**
	 * Constructor.
	 * 
	 * @param haro
	 *            Handler and resource owner.
	 */
	public ReservationView(HandlerAndResourceOwner haro, Place office, Place event, VTabForPagedContent parent)
	{
		super(haro.getApplication());

		selectedOffice = office;
		selectedCase = event;
		this.haro = haro;
		this.parent = parent;

		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.daylist, null, false);
		layout.setBackgroundColor(ConfigManager.getInstance().bgColor);

		ListView list = (ListView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);

		leftButton = (Button) layout.findViewById(R.id.LeftButton);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The left button pages back. The right button also shows the left one at once,
				// before the reply arrives.
				orientation = -1;
				weekNr--;
				reload();
			}
		});
		rightButton = (Button) layout.findViewById(R.id.RightButton);
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				orientation = 1;
				leftButton.setVisibility(VISIBLE);
				weekNr++;
				reload();
			}
		});

		feedAdapter = new DayAdapter(haro.getApplication(), items);
		list.setAdapter(feedAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DayItem item = items.elementAt(position);
				// Taps on fully reserved days are ignored.
				if (!item.allReserved)
					goToTimes(item);
			}
		});

		addView(layout);

		// The first load runs during construction with orientation 0, so no paging command is
		// sent.
		reload();
	}

	private void reloadIfNeeded()
	{
		if (items == null)
		{
			reload();
		}
	}

	/**
	 * Builds the week request from the config template. Example: with sessionId "abc" and
	 * orientation 1, the URL gets "&sessionId=abc&parancs=Px1" appended.
	 */
	private void reload()
	{
		MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);

		String url = ConfigManager.getInstance().trRequestUrl;
		// Placeholders are filled from the office's facebook field and from the case's category_id
		// and id.
		url = url.replace("%SKOD%", selectedOffice.facebook);
		url = url.replace("%SZRKOD%", String.valueOf(selectedCase.category_id));
		url = url.replace("%UTKOD%", String.valueOf(selectedCase.id));

		// The first call has an empty sessionId and adds nothing. Every later request carries the
		// session returned by the previous reply.
		if (sessionId != null && sessionId.length() > 0)
		{
			url += "&sessionId=" + sessionId;
		}

		if (orientation < 0)
		{
			url = url + "&parancs=Px2";
		}
		if (orientation > 0)
		{
			url = url + "&parancs=Px1";
		}

		// The reply arrives through communicatorDataReceived or through one of the failure
		// callbacks, and each of them hides the progress shown above.
		Communicator c = new Communicator(url, null, this, false);
		c.start(true);
	}

	/** Message sent to a view when it is about to be shown. */
	public void willShow(Object extras)
	{
		this.reloadIfNeeded();
	}

	/** Message sent to a view when it is about to be hidden. */
	public void willHide()
	{

	}

	/** Message sent to a view when it was shown. */
	public void didShow()
	{

	}

	/** Message sent to a view when it was hidden. */
	public void didHide()
	{

	}

	/**
	 * Data received.
	 * 
	 * @param c
	 *            Communicator
	 */
	public void communicatorDataReceived(Communicator c)
	{
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
		// Only the booking request uses reservationUrl, so a matching URL marks a booking reply.
		// Any other reply is treated as a week.
		if (reservationUrl != null && c.url.contentEquals(reservationUrl))
		{
			try
			{
				JSONObject jo = new JSONObject(c.resultString);
				boolean ok = false;
				String message = "";
				//Check if error.
				try
				{
					// Hiba is read in two shapes. As an array, an empty array means success;
					// otherwise the first element is the message, either a string or an object
					// whose key "0" holds it. If getJSONArray throws, Hiba is read as a string,
					// and an empty string means success. Example: {"Hiba":[]} succeeds, and
					// {"Hiba":[{"0":"x"}]} fails with message x.
					JSONArray error = jo.getJSONArray("Hiba");
					if (error.length() == 0)
					{
						ok = true;
					}
					else
					{
						Object first = error.get(0);
						if (first instanceof String)
						{
							message = (String) first;
						}
						else if (first instanceof JSONObject)
						{
							JSONObject jsonTemp = (JSONObject) first;
							message = jsonTemp.getString("0");
						}
					}
				}
				catch (Exception e)
				{
					//Error field is not an array
					try
					{
						message = jo.getString("Hiba");
						if (message.length() == 0)
						{
							//No error.
							ok = true;
						}
					}
					catch (Exception e1)
					{

					}
				}

				if (ok)
				{
					// On success, the Uzenet text becomes the message shown on the confirmation
					// page.
					message = jo.getString("Uzenet");
					final String m = message;
					haro.getHandler().post(new Runnable()
					{
						public void run()
						{
							ScrollView layout = (ScrollView) AppManager.inflate(R.layout.reservation, null, false);
							layout.setBackgroundColor(ConfigManager.getInstance().bgColor);

							TextView tv = (TextView) layout.findViewById(R.id.message);
							tv.setBackgroundColor(ConfigManager.getInstance().bgColor);
							tv.setTextColor(ConfigManager.getInstance().textColor);
							tv.setText(m);

							Button saveEvent = (Button) layout.findViewById(R.id.save_event);
							saveEvent.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// The slot bounds are parsed as times of day in the default
									// time zone, then shifted by the current UTC offset. Example
									// in UTC+1: "09:30" parses to 30,600,000 ms, and adding
									// 3,600,000 gives 34,200,000 (9.5 h). That value is added to
									// the day's timestamp.
									SimpleDateFormat df = new SimpleDateFormat("kk:mm");
									Date from = new Date();
									Date to = new Date();
									try
									{
										from = df.parse(currentTime.from);
										to = df.parse(currentTime.to);
									}
									catch (Exception e)
									{
									}

									TimeZone tz = TimeZone.getDefault();
									Date now = new Date();
									int offsetFromUtc = tz.getOffset(now.getTime());

									Intent intent = new Intent(Intent.ACTION_EDIT);
									intent.setType("vnd.android.cursor.item/event");
									intent.putExtra("beginTime", currentItem.time.getTime() + from.getTime() + offsetFromUtc);
									intent.putExtra("allDay", false);
									intent.putExtra("endTime", currentItem.time.getTime() + to.getTime() + offsetFromUtc);
									intent.putExtra("title", selectedOffice.title + ", " + selectedCase.title);
									// A description is added only when the message contains ".
									// Az", and it takes the text before that point.
									int index = m.indexOf(". Az");
									if(index != -1)
									{
										String details =  m.substring(0, index);
										intent.putExtra("description", details);
									}
									AppManager.getLastActivity().startActivity(intent);
								}
							});

							Button showRoute = (Button) layout.findViewById(R.id.show_route);
							showRoute.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// Locale.US keeps a dot as the decimal separator in the
									// coordinates, and saddr is left empty.
									String uriStr = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f&saddr=&view=map", selectedOffice.latitude, selectedOffice.longitude);
									Uri uri = Uri.parse(uriStr);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									AppManager.getLastActivity().startActivity(intent);
								}
							});

							// Pops every earlier page without animation, so the confirmation
							// replaces the whole flow and going back does not return to the form.
							while (parent.canGoBack())
							{
								parent.goBack(false);
							}

							parent.goToNextPage(layout, false);
						}
					});
				}
				else
				{
					//Error occured
					if (jo.has("Form"))
					{
						JSONObject form = jo.getJSONObject("Form");
						if (form != null)
						{
							JSONObject captcha = form.getJSONObject("EllenorzoKep");
							if (captcha != null)
							{
								String kep = captcha.getString("kep");
								byte[] img = Base64.decode(kep, Base64.DEFAULT);
								captchaImage = BitmapFactory.decodeByteArray(img, 0, img.length);
								captchaId = captcha.getString("EID");

								haro.getHandler().post(new Runnable()
								{
									public void run()
									{
										editCaptcha.setText("");
									}
								});
							}
						}
					}
					final String m = message;
					haro.getHandler().post(new Runnable()
					{
						public void run()
						{
							// Runs for every failed booking. If no new captcha came, the previous
							// bitmap is set again.
							captcha.setImageBitmap(captchaImage);

							AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
							alert.setMessage(m);
							alert.setTitle(haro.getResources().getText(R.string.error_title));
							alert.setPositiveButton("OK", null);
							alert.setCancelable(true);
							AlertDialog ad = alert.create();
							ad.show();
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				// Filled here and swapped into the list on the main thread, so a reply that fails
				// to parse leaves the list as it was.
				final Vector<DayItem> newItems = new Vector<DayItem>();
				System.gc();

				JSONObject jo = new JSONObject(c.resultString);
				boolean ok = false;
				String message = "";

				// Read before the error check, so a reply without SessionId throws and is dropped
				// at the outer catch, leaving the list unchanged.
				sessionId = jo.getString("SessionId");

				//Check if error.
				try
				{
					JSONArray error = jo.getJSONArray("Hiba");
					if (error.length() == 0)
					{
						ok = true;
					}
					else
					{
						Object first = error.get(0);
						if (first instanceof String)
						{
							message = (String) first;
						}
						else if (first instanceof JSONObject)
						{
							JSONObject jsonTemp = (JSONObject) first;
							message = jsonTemp.getString("0");
						}
					}
				}
				catch (Exception e)
				{
					//Error field is not an array
					try
					{
						message = jo.getString("Hiba");
						if (message.length() == 0)
						{
							//No error.
							ok = true;
						}
					}
					catch (Exception ex)
					{
						e.printStackTrace();
					}
				}

				if (ok)
				{
					JSONObject form = jo.getJSONObject("Form");
					// Each Napok entry becomes a DayItem. An entry that fails to parse throws, and
					// the whole week is discarded.
					JSONArray napok = form.getJSONArray("Napok");
					if (napok != null)
					{
						for (int i = 0; i < napok.length(); ++i)
						{
							DayItem item = new DayItem(napok.getJSONObject(i));
							newItems.add(item);
						}
					}
					// The week's captcha is stored for the booking form that goToReservation
					// builds later. getJSONObject throws when EllenorzoKep is absent, which also
					// discards the week.
					JSONObject captcha = form.getJSONObject("EllenorzoKep");
					if (captcha != null)
					{
						String kep = captcha.getString("kep");
						byte[] img = Base64.decode(kep, Base64.DEFAULT);
						captchaImage = BitmapFactory.decodeByteArray(img, 0, img.length);
						captchaId = captcha.getString("EID");
					}

					// The title shows the first and last day, and drops the month from the end
					// label when both labels share it. Example: "Mar 03" and "Mar 09" give "Mar 03
					// - 09".
					final SimpleDateFormat df = new SimpleDateFormat("MMM dd");
					final String datumFrom = newItems.isEmpty() ? "" : df.format(newItems.elementAt(0).time);
					if(firstDate == null && !newItems.isEmpty())
						firstDate = datumFrom; 
					String to = newItems.isEmpty() ? "" : df.format(newItems.elementAt(newItems.size() - 1).time);
					int spacePos = to.indexOf(' ');
					if(spacePos != -1 && to.startsWith(datumFrom.substring(0, spacePos)))
					{
						to = to.substring(spacePos + 1);
					}
					final String datumTo = to;
					haro.getHandler().post(new Runnable()
					{
						public void run()
						{
							items.clear();
							items.addAll(newItems);
							feedAdapter.notifyDataSetChanged();

							TextView tv = (TextView) findViewById(R.id.Title);
							tv.setText(newItems.isEmpty() ? "" : datumFrom + " - " + datumTo);
							
							leftButton.setVisibility(weekNr == 0 ? GONE : VISIBLE);

							TextView messageView = (TextView) findViewById(R.id.message);
							messageView.setVisibility(GONE);
						}
					});
				}
				else
				{
					//Error occured
					final String m = message;
					// A failed week reply empties the list and shows the message in place of the
					// days.
					haro.getHandler().post(new Runnable()
					{
						public void run()
						{
							items.clear();
							feedAdapter.notifyDataSetChanged();

							TextView messageView = (TextView) findViewById(R.id.message);
							messageView.setText(m);
							messageView.setVisibility(VISIBLE);
							
							leftButton.setVisibility(weekNr == 0 ? GONE : VISIBLE);
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Communication interrupted.
	 * 
	 * @param c
	 *            Communicator
	 */
	public void communicatorInterrupted(Communicator c)
	{
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	/**
	 * Data not received.
	 * 
	 * @param c
	 *            Communicator
	 */
	public void communicatorDataNotReceived(Communicator c)
	{
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
		// A network failure shows an alert and then leaves this page with goBack(true).
		haro.getHandler().post(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
				alert.setMessage("Az időpontfoglaláshoz kapcsolja be az internetet");
				alert.setPositiveButton("OK", null);
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				ad.show();

				parent.goBack(true);
			}
		});

	}

	/**
	 * Returns view which should be shown.
	 * 
	 * @param tab
	 *            Tab.
	 * @return View.
	 */
	public View getView(VTab tab)
	{
		return this;
	}

	/** Message sent to a view when it was shown. */
	public void open(VTab tab)
	{
	}

	/** Message sent to a view when it was hidden. */
	public void close(VTab tab)
	{
	}

	/**
	 * Stores the day in currentItem, which the slot taps and the calendar entry read later, then
	 * pushes a list of that day's times. A null item does nothing.
	 */
	public void goToTimes(DayItem item)
	{
		if (item != null)
		{
			currentItem = item;

			LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.timeslist, null, false);

			ListView list = (ListView) layout.findViewById(R.id.List);
			list.setBackgroundColor(ConfigManager.getInstance().bgColor);
			list.setCacheColorHint(ConfigManager.getInstance().bgColor);
			list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
			list.setDividerHeight(0);

			// The adapter shows the day's own times Vector, the same one the tap handler indexes
			// into.
			timesAdapter = new TimesAdapter(haro.getApplication(), currentItem.times);
			list.setAdapter(timesAdapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					TimeItem item = currentItem.times.elementAt(position);
					if (!item.busy)
						goToReservation(item);
				}
			});

			SimpleDateFormat df = new SimpleDateFormat("MMMM dd ");
			String datum = df.format(currentItem.time);
			TextView title = (TextView) layout.findViewById(R.id.Title);
			title.setText(datum);

			parent.goToNextPage(layout, true);
		}
	}

	/**
	 * Stores the slot in currentTime and pushes the booking form, which shows the captcha from the
	 * last week reply. A null item does nothing.
	 */
	public void goToReservation(TimeItem item)
	{
		if (item != null)
		{
			currentTime = item;

			LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.reserve, null, false);

			SimpleDateFormat df = new SimpleDateFormat("MMMM dd");
			String datum = df.format(currentItem.time);
			datum += " " + currentTime.from + "-" + currentTime.to;
			TextView title = (TextView) layout.findViewById(R.id.Title);
			title.setText(datum);

			// Kept in fields so that a failed booking reply can swap in a new captcha image.
			captcha = (ImageView) layout.findViewById(R.id.Captcha);
			captcha.setImageBitmap(captchaImage);

			final EditText editUserName = (EditText) layout.findViewById(R.id.UserName);
			editUserName.setHint(ConfigManager.getInstance().trHintUsername);

			editCaptcha = (EditText) layout.findViewById(R.id.CaptchaEdit);
			editCaptcha.setHint(ConfigManager.getInstance().trHintCaptcha);

			final Button nextButton = (Button) layout.findViewById(R.id.Reservation);
			nextButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					String captcha = editCaptcha.getText().toString();
					String userName = editUserName.getText().toString();
					// Both fields must be non-empty; otherwise an alert asks for them and nothing
					// is sent.
					if (userName.length() > 0 && captcha.length() > 0)
					{
						reservationUrl = ConfigManager.getInstance().trReservationUrl;

						// Example: sessionId "abc" and slot eid 42 give "sessionId=abc&eid=42".
						// The captcha answer is upper-cased, and both inputs are URL-encoded
						// before substitution.
						String sessAndEid = "sessionId=" + sessionId + "&eid=" + currentTime.eid;
						reservationUrl = reservationUrl.replace("%SESSANDEID%", sessAndEid);
						reservationUrl = reservationUrl.replace("%CATCHPA%", URLEncoder.encode(captcha.toUpperCase()));
						reservationUrl = reservationUrl.replace("%USERNAME%", URLEncoder.encode(userName));

						MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);
						// This reply is recognised in communicatorDataReceived because its URL
						// matches reservationUrl.
						Communicator c = new Communicator(reservationUrl, null, ReservationView.this, false);
						c.start(true);
					}
					else
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
						alert.setMessage("Töltse ki a nevét és az ellenőrző kódot!");
						alert.setPositiveButton("OK", null);
						alert.setCancelable(true);
						AlertDialog ad = alert.create();
						ad.show();
					}
				}
			});

			parent.goToNextPage(layout, true);
		}
	}

}
