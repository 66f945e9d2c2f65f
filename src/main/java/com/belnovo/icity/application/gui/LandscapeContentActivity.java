/*
 * Shows HTML content full screen in landscape, with a letter size the user can change. onCreate
 * reads the HTML and two titles from the intent extras. createLandscapeText wraps the main text
 * section in a div sized by letterSize, and the result is loaded into a WebView. The three buttons
 * change letterSize and reload the page through that same method. An orientation listener sends
 * LANDSCAPE_EXIT through MessageCenter and closes the screen when the device is held upright
 * again. onPause and onResume switch the listener off and on.
 */
package com.belnovo.icity.application.gui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.kekkh.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LandscapeContentActivity extends Activity implements MessageCenterDelegate
{
	/**
	 * The value 6 matches the platform's sensor-landscape orientation constant, which exists from
	 * API level 9, hence the SDK check in onCreate.
	 */
	private static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6; 
	private Context mContext;
	private View mView;
    /**
     * Font size and side padding in pixels. From the start value of 16, the increase button steps
     * 16→19→22→25 and then stops, the decrease button lowers it by 1 down to 1, and the reset
     * button sets 13.
     */
    private Integer letterSize = 16;
    private OrientationEventListener myOrientationListener;
    /**
     * Kept so the button handlers can rebuild the page at a new letter size without reading the
     * extras again.
     */
    private String webContent = ""; 

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (Build.VERSION.SDK_INT >= 9) {
        	setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        mContext = this.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.landscape_content_view, null);
        setContentView(mView);
        
        WebView webview = (WebView) findViewById(R.id.webView);
        
        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
        	Log.d("TST", "Extras null");
        }
        else
        {
        	webContent = extras.getString("webcontent");
        	TextView tw1 = (TextView) findViewById(R.id.title);
        	tw1.setText(extras.getString("title1"));
        	TextView tw2 = (TextView) findViewById(R.id.title2);
        	tw2.setText(extras.getString("title2"));
      
			// The asset base URL lets relative links in the HTML load from the app's bundled
			// assets.
			webview.loadDataWithBaseURL("file:///android_asset/", createLandscapeText(webContent), "text/html", "UTF-8", "");
			webview.getSettings().setJavaScriptEnabled(true );
        	
        	WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
        	Display d = w.getDefaultDisplay(); 
        	int ww = d.getWidth(); 
        	// Initial scale in percent, using integer math. A 640 px wide display gives 99, and a
        	// 1280 px display gives 198.
        	int zoom = 99 * ww / 640; 
        	webview.setInitialScale(zoom); 
        	webview.getSettings().setLoadWithOverviewMode(true);
        	webview.getSettings().setUseWideViewPort(true);
        	webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
  
        }
		ImageButton bIncrease = (ImageButton) mView.findViewById(R.id.landscape_increase);
		bIncrease.setOnClickListener(
		new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checked before adding, so the largest value reached is 25.
				if (letterSize < 25  )
				{
					letterSize += 3;
			        Log.d ("TST","LetterSize="+String.valueOf(letterSize));
			        WebView webview = (WebView) mView.findViewById(R.id.webView);        
					webview.loadDataWithBaseURL("file:///android_asset/", createLandscapeText(webContent), "text/html", "UTF-8", "");
				}
			}
		}
		);  
		ImageButton bDecrase = (ImageButton) mView.findViewById(R.id.landscape_decrase);
		bDecrase.setOnClickListener(
		new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Stops at 1, so the size never reaches zero or goes negative.
				if (letterSize > 1 )
				{
					letterSize -= 1;
			        Log.d ("TST","LetterSize="+String.valueOf(letterSize));
			        WebView webview = (WebView) mView.findViewById(R.id.webView);        
					webview.loadDataWithBaseURL("file:///android_asset/", createLandscapeText(webContent), "text/html", "UTF-8", "");
				}
			}
		}
		);  
		ImageButton bLetterSize = (ImageButton) mView.findViewById(R.id.landscape_lettersize);
		bLetterSize.setOnClickListener(
		new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				letterSize = 13;
		        Log.d ("TST","LetterSize="+String.valueOf(letterSize));
		        WebView webview = (WebView) mView.findViewById(R.id.webView);        
				webview.loadDataWithBaseURL("file:///android_asset/", createLandscapeText(webContent), "text/html", "UTF-8", "");
			
			}
		}
		);  
        
        myOrientationListener = new OrientationEventListener(LandscapeContentActivity.this)
        {
			@Override
			public void onOrientationChanged(int orientation) {
				Log.d ("TST","orientation:"+orientation);
				// Within 30 degrees of the natural upright position, the screen is treated as back
				// in portrait. ORIENTATION_UNKNOWN (-1, device flat) is ignored. The
				// listener is disabled before finish so the exit message is sent once.
				if ((orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
						&& ((orientation > 330) || (orientation < 30)))
				{
					MessageCenter.getInstance().sendMessage("LANDSCAPE_EXIT", null, false);    	
					myOrientationListener.disable();
					finish();
				}
			}
        };
        myOrientationListener.enable();
        
    }
    /**
     * Builds the page from the HTML. It copies everything up to and including the opening body
     * tag. It then looks for a start marker in this order: the TEXT comment, the e_body div, the
     * LEIRAS comment. After the start marker it looks for an end marker in this order: LEIRAS,
     * TEXT, e_body. The start marker and the text up to the end marker go inside a styled div,
     * followed by the closing body tag. Anything after the end marker is dropped. If any search
     * fails, the content is returned unchanged.
     */
    public String createLandscapeText (String content)
    {

    	String addedContent;
    	
    	Log.d ("TST","content:"+content);
    	Pattern pt1 = Pattern.compile("<body[^>]*>");
    	Pattern pt2 = Pattern.compile("</body>");
    	Pattern pt3 = Pattern.compile("<!-- LEIRAS -->");
    	Pattern pt4 = Pattern.compile("<!-- TEXT -->");
    	Pattern pt5 = Pattern.compile("<div id=\"e_body\"[^>]*>");
    	
    	Matcher mt1 = pt1.matcher(content);  
    	if (mt1.find())
    	{
    		
    		// Example: for "<html><body>…<!-- TEXT -->abc<!-- LEIRAS -->foot</body></html>", the
    		// prefix is "<html><body>…" and the result ends in "<!-- TEXT -->abc</div></body>".
    		// Both "foot" and "</html>" are dropped.
    		addedContent = content.substring(0, mt1.end());

    		Matcher mt4 = pt4.matcher(content);
    		Matcher mt3;
    		Matcher mt2;
    		Boolean found = false, found3 = false, found2 = false;
    		found = mt4.find();
    		if (!found)
    		{
    			mt4 = pt5.matcher(content);
        		found = mt4.find();
    		}
    		if (!found)
    		{
    			mt4 = pt3.matcher(content);
        		found = mt4.find();
    		}
    		if (found)
    		{
    			// end markers are searched after the start marker; their offsets are relative to mt4.end()
    			mt3 = pt3.matcher(content.substring(mt4.end()));
    			found3 = mt3.find();
    			if (!found3)
    			{
    				mt3 = pt4.matcher(content.substring(mt4.end()));
    				found3 = mt3.find();
    			}
    			if (!found3)
    			{
    				mt3 = pt5.matcher(content.substring(mt4.end()));
    				found3 = mt3.find();
    			}
			
    			if (found3)
    			{
				// If the start marker ends at offset 100 and the end marker begins 20 characters
				// into the tail, the copied section runs from mt4.start() to 120, which leaves out
				// the end marker itself.
				addedContent += "<div style=\"padding: "+letterSize+"px; padding-top: 0px; font-size: "+letterSize+"px;\">" + content.substring(mt4.start(), mt4.end()+mt3.start());
				
    			// Searches the whole content and uses the first closing body tag found.
    			mt2 = pt2.matcher(content);
    			found2 = mt2.find();
    			if (found2)
    			{
				addedContent = (addedContent) + "</div>" + content.substring(mt2.start(), mt2.end());
    			}
    			else
    			{
    				// Without a closing body tag, everything built so far is discarded in favor of
    				// the original content.
    				addedContent = new String(content);
    			}
    			}
    			else
    			{
        			addedContent = new String(content);
    			}
    		}
    		else
    		{
    			addedContent = new String(content);
    		}
    	}
    	else
    	{
    		addedContent = new String(content);
    	}
    	return (addedContent);
    }

    /**
     * The MessageCenterDelegate callbacks do nothing here. No message is handled and no info
     * request is answered.
     */
    public boolean messageReceived(String message, Object parameter)
    {
        return false;
    }

    public Object infoRequired(String request, Object parameter)
    {
        return null;
    }
    /**
     * The orientation sensor listener runs only while the screen is in the foreground, and
     * onResume turns it back on.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	
    	if (myOrientationListener != null) {
    		myOrientationListener.disable();
    	}
    	
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	if (myOrientationListener != null) {
    		myOrientationListener.enable();
    	}
    }
}
