/*
 * Shows an HTML page from the app assets inside a WebView, as a page that a paged tab pushes. The
 * constructor reads the whole asset named by showView into a string. It then loads that string
 * with the asset folder as the base URL, so relative images and links in the page resolve to files
 * in assets.
 */
package com.belnovo.icity.modules.mobileparking;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.io.IOException;
import java.io.InputStream;

public class MobileParkingHelpView extends LinearLayout  implements ViewForVTab {

	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
		
	VTab tab;

	Context mContext = null;
	LinearLayout layout = null;
	
	/**
	 * showView is an asset path such as "mobileparking.html"; the page is loaded once, here, and
	 * not again on open.
	 */
	public MobileParkingHelpView(HandlerAndResourceOwner haro, String caption, VTab parent, String showView) {
		super(haro.getApplication());
		
		this.haro = haro;
		mContext = AppManager.getApplicationContext();
									
		layout = (LinearLayout)AppManager.inflate(R.layout.mobileparking_info, null, false);
		this.addView(layout);
		
		final WebView webView = (WebView) layout.findViewById(R.id.web_engine);
		AssetManager assetManager = AppManager.getLastActivity().getAssets();				
		try {
			InputStream input = assetManager.open(showView);
		
		    int size = input.available();
		    byte[] buffer = new byte[size];
		    input.read(buffer);
		    input.close();
		 
		    String text = new String(buffer);
		    webView.setBackgroundColor(0xff808080);
		    layout.setBackgroundColor(0xffff0000);
		    // The asset-folder base URL is what lets relative references inside the HTML find
		    // their files.
		    webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	
	@Override
	public View getView(VTab tab) {
		// The view itself is the page content; open and close need no work because everything is
		// set up in the constructor.
		return this;
	}

	@Override
	public void open(VTab tab) {
		
	}

	@Override
	public void close(VTab tab) {
		
	}

	
}
