/*
 * Plays the video whose path or URL arrives in the videofilename extra, in a full-screen VideoView
 * with a MediaController. A cancelable progress dialog covers loading. Cancelling it sets
 * progressDialog to null, pauses and hides the view, and finishes the activity 2 seconds later.
 * onError and onPrepared check progressDialog before touching it, so a null value tells them
 * loading was cancelled or the activity destroyed. The activity also finishes when playback
 * completes.
 */
package com.belnovo.icity.application.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalmerel.AppManager;

/*
 * Plays the video passed in the "videofilename" extra
 * 
 */ 
public class ViewVideo extends Activity {
	
	/**
	 * Null after a cancel or onDestroy; onPrepared dismisses it without clearing it.
	 */
	private ProgressDialog progressDialog;
	private Handler handler;
	private String filename;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        System.gc();
        
        handler = new Handler();
        
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        
        // The same string is played and reported as the tracked view name whenever EasyTracker has
        // a tracker.
        filename = extras.getString("videofilename");
        if(EasyTracker.getTracker() != null){
        	EasyTracker.getTracker().trackView(filename);
        }
        
        vv = new VideoView(getApplicationContext());
        setContentView(vv);
        vv.setVideoPath(filename);
        MediaController mc = new MediaController(this);
        vv.setMediaController(mc);
        vv.requestFocus();
        
        // Indeterminate and cancelable; its cancel listener is the user's only way to abort
        // loading.
        progressDialog = ProgressDialog.show(
        		this,
        		null, 
        		"Videó betöltése...",
        		true,
        		true,
        		new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cleared first, so later onPrepared or onError calls skip the
						// already-dismissed dialog.
						progressDialog = null;
						handler.postDelayed(new Runnable() {
                            
                            public void run() {
                                ViewVideo.this.finish();
                            }
                        }, 2000);
						vv.pause();
						vv.setVisibility(View.GONE);
					}
				}
        );
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Because onPrepared does not clear the field, the toast appears for any error
				// unless loading was cancelled. The exception is tracked in every case.
				if(progressDialog != null){
					progressDialog.dismiss();
					Toast.makeText(AppManager.getLastActivity(), 
					        "Error: " + String.valueOf(what) + " with url:" + filename, 
					        Toast.LENGTH_LONG).show();
				}
			    if(EasyTracker.getTracker() != null){
			    	EasyTracker.getTracker().trackException(filename, false);
			    }
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and the completion listener is not called.
				return true;
			}
		});
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// the dialog is gone if the user cancelled loading
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
	            ViewVideo.this.finish();
			}
		});
        // Requested before preparation; playback begins once the video is prepared.
        vv.start();
    }
    
    @Override
    protected void onDestroy() {
        // Covers leaving the activity while the dialog is still up, for example after completion
        // or from Back.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
    
	
    /**
     * Used by the cancel listener as well as onCreate.
     */
    VideoView vv;
}
