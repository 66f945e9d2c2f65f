/*
 * Runs a Facebook-login-then-menu flow inside a paged tab. The constructor subscribes to the
 * message center, sets up the Facebook handler with a listener, and either shows the login screen
 * or asks the server whether the Facebook user is registered. The server reply sets capsules,
 * tickets and registered, then posts willShow through hander, which picks the menu or the login
 * screen. Menu and login buttons push subpages with goToNextPage, passing tab and callUrl. The
 * fields state, facebookLogined and registered are shared by all these paths, and willShow acts
 * only when state is STATE_WILLSHOW.
 */
package com.belnovo.icity.modules.dolcegusto.gui;

import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;
import com.peldevo.library.fb.FbHandler;
import com.peldevo.library.fb.FbHandlerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DolceGustoTab extends VTabForPagedContent implements AdapterView.OnItemClickListener, CommunicatorDelegate, MessageCenterDelegate {
	
	
	private String caption = "";
	
	String version = null;
			
	String callUrl = "";
	DolceGustoSlotMachineView dolceGusto = null;
	/**
	 * Holds one of the STATE_ constants; several paths set STATE_WILLSHOW just before calling or
	 * posting willShow.
	 */
	int state = STATE_TABSTARTED;
	/**
	 * Stays -1 when the server reply has no readable capsule value, because
	 * communicatorDataReceived copies its default of -1.
	 */
	int capsules = 0;
	int tickets = 0;
	/**
	 * Created when the tab is constructed, so posted runnables run on that thread's looper.
	 */
	Handler hander = new Handler();
	public static final int STATE_FACEBOOKSTART = 0;
	public static final int STATE_FACEBOOKLOGIN = 1;
	public static final int STATE_FACEBOOKLOGINED = 2;
	public static final int STATE_FACEBOOKFAILED = 3;
	public static final int STATE_SLOTMACHINE = 4;
	public static final int STATE_MENU = 5;
	public static final int STATE_HELP = 6;
	public static final int STATE_FAQ = 7;
	public static final int STATE_CODE = 8;
	public static final int STATE_INVITATION = 9;
	public static final int STATE_LOGIN = 10;
	public static final int STATE_REGISTRATION = 11;
	public static final int STATE_WILLSHOW = 12;
	public static final int STATE_TABSTARTED = -1;
	
	
	boolean facebookLogined = false;
	boolean registered = false;
	
	Button btGame;
	
	String savedTitle;
	
	
	public DolceGustoTab (HandlerAndResourceOwner aHandlerAndResourceOwner, String aCaption,String url) 
	{
		super( aHandlerAndResourceOwner, aCaption, ConfigManager.getInstance().headerColor );
		Log.d("TST","DolceGustoTab");
		callUrl = url;
		savedTitle = aCaption;

		// Button listeners pass this field to subpages as their parent tab.
		tab = this;
		MessageCenter.getInstance().subscribe(this);
		FbHandler.setContext(AppManager.getApplicationContext());
		FbHandler.setAppID("YOUR_FACEBOOK_APP_ID");
		FbHandler.getInstance().addPermissions( new String[] { "publish_stream" });			
		
		state = STATE_TABSTARTED;
		// The listener receives Facebook login results; a successful login leads to chkRegistered.
		FbHandler.getInstance().addListener(fb_listener);
		Log.d("TST","CheckLogin");
		FbHandler.getInstance().checkLogin();

		Log.d("TST","isvalid");
		
		// With no valid session the login screen is shown; with one, the server is asked about
		// registration, and its reply shows menu or login.
		if (!FbHandler.getInstance().isValid())
		{
			Log.d("TST","InitLogin");
			initLogin();
		}
		else
		{
			facebookLogined = true;
			Log.d("TST","chkRegistered");
			chkRegistered();
		}
		
		
	}
	
	@Override
	public void willShow (Object param)
	{
		Log.d("TST","willShow State:"+state+" fblogined:"+facebookLogined+" registered:"+registered); 
		// In other states, such as STATE_MENU after a menu button, showing the tab leaves the
		// current content as it is.
		if (state == STATE_WILLSHOW)
		{
			// Both flags are needed; for example, logged in but with capsule -1 in the reply gives
			// the login screen with only the registration button.
			if (facebookLogined && registered)
			{
				initMenu();
			}
			else
			{
				initLogin();
			}				
		}
		
	}
	
	@Override
	public void willHide ()
	{
		
	}	
	
    
    
    public DolceGustoTab tab;
    /**
     * Does nothing unless dolceGusto is set; then it builds a new tab from caption and callUrl and
     * stores it in that view's tab field.
     */
    public void initTab(HandlerAndResourceOwner aHandlerAndResourceOwner)
    {
    	if (dolceGusto != null)
    		dolceGusto.tab = new DolceGustoTab(aHandlerAndResourceOwner, caption,callUrl);
    }
	
	@Override
	public void onItemClick (AdapterView< ? > parent, View view, int position, long id)
	{
		// we don't have clickable items here
	}

	@Override
	public Object infoRequired(String info, Object parameter) {
		return null;
	}


    // *********************************************************************************************
    // * COMMUNICATION HANDLING
    // *********************************************************************************************

	@Override
	public void communicatorDataReceived (Communicator com) {

		// If the reply is not valid JSON, jo stays null; the getInt calls below then throw, and
		// the catch blocks keep caps at -1 and lottery at 0, so registered is left unchanged.
		JSONObject jo=null;
		
		try
		{
			Log.d("TST","Login resultstring:"+com.resultString);
			jo = new JSONObject(com.resultString); 
	    	
		}
		catch (JSONException e)
		{
			e.printStackTrace();

		}

		final JSONObject result = jo;
		int caps=-1,lottery=0;
		
		try
		{
			boolean suc = result.getInt("successfull")==1;
			int sum = result.getInt("sum");
		}
		catch(Exception e)
		{
		}
		
		try
		{
			
			// If capsule parses but lottery is missing, caps keeps its value and lottery stays 0.
			caps = jo.getInt("capsule");
			lottery = jo.getInt("lottery");
	        
		}
		catch(Exception e)
		{
			e.printStackTrace();

		}
		Log.d("TST","capsulecode:"+caps+" lottery:"+lottery);
		tickets=lottery;
		capsules=caps;
		// A reply can only set registered to true, never back to false.
		if(caps!=-1)
			registered=true;
		state = STATE_WILLSHOW;
		// The screen change and hiding the progress indicator are posted through hander rather
		// than run inside this callback.
		hander.post(new Runnable() {
			
			@Override
			public void run() {
			       willShow(null);
			    AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
			}
		});

	}



	@Override
	public void communicatorInterrupted (Communicator com) {

		// Interruption only hides the progress indicator; state and flags stay as they were, so no
		// screen is redrawn.
		hander.post(new Runnable() {
			
			@Override
			public void run() {

				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
				
			}
		});

		
	}



	@Override
	public void communicatorDataNotReceived (Communicator com) {

		hander.post(new Runnable() {
			
			@Override
			public void run() {

				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
				
			}
		});

	}

	public void chkRegistered()
	{
		// Each of the three communicator callbacks turns this indicator off again.
		AppManager.getLastActivity().setProgressBarIndeterminateVisibility(true);
    	// Query type 1 with the Facebook user id; the JSON reply is handled in
    	// communicatorDataReceived.
    	String cUrl = callUrl+"?type=1&fb_uid="+FbHandler.getInstance().getUserId()+"&token=YOUR_API_TOKEN";
    	Communicator c = new Communicator(cUrl,null,this,true);
    	c.start(true);
	}
	
	public void initMenu()
	{
		state = STATE_MENU;
		// Replaces whatever subContent holds, such as the login screen, with the menu layout.
		LinearLayout layout = (LinearLayout) AppManager.inflate( R.layout.dolce_menu, null, false );
		subContent.removeAllViews();
		subContent.addView( layout );
		setChildFont(layout);
		Log.d("TST","initMenu");
		btGame = (Button) layout.findViewById(R.id.btGame);
		btGame.setOnClickListener( new View.OnClickListener()
		{
			public void onClick (View v)
			{
			    Log.d("TST","slot");
			    state = STATE_SLOTMACHINE;
			    // Each menu subpage gets haro, tab and, where it needs the server, callUrl.
			    DolceGustoSlotMachineView SlotMachineView = new DolceGustoSlotMachineView( haro, "", tab, callUrl );
				goToNextPage((ViewForVTab) SlotMachineView, true );
			}
		});
		
		Button btHelp = (Button) layout.findViewById(R.id.btHelp);
		btHelp.setOnClickListener( new View.OnClickListener()
		{
			public void onClick (View v)
			{
				state = STATE_HELP;
				DolceGustoHelpView helpView = new DolceGustoHelpView( haro, "", tab, "dolce_about.html", "ÚTMUTATÓ" );
				goToNextPage( (ViewForVTab) helpView, true );
			}
		});
		
		Button btCode = (Button) layout.findViewById(R.id.btCode);
		btCode.setOnClickListener( new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// Unlike the other menu buttons, this one leaves state unchanged.
				DolceGustoCodeView CodeView = new DolceGustoCodeView( haro, "", tab, callUrl );
				goToNextPage( (ViewForVTab) CodeView, true );
			}
		});
		
		Button btFaq = (Button) layout.findViewById(R.id.btFaq);
		btFaq.setOnClickListener( new View.OnClickListener()
		{
			public void onClick (View v)
			{
				state = STATE_HELP;
				DolceGustoHelpView helpView = new DolceGustoHelpView( haro, "", tab, "dolce_gyik.html", "GY.Í.K." );
				goToNextPage( (ViewForVTab) helpView, true );
			}
		});
		
		
		Button btInvitation = (Button) layout.findViewById(R.id.btInvite);
		btInvitation.setOnClickListener( new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// Only this subpage gets the custom font applied here before being pushed.
				DolceGustoInviteView inviteView = new DolceGustoInviteView( haro, "", DolceGustoTab.this );
				
				setChildFont(inviteView);
				
				goToNextPage( (ViewForVTab) inviteView, true );
			}
		});	
		
	}

	
	public void initLogin()
	{
		state = STATE_LOGIN;
		subContent.removeAllViews();
		LinearLayout layout = (LinearLayout) AppManager.inflate( R.layout.dolce_login, null, false );
		subContent.addView( layout );
		setChildFont(layout);
		Log.d("TST","initLogin");		
		Button btFacebookLogin = (Button) layout.findViewById(R.id.dolce_FbLoginButton);
		Button btRegistration = (Button) layout.findViewById(R.id.dolce_RegistrationButton);
		btFacebookLogin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				Log.d("TST","start login facebook");
				state = STATE_FACEBOOKLOGIN;
				facebookLoginStart();				
			}
			
		});
		
		btRegistration.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				state = STATE_REGISTRATION;				
				DolceGustoRegistrationView registrationView = new DolceGustoRegistrationView( haro, "", tab, callUrl );
				goToNextPage( (ViewForVTab) registrationView, true );				
			}
			
		});
		// Example: logged in but not registered hides the Facebook button and shows registration;
		// not logged in shows only the Facebook button.
		if(facebookLogined)
			btFacebookLogin.setVisibility(View.GONE);
		else
			btFacebookLogin.setVisibility(View.VISIBLE);
		
		if(registered || !facebookLogined)
			btRegistration.setVisibility(View.GONE);
		else
			btRegistration.setVisibility(View.VISIBLE);
	}	
	
	//Facebook handling functions
	public void facebookLoginStart()
	{
		Log.d("TST","Check FBLogin");
		// Refreshes the session so isValid below reflects the current login.
		FbHandler.getInstance().checkLogin();

		// With an already valid session the Facebook dialog is skipped and willShow runs at once,
		// without chkRegistered, so registered keeps its earlier value.
		if (!FbHandler.getInstance().isValid())
		{
			Log.d("TST","Login FB");
			FbHandler.getInstance().Login(AppManager.getLastActivity());
		}
		else
		{
			state = STATE_WILLSHOW;
			facebookLogined = true;
			willShow(null);
		}
			
		
		
	}
	
	/**
	 * Only onLoginSucceeded triggers further work; onLoginFailed just updates the flags, and the
	 * login screen reappears on the next willShow.
	 */
	private FbHandlerListener fb_listener = new FbHandlerListener()
	{
		@Override
		public void onLoginSucceeded()
		{
			Log.d("TST","FBLogin succeeded");
			state = STATE_WILLSHOW;
			facebookLogined = true;
			chkRegistered();
		}

		@Override
		public void onLoginFailed()
		{
			Log.d("TST","FBLogin failed");
			state = STATE_WILLSHOW;
			facebookLogined = false;
		}

		@Override
		public void onLogoutSucceeded()
		{
		}

		@Override
		public void onLogoutFailed()
		{
		}

		@Override
		public void onPostSucceeded()
		{
			Log.d("TST","FBPost succeeded");
		}

		@Override
		public void onPostFailed()
		{
			Log.d("TST","FBPost failed");
		}
	};
	
 //MessageCenter delegate

  	@Override
	public boolean messageReceived (String message, Object result) {
		
		
		boolean handled = false;
		
		// FB_LOGIN is only logged, and the method returns false for every message.
		if(message.equals("FB_LOGIN"))
		{
			Log.d("TST","Facebook logined, dolceGusto");
	
		}
		
		return handled;
	}
  	
  

	public void setChildFontRecursive(View item, Typeface font)
	{
		// These are exact class checks, so subclasses of TextView, Button or EditText keep their
		// typeface, although their children are still visited if they are ViewGroups.
		if (item.getClass() == TextView.class)
		{
			((TextView)item).setTypeface(font);
		}
		if (item.getClass() == Button.class)
		{
			((Button)item).setTypeface(font);
		}
		if (item.getClass() == EditText.class)
		{
			((EditText)item).setTypeface(font);
		}
		
		// Recursion descends through every ViewGroup, so one call on a layout root covers all
		// nested children.
		if (item instanceof ViewGroup)
		{
			int count = ((ViewGroup)item).getChildCount();
			View v;
			for (int i = 0; i < count; i++)
			{
				v = ((ViewGroup)item).getChildAt(i);
				setChildFontRecursive(v, font);
			}
		}
		else
		{
			return;
		}

	}

	public void setChildFont(View root)
	{
		// The typeface is loaded from assets again on each call, once per root view.
		Typeface tf = Typeface.createFromAsset(AppManager.getApplicationContext().getAssets(), "GothamRndBold.otf");
		setChildFontRecursive(root, tf);
	}	
	
}
