/*
 * A tab whose whole content is one WebView that fills the frame and loads the given URL. Back
 * navigation walks the WebView's history, and the sub-page area is hidden.
 */
package com.peldevo.library;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class VTabForDirectWebContent extends VTab {
	
	protected WebView webView;
	
	public VTabForDirectWebContent(HandlerAndResourceOwner haro, String titleText, String url, boolean openinapp) {		
		this(haro, titleText, url, openinapp, Color.WHITE);
	}

	public VTabForDirectWebContent(HandlerAndResourceOwner haro, String titleText, String url, boolean openinapp, int titlecolor) {
		super(haro, titleText, titlecolor);
				
		// No paged content here
		subFlipper.setVisibility(View.GONE);					
		
		// Web view
		webView = new WebView((Context) haro);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(params);
        // openinapp is inverted here, so when it is false every link leaves for an external
        // viewer. The client also refreshes this tab's back button after each page load.
        webView.setWebViewClient(new VWebViewClientForVTab(this.haro, !openinapp, this));
		webView.loadUrl(url);	
		
		// Add
		frame.addView(webView);
	}	
	
	@Override
	public boolean canGoBack() {
		return webView.canGoBack();
	}	
	
	@Override
	public void goBack(boolean animated) {
		// The animated flag is ignored, and the WebView steps back one history entry.
		webView.goBack();
	}
	
}
