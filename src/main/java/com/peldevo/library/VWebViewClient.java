/*
 * Decides where WebView links open. When openInBrowser is set, every URL goes to an ACTION_VIEW
 * intent started from the owner, which must be an Activity, and the WebView skips loading it.
 * Otherwise the WebView loads the URL itself.
 */
package com.peldevo.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VWebViewClient extends WebViewClient {

	HandlerAndResourceOwner haro;
	protected boolean openInBrowser;
	
	public VWebViewClient(HandlerAndResourceOwner haro, boolean openInBrowser) {
		this.haro = haro;
		this.openInBrowser = openInBrowser;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean override = false;
		if (openInBrowser) {
        	Uri uri = Uri.parse(url);    	    		
    		((Activity)haro).startActivity(new Intent(Intent.ACTION_VIEW, uri));
    		override = true;
    	}
    	return override;
	}
	
}
