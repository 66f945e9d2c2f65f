/*
 * Shows a titled help page whose HTML is read from the app asset named by showView and rendered in
 * a WebView.
 */
package com.belnovo.icity.modules.dolcegusto.gui;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.io.IOException;
import java.io.InputStream;

public class DolceGustoHelpView extends LinearLayout implements ViewForVTab {
	
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	LinearLayout layout = null;

	VTab tab;
	
	public DolceGustoHelpView(HandlerAndResourceOwner haro, String caption, VTab parent, String showView, String title) {
		
		super(haro.getApplication());
		
		this.haro = haro;
		this.mContext = AppManager.getApplicationContext();			

		layout = (LinearLayout) AppManager.inflate(R.layout.dolce_info, null, false);
		
		addView(layout);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		// If the layout has no tvTitle, no title is shown.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
		WebView webView = (WebView)layout.findViewById(R.id.web_engine);
		AssetManager assetManager = AppManager.getLastActivity().getAssets();
		InputStream input;
		try {
			// The buffer is sized from available() and filled by one read, and the bytes are then
			// decoded with the platform default charset.
			input = assetManager.open(showView);

			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();

			// byte buffer into a string
			String text = new String(buffer);
			
			webView.setBackgroundColor(0xFF808080);
			layout.setBackgroundColor(0xFFFF0000);
			
			// The asset folder is the base URL, so relative links and images in the page resolve
			// against other assets.
			webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}	
	

	@Override
	public void open(VTab tab) {
		
	}

	@Override
	public void close(VTab tab) {
		
	}
	
	@Override
	public View getView(VTab tab) {
			
		return this;
	}
	
}
