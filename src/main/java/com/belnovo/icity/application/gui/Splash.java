/*
 * Runs at launch. It initializes AppManager and the database, then decides whether a sync is due
 * from lastSyncTime in the default preferences, using a one-day limit. On the very first start it
 * shows a progress dialog and waits for syncFinished before moving on. On later starts any sync
 * runs while goForward proceeds at once. goForward keeps re-posting itself every second until
 * MINIMUM_WAITING_TIME has passed since start_time, then opens Showcase on first run or Main
 * otherwise. The synchronized gone flag, also set in onDestroy, makes the pending retries and
 * error dialogs stop acting once the screen has moved on.
 */
package com.belnovo.icity.application.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.icity.application.data.SyncEngine;
import com.belnovo.icity.application.data.SyncEngineDelegate;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.icity.modules.programs.data.ProgramDate;
import com.belnovo.kekkh.R;
import com.flurry.android.FlurryAgent;
import com.zalmerel.AppManager;

/**
 * Splash screen
 */
public class Splash extends Activity implements OnClickListener, SyncEngineDelegate {

	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog.
	 */
	private static final int PROGRESSDIALOG = 1;
	/**
	 * Milliseconds, counted from start_time.
	 */
	private static final long MINIMUM_WAITING_TIME = 3000;
	/**
	 * Stays null until showProgress makes onCreateDialog build it; it is handed to SyncEngine
	 * as-is.
	 */
	ProgressDialog progressDialog;
	private boolean gone;
	private Handler handler;
	/**
	 * Becomes true on the first goForward call; until then taps on the image are ignored.
	 */
	private boolean touchable;
	private long start_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/**
		 * Activity needs to call init() of AppManager in every activities
		 */
		AppManager.init(this);
	
        LinearLayout splashLayout = (LinearLayout) AppManager.inflate(R.layout.splash, null, false);
		splashLayout.setBackgroundColor(ConfigManager.getInstance().bgColor);
        setContentView(splashLayout);
        
        ImageView iv = (ImageView) findViewById(R.id.Image);
        iv.setOnClickListener(this);
        
        handler = new Handler();
        
        start_time = System.currentTimeMillis();
        touchable = false;
        
        /* Create and initialize SQLite db */
        @SuppressWarnings("unused")
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        
        
        // check if pause exceeded
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 means no sync was ever stored. That gives now - 0, far above one day, so the sync
        // branch runs with first-start handling.
        long lastSync = prefs.getLong("lastSyncTime", 0);
        long now = System.currentTimeMillis();
        // 1000*60*60*24 = 86,400,000 ms, one day.
        if(now - lastSync < 1000 * 60 * 60 * 24){
        	// last sync was < 1 days before
        	goForward();
        } else {
        	// Only on the first start does navigation wait for syncFinished. Otherwise goForward
        	// runs right after the sync is started.
        	if(lastSync == 0){
        		// its the first
        		showProgress();
        	}
        	(new SyncEngine(this, progressDialog, handler)).performSync(false, false);
        	if(lastSync != 0){
        		// not the first so we can go foward at once
        		goForward();
        	}
        } 
        
        
        
        /* Set sqlite db for ProgrammDate and Program */
        ProgramDate.init(DatabaseHelper.getInstance().db);
        Program.init(DatabaseHelper.getInstance().db);
        
        NotificationManager notifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification posted by this app whenever the splash is created.
		notifMan.cancelAll();
    }

	@Override
	public void onClick(View v) {
		if(touchable){
			// Setting start_time to 0 makes now - start_time exceed MINIMUM_WAITING_TIME, so a tap
			// skips the rest of the wait.
			start_time = 0;
			goForward();
		}
	}
	
	protected void goForward(){
		if(!isGone()){
			// hide progress dialog
			hideProgress();
			
			// check if mimimum time exceeded - to present the splash screen for a while
			touchable = true;
			
			long now = System.currentTimeMillis();
	        // Example: first called 1200 ms after start, it retries at about 2200 ms and again at
	        // about 3200 ms, when the check passes.
	        if(now - start_time > MINIMUM_WAITING_TIME){
		        // Set before any activity starts, so that later retries, a late syncFinished or a
		        // tap all do nothing.
		        setGone(true);	
	        	
				  /* Start first activity and close this one*/
				final String intro = String.format("intro_%02d", 1);
				final int inf = AppManager.getApplicationContext().getResources().getIdentifier(intro, "drawable", AppManager.MAIN_PACKAGE);
					
				/*Ellenorizzuk, hogy elso-e a futtatas*/
	        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	        	// Showcase is chosen only if firstRun is still true (it defaults to true when
	        	// absent) and intro_01 exists. firstRun is then cleared, so later launches go to
	        	// Main.
	        	if(preferences.getBoolean("firstRun", true) && inf != 0){
	        		/*intro ablakok mutatasa*/
	        		Intent intent3 = new Intent(this, Showcase.class);
					this.startActivity(intent3);
					
					/*elso futtatas valtozo allitasa*/
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("firstRun", false);
					editor.commit();
	        	
	        	}else{
	        		Intent i = new Intent(getApplicationContext(), Main.class);
	        		this.startActivity(i);
	        	}
		        handler.postDelayed(new Runnable() {
					@Override
					public void run() {
			  	      Splash.this.finish();
					}
				}, 2000);
	        } else {
	        	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
			  	      Splash.this.goForward();
					}
				}, 1000);
	        }
		} 
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
	    switch(id) {
	        case PROGRESSDIALOG:
	        	// Starts at 0 in horizontal style and cannot be cancelled, so the user waits out
	        	// the first sync.
	        	progressDialog = new ProgressDialog(this);
	        	progressDialog.setMessage(ConfigManager.getInstance().syncMessage);
	        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        	progressDialog.setCancelable(false);
	        	progressDialog.setProgress(0);
	            return progressDialog;
	        default:
	            return null;
	    }
	}
	
	public void showProgress(){
		synchronized (this) {
			showDialog(PROGRESSDIALOG);
		}
	}
	
	public void hideProgress(){
		synchronized (this) {
			try{
				// Exceptions are swallowed, so hideProgress can be called repeatedly from
				// goForward retries and from syncFinished even when no dialog is showing.
				removeDialog(PROGRESSDIALOG);
			}catch(Exception e){
				// ignore
			}
		}
	}
	
	private void setGone(boolean value){
		synchronized (this) {
			gone = true;
		}
	}
	
	private boolean isGone(){
		synchronized (this) {
			return gone;
		}
	}
	
	/**
	 * Flurry
	 */
	@Override
	public void onStart() {
		super.onStart();
		String fs = ConfigManager.getInstance().flurrySession;
		// The session key comes from ConfigManager; the session is ended in onStop.
		FlurryAgent.onStartSession(this, fs);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		// Makes pending goForward retries and queued error dialogs do nothing once the activity is
		// destroyed.
		setGone(true);
		super.onDestroy();
	}

	@Override
	public void syncFinished(String error, boolean hasUpdatedData) {
		// dismiss dialog first, if any
		hideProgress();
		// show error if any
		if(error == null){
			// On the first start this is where navigation begins; on later starts goForward was
			// already called from onCreate.
			goForward();
		} else {
			showError(error);
		}
	}
	
	private void showError(final String error){
		// Posted to the handler created in onCreate, so the dialog is built on the main thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(isGone() || Splash.this.isFinishing()){
					return;
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(Splash.this);
				alert.setMessage(error);
				alert.setTitle(Splash.this.getResources().getText(R.string.error_title));
				alert.setPositiveButton("OK", null);
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				// Dismissing the error closes the splash without opening Main.
				ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface di) {
	        			Splash.this.finish();
					}
				});
				ad.show();
			}
		});
	}
}
