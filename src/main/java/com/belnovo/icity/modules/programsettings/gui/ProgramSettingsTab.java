package com.belnovo.icity.modules.programsettings.gui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.mindigtv.ProgramAlarmReceiver;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSettingsTab extends VTabForPagedContent implements AdapterView.OnItemClickListener {
	
	/**
	 * Two minutes in milliseconds: 2*60*1000 = 120000.
	 */
	final int REFRESH_TIME = 2*60*1000;
	public boolean inSubview = false;
		
	private String caption = "";

	public String storeUrl;	
	public String email_address;
	public String email_subject;
	public String email_title;
	
	int pageNr = 0;
	
	ProgramSettingsView programSettings = null;
	Context mContext = null;
	
	
	public ProgramSettingsTab(HandlerAndResourceOwner haro, String dummyStr, String storeUrl, String email_address, String email_subject, String email_title)  {
		super(haro, dummyStr, ConfigManager.getInstance().headerColor);
		
		this.storeUrl = storeUrl;		
		this.email_address  = email_address;
		this.email_subject = email_subject;
		this.email_title = email_title;
		
		Log.d("TST","ProgramSettingsTab");
		ProgramSettingsView psView = new ProgramSettingsView(haro, dummyStr, this, this.storeUrl, this.email_address, this.email_subject, this.email_title);
		programSettings = psView;
		mContext = AppManager.getApplicationContext();
		subContent.addView(programSettings);
	}
		
	public void initTab(HandlerAndResourceOwner haro) {				
		programSettings.tab = this;
	}


	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		return;
	} 
	
	public boolean canGoBack()
	{
		return inSubview;
	}
	
	/**
	 * Only pops a page while a subview such as the terms page is shown. The flag is cleared either
	 * way, so a second back press is no longer taken here.
	 */
	public void goBack(boolean animate)
	{
	    Log.d("TST","goback");

	    if (inSubview)
	    	super.goBack(animate);
	    inSubview = false;
	}
	
	/**
	 * Rebuilds the reminder alarms from the "bookmark" list and the "notifyint" setting.
	 * AppManager.getLastActivity() must return an Activity, because its system service is used
	 * directly.
	 */
	public static void recreateAlarms () {
		Activity act = ((Activity) AppManager.getLastActivity());
		PendingIntent sender;
		AlarmManager am; 
		
		am = ((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		Intent intent = new Intent(act, ProgramAlarmReceiver.class);

		String str = AppManager.loadString(AppManager.getApplicationContext(), "", "bookmark","[]");
		JSONArray data;
		try {
			data = new JSONArray(str);
        } catch (JSONException e) {
            // Unparseable bookmark data counts as an empty list, which leaves no alarm after the
            // cancel.
            data =  new JSONArray();   
        }
		// Each bookmark's PendingIntent has the request code 192837 plus its place in the list.
		// Cancel runs before the setting is checked, so choosing "off" removes the alarms already
		// scheduled: one code past the list covers the bookmark just removed, and codes beyond go on
		// while one is still pending.
		for (int idx = 0; idx <= data.length() || PendingIntent.getBroadcast(act, 192837 + idx, intent, PendingIntent.FLAG_NO_CREATE) != null; idx++) {
			sender = PendingIntent.getBroadcast(act, 192837 + idx, intent, 0x08000000);
			am.cancel(sender);
		}
		
		int notify = AppManager.loadInt(act,"mindigtv","notifyint",0);		
		if (notify==0)
			return;

    	for (int idx = 0; idx < (data.length()); idx++) {
    		// Each item has its own try, so one malformed bookmark is skipped while the rest are
    		// still processed.
    		try {
    		    JSONObject item = data.getJSONObject(idx);
				// Timestamps are stored as seconds in a string, so a stored "90" becomes 90000 ms.
				// A non-numeric value throws and skips this item.
				long timestamp = Long.parseLong(item.getString("timestamp"))*1000;
				
  			    Date dt = new Date(timestamp);
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd kk:mm");
   			    // The message is built before the offset is subtracted, so it shows the program's
   			    // start time, not the alarm time.
   			    String alarm_message = item.getString("title") + " (" +  sdf.format(dt) + ")";
    			    
				// notify 1 moves the alarm 900000 ms earlier and notify 2 moves it 1800000 ms
				// earlier. Any other value keeps the start time.
				if (notify==1)
					timestamp -= 15*60*1000; // -15min
				if (notify==2)
					timestamp -= 30*60*1000; // -30min
				
				Intent i = new Intent(act, ProgramAlarmReceiver.class);
				i.putExtra("alarm_message",alarm_message);
				// 0x08000000 is PendingIntent.FLAG_UPDATE_CURRENT, so the matching intent's extras
				// are replaced with this message.
				sender = PendingIntent.getBroadcast(act, 192837 + idx, i, 0x08000000);
				
				// Schedule the alarm!
				am = (AlarmManager)AppManager.getLastActivity().getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when it fires.
				am.set(AlarmManager.RTC_WAKEUP, timestamp, sender);
    			
    		} catch (Exception e) {}    			    		  			
    	}
	}
}
