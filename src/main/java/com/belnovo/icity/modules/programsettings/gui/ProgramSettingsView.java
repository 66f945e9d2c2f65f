/*
 * Builds the program settings page from an inflated layout and wires six buttons: open a store
 * link, compose a bug-report email, push a terms page onto the parent tab, toggle two boolean
 * preferences, and pick a reminder lead time. The three preferences are read from the "mindigtv"
 * store into alert, facebook and notify once, in the constructor. Each click writes the new value
 * back, then updates the field and the button. Picking a lead time also calls
 * ProgramSettingsTab.recreateAlarms, so scheduled reminders follow the new setting.
 */
package com.belnovo.icity.modules.programsettings.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

public class ProgramSettingsView extends LinearLayout implements ViewForVTab {
	
    HandlerAndResourceOwner haro = null;
    VTabForPagedContent parent = null;
    Context mContext = null;
    SharedPreferences sharedPref = null; 

	public Boolean alert = true;
	public Boolean facebook = true;
	public int notify = 0;
	/**
	 * Both arrays are indexed by notify, so each needs one entry per stored "notifyint" value.
	 * recreateAlarms treats 0 as off, 1 as 15 minutes earlier and 2 as 30 minutes earlier,
	 * matching positions 0 to 2 here.
	 */
	CharSequence[] choices = {"kikapcsolva","15 perccel korábban","30 perccel korábban"};
	CharSequence[] shorts = {"KI","15p","30p"};
	ProgramSettingsTab tab;
	public String storeUrl;	
	public String email_address;
	public String email_subject;
	public String email_title;
	
    public ProgramSettingsView(HandlerAndResourceOwner haro, String caption, ProgramSettingsTab parent, String storeUrl, String email_address, String email_subject, String email_title)
    {
        super(haro.getApplication());
        this.haro = haro;
        this.tab = parent;

		// All preference reads and writes in this view go through this application context.
		mContext = AppManager.getApplicationContext();
		
		alert = AppManager.loadBool(mContext, "mindigtv", "data_alert", true);
		facebook = AppManager.loadBool(mContext, "mindigtv", "facebook", true);
		notify = AppManager.loadInt(mContext, "mindigtv", "notifyint", 0);
		
		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.programsettings_layout, null, false);
	    
	    addView(layout);
	    	    	   	    
	    Button bt1 = (Button)layout.findViewById(R.id.btPrg1);
	    bt1.setOnClickListener(new OnClickListener() {  	
    	    public void onClick(View v){
    	    	// The intent starts from the last activity rather than from this view, whose
    	    	// context is the application.
    	    	AppManager.getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(storeUrl)));
    	    }
    	});

	    Button bt2 = (Button)layout.findViewById(R.id.btPrg2);
	    bt2.setOnClickListener(new OnClickListener() {  	
    	    public void onClick(View v){
    	    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	    	Log.d("TST","Email:"+email_address+" "+email_subject);
	    	    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email_address}   );
	    	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, email_subject);
	    	    // The body carries the device model and OS release, so each report names the phone
	    	    // it came from.
	    	    String textMessage = "Kedves MindigTV, "+Build.MODEL+" készülékem: "+Build.VERSION.RELEASE+" következő hibát találtam az alkalmazásban:";
	    	    emailIntent.putExtra(Intent.EXTRA_TEXT,textMessage);
	    	    emailIntent.setType("plain/text");

	    	    AppManager.getLastActivity().startActivity(Intent.createChooser(emailIntent, email_title));
    	    }
    	});
	    
	    Button bt3 = (Button)layout.findViewById(R.id.btPrg3);
	    bt3.setOnClickListener(new OnClickListener() {  	
    	    public void onClick(View v){
    	    	// The terms view sets tab.inSubview in its constructor, which makes the tab's
    	    	// canGoBack return true and its goBack pop this page.
    	    	ProgramsettingsTermsView ptView = new ProgramsettingsTermsView(haro, "",tab, "dolce_about.html", "Jogi feltételek");
    	    	parent.goToNextPage((ViewForVTab)ptView, true);
    	    }
    	});

	    Button bt4 = (Button)layout.findViewById(R.id.btPrg4);
	    bt4.setBackgroundResource(alert?R.drawable.programsettings_btn_small_optionslider:R.drawable.programsettings_btn_small_optionslider_off);
	    bt4.setOnClickListener(new OnClickListener() {  	
    	    public void onClick(View v){
    	    	// The inverted value is saved first and the field is flipped after, so storage and
    	    	// the field agree after every click, and the background is chosen from the new
    	    	// value.
    	    	AppManager.saveBool(mContext, "mindigtv", "data_alert",!alert);
    	    	alert = !alert;
    	    	((Button)v).setBackgroundResource(alert?R.drawable.programsettings_btn_small_optionslider:R.drawable.programsettings_btn_small_optionslider_off);
    	    }
    	});
	    
	    final Button bt5 = (Button)layout.findViewById(R.id.btPrg5);
	    showNotifyButtonLabel(bt5);
	    bt5.setOnClickListener(new OnClickListener() {  	
    	    public void onClick(View v){
    		    Log.d("TST","click");

    	        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
    	        builder.setTitle(R.string.programsettings_title5);
    	        // The current notify value preselects its row, and tapping any row dismisses the
    	        // dialog at once with no confirm step.
    	        builder.setSingleChoiceItems(choices, notify, new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int item) {
    	                dialog.dismiss();
    	                notify = item;
    	            	// The save must come before recreateAlarms, because that method reads
    	            	// "notifyint" from storage rather than from this field.
    	            	AppManager.saveInt(mContext, "mindigtv", "notifyint",notify);
    	            	ProgramSettingsTab.recreateAlarms();
    	            	showNotifyButtonLabel(bt5);
    	            	
    	            } 
    	        }); 

    	        // This local alert hides the Boolean field only inside this click handler.
    	        AlertDialog alert = builder.create();
    	        alert.show();
    	    }
    	});

	    Button bt6 = (Button)layout.findViewById(R.id.btPrg6);
	    bt6.setBackgroundResource(facebook?R.drawable.programsettings_btn_small_optionslider:R.drawable.programsettings_btn_small_optionslider_off);
	    bt6.setOnClickListener(new OnClickListener() {  	
    	    public void onClick(View v){
    	    	AppManager.saveBool(mContext, "mindigtv", "facebook",!facebook);
    	    	facebook = !facebook;
    	    	((Button)v).setBackgroundResource(facebook?R.drawable.programsettings_btn_small_optionslider:R.drawable.programsettings_btn_small_optionslider_off);
    	    }
    	});
    }
    
	@Override
	public void open(VTab tab) {
	}

	@Override
	public void close(VTab tab) {
	}

	@Override
	public View getView(VTab tab) {
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}
	
	/**
	 * The label comes from the notify field, so call this after notify changes; a stored value
	 * outside 0 to 2 would index past shorts and throw.
	 */
	public void showNotifyButtonLabel(Button bt) {
	    bt.setText(shorts[notify]);
	    bt.invalidate();
	}

	
}
