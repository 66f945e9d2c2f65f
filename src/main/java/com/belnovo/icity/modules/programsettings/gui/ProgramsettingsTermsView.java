/*
 * Shows an HTML file from the app's assets in a WebView, as a page pushed onto ProgramSettingsTab.
 * The constructor marks the parent tab as being in a subview, so its back handling pops this page.
 * It then reads the whole asset and loads it with the asset folder as base URL, so relative links
 * resolve to bundled files.
 */
package com.belnovo.icity.modules.programsettings.gui;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.ViewForVTab;

import java.io.IOException;
import java.io.InputStream;

public class ProgramsettingsTermsView extends LinearLayout implements ViewForVTab {
	
    HandlerAndResourceOwner haro = null;
    ProgramSettingsTab parent = null;
    Context mContext = null;

    LinearLayout layout = null;

    public ProgramsettingsTermsView(HandlerAndResourceOwner haro, String dummyStr, ProgramSettingsTab parent, String showView, String title)
    {
        super(haro.getApplication());
        this.haro = haro;
        
		mContext = AppManager.getApplicationContext();
				
		layout = (LinearLayout) AppManager.inflate(R.layout.programsettings_webview, null, false);
	    
	    addView(layout);
	    parent.inSubview = true;

	    WebView webview = (WebView) layout.findViewById(R.id.web_engine);
	    AssetManager assetManager = AppManager.getLastActivity().getAssets();
	    try {
	          InputStream in = assetManager.open(showView);
	          // The buffer is sized from available() and filled by a single read call.
	          int size = in.available();
	          byte[] buffer = new byte[size];
	          in.read(buffer);
	          in.close();
	          String text = new String(buffer);
	          webview.setBackgroundColor(0xFF808080);
	          layout.setBackgroundColor(0xFFFF0000);
	          webview.loadDataWithBaseURL("file:///android_asset/",text,"text/html","UTF-8",null);
	          
	    } catch (IOException e) {
	            e.printStackTrace();
	    }
  
    }
    
	@Override
	public View getView(VTab tab) {
		return this;
	}

	@Override
	public void open(VTab tab) {
	}

	@Override
	public void close(VTab tab) {
	}
	
}
