/*
 * Shows a sequence of intro images, the drawables intro_01, intro_02 and so on, which are looked
 * up by name at runtime. page holds the zero-based position, and the image number is always page +
 * 1. The button moves forward while a next image exists. When there is no next image, it opens
 * Main and finishes this screen 2 seconds later. Back moves one image backward, or at the first
 * image goes straight to Main.
 */
package com.belnovo.icity.application.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

/**
 * Intro screen paging through the intro_NN drawables
 */
public class Showcase extends Activity {

    private ImageView showcase_img;
    private Button showcase_button;
    private Handler handler;
    /**
     * Zero-based index of the image on screen, so page 0 shows intro_01.
     */
    private int page = 0;
    
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
  	    super.onCreate(savedInstanceState);
  	
  	    setContentView(R.layout.showcase);
  	    
  	    handler = new Handler();
  	    
  	    showcase_img = (ImageView)findViewById(R.id.showcase_img);
  	    showcase_button = (Button)findViewById(R.id.showcase_button);

		// For page 0 this formats to intro_01. getIdentifier returns 0 when no drawable has that
		// name, and in that case the image keeps whatever the layout gave it.
		final String intro = String.format("intro_%02d", page + 1);
		final int inf = AppManager.getApplicationContext().getResources().getIdentifier(intro, "drawable", AppManager.MAIN_PACKAGE);
		if(inf != 0){
			showcase_img.setImageResource(inf);
		}
  	    
  	    showcase_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Looks one image ahead: with page 2 (intro_03 shown) it checks intro_04. page is
				// only incremented after that lookup succeeds, so page always points at an image
				// that exists.
				final String intro = String.format("intro_%02d", page + 2);
				final int inf = AppManager.getApplicationContext().getResources().getIdentifier(intro, "drawable", AppManager.MAIN_PACKAGE);
				if(inf != 0){
					page++;
					showcase_img.setImageResource(inf);
				}
				else{
					// The button is disabled and hidden so that further taps cannot start Main
					// again while the 2 second finish delay is pending.
					showcase_button.setEnabled(false);
					showcase_button.setVisibility(View.GONE);
		            
		            Intent i = new Intent(getApplicationContext(), Main.class);
		            Showcase.this.startActivity(i);
		            handler.postDelayed(new Runnable() {
						@Override
						public void run() {
				  	      Showcase.this.finish();
						}
					}, 2000);
				}
			}
  	    });
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// At page 0, Back opens Main instead of leaving the app. Either way ret stays true, so
			// the key is consumed.
			if(page > 0){
				page--;
			
				final String intro = String.format("intro_%02d", page + 1);
				final int inf = AppManager.getApplicationContext().getResources().getIdentifier(intro, "drawable", AppManager.MAIN_PACKAGE);
				if(inf != 0){
					showcase_img.setImageResource(inf);
					}
			}else{
				Intent i = new Intent(getApplicationContext(), Main.class);
	            Showcase.this.startActivity(i);
	            Showcase.this.finish();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
