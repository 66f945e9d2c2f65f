/*
 * Adds tab awareness to VWebViewClient: the tab's back button is refreshed after every page load.
 * A host lookup failure replaces the page with the configured network error message, shown white
 * on black.
 */
package com.peldevo.library;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovo.icity.application.data.ConfigManager;

public class VWebViewClientForVTab extends VWebViewClient {
		
	VTab tab;
	
	public VWebViewClientForVTab(HandlerAndResourceOwner haro, boolean openInBrowser, VTab tab) {
		super(haro, openInBrowser);
		this.tab = tab;
	}
	
	@Override
    public void onPageFinished(WebView view, String url) {
		tab.updateTopLeftBackButton();
	}	
	
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {							
		if(errorCode == WebViewClient.ERROR_HOST_LOOKUP) {				 
			// Clearing history first means the back button offers no return to the pages before
			// the failure. Other error codes get no handling here.
			view.clearHistory();			 
				 
			String data = ConfigManager.getInstance().webNetworkError;
			data = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
					"<body style='color:#ffffff;background:#000000;'>" +
					"<p align='center' style='color:#ffffff;background:#000000;'>" +
					data +
					"</p></body></html>";
			view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}
	}	

}
