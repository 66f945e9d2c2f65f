/*
 * Shows one program's text and images as a tab page, and opens a separate landscape screen with
 * the same text when the device is turned sideways. The constructor builds an orientation listener
 * that launches that screen once, then goes quiet until a "LANDSCAPE_EXIT" message from the
 * MessageCenter re-arms it. open and close switch the listener, the tab's right menu button and
 * the MessageCenter subscription on and off together. The remaining getters answer the base view's
 * questions only when the shown object is a Program, and otherwise fall back to empty strings,
 * zero or null.
 */
package com.belnovo.icity.modules.programs.gui;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebViewClient;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.gui.LandscapeContentActivity;
import com.belnovo.icity.application.gui.WebAndImagesView;
import com.belnovo.icity.modules.programs.control.ProgramWebViewClient;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.ViewForVTab;

public class ProgramView extends WebAndImagesView implements ViewForVTab, MessageCenterDelegate
{
	// STRINGS
	public static final String RESOURCE_PREFIX = "event_";
	public static final String ASSET_PREFIX = "event_";
	public static final String CACHE_PREFIX = "event_";

	/**
	 * Latch for the landscape hand-off: 0 lets a sideways turn open the landscape screen, 1 means
	 * it is already open, and messageReceived sets it back to 0.
	 */
	private int orientationStatus = 0;
	
	/**
	 * Holds the raw program text, not the rewritten text from getContent, so the landscape screen
	 * gets the unmodified HTML.
	 */
	private String webContent=null;
	private ProgramWebViewClient webViewClient;
	private Program myProgram=null;
	/**
	 * Lets the anonymous orientation listener reach this view to check whether it is on screen.
	 */
	private ProgramView thisProgramView=null;
	public OrientationEventListener myOrientationEventListener;
	
	public ProgramView(Context context, HandlerAndResourceOwner haro, boolean openinbrowser, Program program)
	{	
		super(context, haro, openinbrowser, program);
		webContent=program.text;
		myProgram=program;
		thisProgramView=this;

		// Opens the landscape view when the device is turned sideways
		myOrientationEventListener = new OrientationEventListener(AppManager.getApplicationContext(),	SensorManager.SENSOR_DELAY_NORMAL) {
		
		@Override
		public void onOrientationChanged(int orientation) {
		
			Log.d("TST","changed:"+orientation+" isshow:"+thisProgramView.isShown());
			
			if (thisProgramView.isShown()) {
				
				// Degrees above 45 and below 315, except exactly 180, count as sideways: 90 or 270
				// trigger, while 0, 30, 180 and 340 do not, nor does the listener's -1 for an
				// unknown orientation.
				if (((orientation > 45 && orientation < 180) || (orientation < 315 && orientation>180)) && orientationStatus==0) {
					orientationStatus = 1;
					// Disabled before the activity starts so the next sensor events cannot launch
					// it again; messageReceived enables it again.
					myOrientationEventListener.disable();
					Log.d("TST","Intent"+orientation);
					Intent myIntent = new Intent(AppManager.getApplicationContext(), LandscapeContentActivity.class);
					myIntent.putExtra("webcontent", webContent);
					myIntent.putExtra("title1",myProgram.title);
					myIntent.putExtra("title2","");
					myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Started through the last activity rather than through the application
					// context that built the intent.
					AppManager.getLastActivity().startActivity(myIntent);
				}
			}
		
		}
		};
	}
	

	public String getContent()
	{
		String s = "";

		if(object instanceof Program)
		{
			Program program = (Program) object;
			// Swaps one exact viewport setting for a plain 640px width; text that does not contain
			// that exact string is returned unchanged.
			s = program.text.replace("width=640; initial-scale=0.5; maximum-scale=0.5; minimum-scale=0.5; user-scalable=no", "width=640px;");
		}

		return(s);
	}

	public WebViewClient getWebViewClient(boolean inBrowser)
	{
		WebViewClient wvc = null;

		// The client is built once and reused, so later calls ignore a different inBrowser value.
		if(webViewClient != null)
		{
			wvc = webViewClient;
		}
		else
		{
			if(object instanceof Program)
			{
				// haro must be a VTabActivity or this cast throws; if the object is not a Program
				// the field stays null and null is returned.
				webViewClient = new ProgramWebViewClient((VTabActivity) haro, inBrowser, (Program) object);
			}

			wvc = webViewClient;
		}

		return(wvc);
	}

	public void startMenu()
	{
		super.startMenu();
		// Depends on getWebViewClient having already created the client for a Program.
		webViewClient.startMenu();
	}

	public int getImageCount()
	{
		int n = 0;

		if(object instanceof Program)
		{
			Program program = (Program) object;
			// The program's count is narrowed to int for the image pager.
			n = (int) program.count;
		}

		return(n);
	}

	public String getObjectId()
	{
		String s = "";

		if(object instanceof Program)
		{
			Program program = (Program) object;
			s = Long.toString(program.id);
		}

		return(s);
	}

	public String getUrl()
	{
		String url = null;

		if(object instanceof Program)
		{
			// The photo base URL is requested from the MessageCenter under "PROGRAMS_PHOTOS_URL"
			// rather than stored on the program.
			url = (String) MessageCenter.getInstance().requestInfo("PROGRAMS_PHOTOS_URL", null);
		}

		return(url);
	}

	public String getResourcePrefix()
	{
		String s = "";

		if(object instanceof Program)
		{
			s = RESOURCE_PREFIX;
		}

		return(s);
	}

	public String getAssetPrefix()
	{
		String s = "";

		if(object instanceof Program)
		{
			s = ASSET_PREFIX;
		}

		return(s);
	}

	public String getCachePrefix()
	{
		String s = "";

		if(object instanceof Program)
		{
			s = CACHE_PREFIX;
		}

		return(s);
	}

	@Override
	public String shouldShowCaption(int pageIndex)
	{
		return(null);
	}

	@Override
	public String shouldShowPlayButton(int pageIndex)
	{
		return(null);
	}

	@Override
	public View getView(VTab tab)
	{
		return(this);
	}

	@Override
	public void open(VTab tab)
	{
		if(icons != null)
		{
			tab.rightButton.setText("Menü");
			tab.rightButton.setVisibility(View.VISIBLE);
			tab.rightButton.setBackgroundResource(R.drawable.menubtn);
			// Makes the menu button twice as wide as it is tall.
			tab.rightButton.getLayoutParams().width = tab.rightButton.getLayoutParams().height * 2;
		}
		
		// Left off on devices whose sensors cannot report orientation, so no landscape switch
		// happens there.
		if (myOrientationEventListener.canDetectOrientation()) myOrientationEventListener.enable();
		
		// Subscribing here is what lets messageReceived hear "LANDSCAPE_EXIT" while the page is
		// open; close unsubscribes.
		MessageCenter.getInstance().subscribe((MessageCenterDelegate) this);
	}

	@Override
	public void close(VTab tab)
	{
		// Like startMenu, this needs the web view client to exist already.
		webViewClient.stopMenu();
		tab.rightButton.setText("");
		tab.rightButton.setVisibility(View.GONE);
		myOrientationEventListener.disable();
		MessageCenter.getInstance().unSubscribe((MessageCenterDelegate) this);
	}

	public Object infoRequired(String message, Object extras)
	{
		return(null);
	}


	public boolean messageReceived(String message, Object extras)
	{
		boolean handled = false;
		
		// Any other message is left unhandled and reported back as false.
		if(message.equals("LANDSCAPE_EXIT"))
		{
			// orientationStatus zuruecksetzen, damit wieder Landscape moeglich ist
			Log.d("TST","Landscape exit");	
			orientationStatus=0;
			// neue Erkennung starten
			myOrientationEventListener.enable();
			handled=true;				
		}
		return(handled);
	}

}
