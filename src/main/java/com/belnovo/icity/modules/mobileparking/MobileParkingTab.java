/*
 * Lets the user start and stop paid parking by SMS. The user enters a plate number, picks a zone
 * with one of three buttons and an option from a spinner. The start button then opens the SMS app
 * with a prepared message to a number built from the network code and the zone. While a session
 * runs, its start time is kept in the default SharedPreferences under "parkingStartTime", and a
 * self-repeating Runnable refreshes the elapsed-time label. A stored non-zero value restores the
 * running state when the tab is built again; stopping sends "STOP" and stores 0.
 */
package com.belnovo.icity.modules.mobileparking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.util.Date;

public class MobileParkingTab extends VTabForPagedContent implements MessageCenterDelegate, Animation.AnimationListener {

	String savedTitle;
		
	/**
	 * Created on the thread that builds the tab, so updateTime runs there and can touch the views.
	 */
	Handler handler = new Handler();
	
	/**
	 * 0 means no zone chosen yet; the zone buttons set 1 to 3, and the value becomes the last
	 * digit of the SMS number.
	 */
	int zone = 0; 
	/**
	 * Set when a session starts or is restored from preferences; setTime reads it, so updateTime
	 * is only posted after it has been set.
	 */
	Date startTime = null;
	ImageButton startButton = null;
	TextView timeTitle;
	TextView time;
	TextView timeText;
	
	/**
	 * Refreshes the label and reposts itself every 10000 ms, so the elapsed time moves forward in
	 * ten-second steps.
	 */
	Runnable updateTime = new Runnable() {
		@Override
		public void run() { 
			setTime(); 
			handler.postDelayed(this, 10000); 
		}
	};
	
	public MobileParkingTab(HandlerAndResourceOwner haro, String caption) {
		super(haro, caption, ConfigManager.getInstance().headerColor);
		
		savedTitle = caption;
		
		// Subscribes to the message center; messageReceived below handles nothing and returns
		// false.
		MessageCenter.getInstance().subscribe(this);
		
		LinearLayout layout = (LinearLayout)AppManager.inflate(R.layout.mobileparking, null, false);
		subContent.addView(layout);			
		
		final EditText plateNr = (EditText) layout.findViewById(R.id.parking_platenr);		
		

		final RadioButton zone1 = (RadioButton) layout.findViewById(R.id.parking_zone1);		
		final RadioButton zone2 = (RadioButton) layout.findViewById(R.id.parking_zone2);
		final RadioButton zone3 = (RadioButton) layout.findViewById(R.id.parking_zone3);
		
		// Each zone button stores its number and marks only itself as selected, clearing the other
		// two.
		zone1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				zone = 1;
				zone1.setSelected(true);
				zone2.setSelected(false);
				zone3.setSelected(false);
			}
		});

		zone2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				zone = 2;
				zone2.setSelected(true);
				zone1.setSelected(false);
				zone3.setSelected(false);			}
		});

		zone3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				zone = 3;
				zone3.setSelected(true);
				zone1.setSelected(false);
				zone2.setSelected(false);			}
		});
	
		final Spinner spinner = (Spinner) layout.findViewById(R.id.parking_spinner);
		// Spinner entries come from a resource array; the chosen position later picks a suffix for
		// the message body.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(AppManager.getLastActivity(), R.array.parking_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
				
		
		
		startButton = (ImageButton) layout.findViewById(R.id.parking_start);
		timeTitle = (TextView) layout.findViewById(R.id.parking_time_title);
		time = (TextView) layout.findViewById(R.id.parking_time);
		timeText = (TextView) layout.findViewById(R.id.parking_time_text);
						
		startButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The selected state of the start button means a session is running; it is read
				// before any branch changes it.
				boolean isSelected = startButton.isSelected();				
				plateNr.clearFocus();
			
				// getNetworkOperator gives the 3-digit mobile country code followed by the network
				// code. Both are parsed only when the string has at least 5 characters; otherwise
				// they stay 0 and the check below fails.
				TelephonyManager tel = (TelephonyManager)AppManager.getLastActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = tel.getNetworkOperator();
			      
				int mcc = 0, mnc = 0;
			 
			    if (networkOperator != null && networkOperator.length() >= 5) {
			      mcc = Integer.parseInt(networkOperator.substring(0, 3));
			      mnc = Integer.parseInt(networkOperator.substring(3));
			    }
											
				// Any country code other than 216 shows the dialog, and no message is prepared.
				if(mcc != 216) {
					
					AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
					alert.setMessage("Csak a T-Mobile, Vodafone \u00e9s Telenor magyarorsz\u00e1gi h\u00e1l\u00f3zat\u00e1b\u00f3l t\u00e1mogatott");
					alert.setPositiveButton("OK", null);
					alert.setCancelable(true);
					AlertDialog ad = alert.create();
					ad.show();	
					
				} else {					
					// The network code is padded to two digits and the zone appended, e.g. mnc 30
					// and zone 2 give "06 30 810 5002", and mnc 1 gives "06 01 ...".
					String phoneNumber = String.format("06 %02d 810 500%d", mnc, zone);				
										
						String body = "";
						// A running session is stopped by sending "STOP" to the number built from
						// the current zone.
						if(isSelected) {
							body = "STOP";
							try {						
								// The sms: URI with ACTION_VIEW opens a composer with the body
								// filled in. If no app handles it, the exception shows a dialog
								// and the return leaves the session state unchanged.
								Intent smsVIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:" + phoneNumber));
			                	smsVIntent.putExtra("sms_body", body);
			                	AppManager.getLastActivity().startActivity(smsVIntent);				                  								
							} catch(Exception e) {
								AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
								alert.setMessage("Nem lehet SMS-t k\u00fcldeni");
								alert.setPositiveButton("OK", null);
								alert.setCancelable(true);
								AlertDialog ad = alert.create();
								ad.show();		
								return;
							}
							// Back to the idle look. Storing 0 means a tab built later will not
							// restore a session.
							startButton.setSelected(false);
							timeTitle.setVisibility(View.GONE);
							time.setVisibility(View.GONE);							
							timeText.setVisibility(View.VISIBLE);
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.getApplicationContext());
						    SharedPreferences.Editor editor = preferences.edit();
						    editor.putLong("parkingStartTime", 0);		    		    
						    editor.commit();						    
							
						} else {
						
							// The plate is checked first, then the zone; each failure shows its
							// own dialog and returns before anything is sent.
							if(plateNr.getText().length() == 0){
								AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
								alert.setMessage("Nincs rendsz\u00e1m megadva");
								alert.setPositiveButton("OK", null);
								alert.setCancelable(true);
								AlertDialog ad = alert.create();
								ad.show();	
								return;
							} else if(zone == 0) {
								AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
								alert.setMessage("Nincs parkol\u00e1si z\u00f3na kiv\u00e1lasztva");
								alert.setPositiveButton("OK", null);
								alert.setCancelable(true);
								AlertDialog ad = alert.create();
								ad.show();		
								return;
								
							} else {						
								body = plateNr.getText().toString();
								// Position 0 adds nothing, while positions 1 to 3 add a letter,
								// e.g. plate "ABC123" at position 2 gives "ABC123,T".
								switch(spinner.getSelectedItemPosition()) {							
								case 1: 
									body += ",M";
									break;
								case 2: 
									body += ",T";
									break;
								case 3: 
									body += ",A";
									break;					
								}
														
								try {						
									Intent smsVIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:" + phoneNumber));
				                	smsVIntent.putExtra("sms_body", body);
				                	AppManager.getLastActivity().startActivity(smsVIntent);				                  								
								} catch(Exception e) {
									AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
									alert.setMessage("Nem lehet SMS-t k\u00fcldeni");
									alert.setPositiveButton("OK", null);
									alert.setCancelable(true);
									AlertDialog ad = alert.create();
									ad.show();	
									return;
								}

								// isSelected is false in this branch, so this marks the session as
								// running.
								startButton.setSelected(!isSelected);								
								timeTitle.setVisibility(View.VISIBLE);
								time.setVisibility(View.VISIBLE);																
								timeText.setVisibility(View.GONE);								
								
								// Persisting the start time lets the elapsed-time display survive
								// the tab being rebuilt.
								startTime = new Date();
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.getApplicationContext());
							    SharedPreferences.Editor editor = preferences.edit();
							    editor.putLong("parkingStartTime", startTime.getTime());							    
							    editor.commit();
							    
								// Posted without delay so the label shows 0:00 at once and then
								// updates every ten seconds.
								handler.post(updateTime);
								
								
							}
						}						
				}
			}
		});
		
		
		
		Button helpButton = (Button) layout.findViewById(R.id.parking_help);
		helpButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Pushes the rules page, loaded from the mobileparking.html asset, as the next
				// page of this tab.
				MobileParkingHelpView paymentHelp = new MobileParkingHelpView(haro, "SZAB\u00c1LYZAT", MobileParkingTab.this, "mobileparking.html");
				goToNextPage((ViewForVTab) paymentHelp, true);
			}
		});

				
		// Restores a running session from an earlier build of the tab: shows the timer view and
		// starts the updates.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.getApplicationContext());
		long st = preferences.getLong("parkingStartTime", 0);
		if(st != 0) {
			startTime = new Date(st);
			startButton.setSelected(true);			
			timeTitle.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			handler.post(updateTime);			
		}				
	}
	
	private void setTime() {
		// Elapsed whole minutes since the start, e.g. 7500 seconds gives 125 minutes, shown as
		// "2:05 perc".
		long timeInSeconds = (new Date().getTime() - startTime.getTime()) / 1000;
		long minutes = timeInSeconds / 60;
				
		// After more than 120 minutes the view switches back to the idle look, but the label text
		// is still updated.
		if(minutes > 120) {
			startButton.setSelected(false);
			timeTitle.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			timeText.setVisibility(View.VISIBLE);
		}
		
		time.setText(String.format("%d:%02d perc", minutes / 60, minutes % 60));		
	}

	@Override
	public void willShow(Object extras) {
		
	}

	@Override
	public void willHide() {		
		// Hides the soft keyboard from whatever view has focus when the tab is left.
		InputMethodManager inputManager = (InputMethodManager)AppManager.getLastActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = AppManager.getLastActivity().getCurrentFocus();
		if(currentFocus != null) {
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}   

	@Override
	public Object infoRequired(String request, Object param) {
		// No information is supplied to the message center.
		return null;
	}

	@Override
	public boolean messageReceived(String message, Object param) {			
		return false;
	}
}
