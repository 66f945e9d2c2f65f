/*
 * Hosts a set of VTab screens behind a tab bar, switches between them with a two-slot ViewFlipper
 * and slide animations, and sends the back key to the current tab before finishing. Tabs are
 * registered with addTab into pre-made tab bar slots and then shown with showTab. showTab fills
 * the hidden flipper slot, flips to it and fires the tabs' will and did hooks. Lifecycle callbacks
 * repeat those hooks for the current tab and report start and stop to the analytics tracker. The
 * activity also owns the handler that tabs post UI updates to, plus a shared progress dialog.
 */
package com.peldevo.library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.MapActivity;
import com.zalmerel.AppManager;

import java.util.Vector;

public abstract class VTabActivity extends MapActivity implements HandlerAndResourceOwner, View.OnClickListener, Animation.AnimationListener, View.OnKeyListener {
	
	private static final int ANIMATION_TIME = 300;
	private static final int PROGRESSDIALOG = 1;	
	
	// Layout related.
	public ViewFlipper flipper;
	/**
	 * The two flipper slots. showTab alternates between them, so the incoming tab goes into one
	 * while the other still holds the outgoing tab.
	 */
	LinearLayout[] flipperLayouts;
	LinearLayout full;
	Handler handler;
	
	// Tabs and style.
	Vector<VTab> tabs = new Vector<VTab>();
	Vector<LinearLayout> tabButtonLayouts = new Vector<LinearLayout>();
	LinearLayout tabBar;	
	
	// Navigation related
	VTab prevTab = null;
	VTab currentTab = null;
	/**
	 * Index of the slot the next showTab will fill. It starts at -1, which Math.abs turns into
	 * slot 1, and then alternates 0, 1, 0, and so on.
	 */
	int flipperindex = -1;
	ImageButton navigationBack;
	
	// States
	boolean isInForeground = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialised before the AppManager.inflate calls below.
        AppManager.init(this);
        
        // Setup related
        handler = new Handler();
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);        

		// Google analytics		
        EasyTracker.getInstance().setContext(this);		
        
        // Main layout
        LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.vtabs, null, false);	
        layout.setBackgroundColor(ConfigManager.getInstance().bgColor);
		setContentView(layout);
		full = (LinearLayout) LinearLayout.class.cast(findViewById(R.id.Full));
		// Key events on this container go to onKey, which handles back presses.
		full.setOnKeyListener(this);
		
		// Tabs
		flipper = (ViewFlipper) findViewById(R.id.Flipper);		
		flipperLayouts = new LinearLayout[2];
		flipperLayouts[0] = (LinearLayout) findViewById(R.id.FlipperContent0);
		flipperLayouts[1] = (LinearLayout) findViewById(R.id.FlipperContent1);				
		tabBar = (LinearLayout) findViewById(R.id.TabBar);	
		
		if(navigationBack != null) {
			navigationBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					currentTab.onClick(null);
				}});
		}			
    }
	
	public void addTab(VTab tab, int icon, int textColor) {		
		// Each tab needs a pre-made child slot in the tab bar, and tabs beyond the available slots
		// are silently ignored.
		if (tabs.size() >= tabBar.getChildCount())
			return;
		
		LinearLayout tablayout = (LinearLayout) AppManager.inflate(R.layout.vtabbutton, null, false);
		
		// Button image
		ImageButton imagebutton = (ImageButton) tablayout.findViewById(R.id.TabButtonImage);
		if (icon != 0)
			imagebutton.setImageResource(icon);
		// The tag is the new tab's index as a string, which onClick parses back to select this
		// tab.
		imagebutton.setTag(Integer.toString(tabs.size()));
		imagebutton.setOnClickListener(this);
		
		// Text button
		Button textbutton = (Button) tablayout.findViewById(R.id.TabButtonText);		
		textbutton.setText(tab.getTitleText());
		textbutton.setTag(Integer.toString(tabs.size()));
		textbutton.setOnClickListener(this);
		
		// Add
		((LinearLayout) tabBar.getChildAt(tabs.size())).addView(tablayout);
		
		tabButtonLayouts.add(tablayout);
		tabs.add(tab);
	}	
	
	public void showTab(int index, boolean animate) {
		showTab(index, animate, null);
	}
	
	public void showTab(int index, boolean animate, Object extra) {
		if (index >= 0 && index < tabs.size()) {
			
			// Show tab
			showTab(tabs.elementAt(index), animate, extra);
		}
	}
	
	public void showTab(VTab tab, boolean animate, Object extra) {

		// Every call records a view under the tab's title, including reselecting the tab already
		// shown.
		EasyTracker.getTracker().trackView(tab.getTitleText());
		
		// Reaction if we wanna show the tab that is currently shown
		if (tab != null && tab == currentTab && !flipper.isFlipping()) {
					
			// Default is to animate.
			while (tab.canGoBack()) {
				// Reselecting the shown tab pops all its pages back to the first. The pops are
				// animated when animate is true or no extra is given, and willShow then receives
				// the new extra.
				tab.goBack(animate || (extra == null));
			}
			tab.willShow(extra);
			return;
		}
		
		if (tab == null || tab == currentTab || flipper.isFlipping()) {
			return;
		}
		
		// Get the next layout for the flipper
		LinearLayout nextviewlayout = getNextFlipperLayout();
		if (nextviewlayout == null)
			return;
		
		// Get content layout of the newly shown tab
		LinearLayout newcontentlayout = tab.getLayout();
		if (newcontentlayout == null || nextviewlayout == null) return;		
		
		// Remove unused tab slots from the tab bar
		if (tabs.size() < tabBar.getChildCount()) {						
			// Unused slots are dropped on the first switch. For example, 5 slots and 3 tabs
			// removes index 3 twice and sets the weight sum to 3 so the buttons share the width.
			// After this, addTab accepts no more tabs.
			while (tabs.size() < tabBar.getChildCount()) {
				tabBar.removeViewAt(tabs.size());
			}
			tabBar.setWeightSum(tabs.size());
		}
		
		// Transition between the tabs
		flipper.clearAnimation();
		if (!animate) {
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
		} else {
			if (currentTab != null) {
				// Moving to a higher tab index slides content to the left, and moving lower slides
				// it right. With no current tab it slides as if moving right.
				if (getTabIndex(currentTab) < getTabIndex(tab)) {
					flipper.setOutAnimation(outToLeftAnimation());
					flipper.setInAnimation(inFromRightAnimation(this));
				} else {
					flipper.setOutAnimation(outToRightAnimation());
					flipper.setInAnimation(inFromLeftAnimation(this));
				}
			} else {
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setInAnimation(inFromRightAnimation(this));				
			}
		}
		
		// Add content layout of newly shown tab to next view of the flipper
		if (newcontentlayout.getParent() != null) {
			((LinearLayout) newcontentlayout.getParent()).removeView(newcontentlayout);			
		}
		// The slot is emptied first. A layout can have only one parent, which is why the tab's
		// layout was detached from its old slot above.
		nextviewlayout.removeAllViews();
		nextviewlayout.addView(newcontentlayout);	
		
		// Remember previous and current tab
		prevTab = currentTab;
		currentTab = tab;
		// The will hooks fire before the flip starts. The did hooks follow either right below,
		// when not animating, or in onAnimationEnd.
		if (prevTab != null)
			prevTab.willHide();
		currentTab.willShow(extra);
		
		// Change flipper index and show layout with newly shown tab's content
		if (flipperindex == 0) {
			// Steps the flipper toward the slot just filled and records that the next call fills
			// the other slot.
			flipper.showNext();
			flipperindex = 1;
		} else {
			flipper.showPrevious();
			flipperindex = 0;
		}

		// Mark the currently shown tab's button as selected
		int currentindex = getCurrentTabIndex();
		for (int i = 0; i < tabButtonLayouts.size(); ++i) {
			if (i == currentindex) tabButtonLayouts.elementAt(i).setSelected(true);
			else tabButtonLayouts.elementAt(i).setSelected(false);			
		}
		
		// If no animation we can fire didHide and didShow immediately
		if (!animate) {
			if (prevTab != null) 
				prevTab.didHide();
			currentTab.didShow();
		}
		
		// Update top 'back' button
		currentTab.updateTopLeftBackButton();
	}
	
	public int getCurrentTabIndex() {
		return getTabIndex(currentTab);
	}
	
	public VTab getCurrentTab() {
		return currentTab;           
	}
	
	public int getTabIndex(VTab tab) {
		return tab != null ? tabs.indexOf(tab) : -1;
	}
	
	private LinearLayout getNextFlipperLayout() {
		return flipperLayouts[Math.abs(flipperindex)];
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Tab buttons carry their index as a string tag, and a tag that does not parse, null
			// included, is only logged.
			int index = Integer.parseInt((String) v.getTag());
			showTab(index, true);
		} catch (NumberFormatException ex) {
			Log.d("VTabActivity onClick", String.valueOf(ex.getMessage()));
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back goes back within the current tab if it can, and otherwise closes the activity. With
		// no tab, and for every other key, the default handling applies.
		if (event.getKeyCode() ==  android.view.KeyEvent.KEYCODE_BACK) {
			VTab ct = getCurrentTab();
			if (ct != null) {
				if (ct.canGoBack()) {
					ct.goBack(true);
				} else {
					finish();				
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Listen to back press
		if (event.getKeyCode() ==  android.view.KeyEvent.KEYCODE_BACK) {
			VTab ct = getCurrentTab();
			if (ct != null) {
				// Only ACTION_DOWN acts, but the matching up event is still consumed.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (ct.canGoBack()) {
					ct.goBack(true);
					return true;
				} else {
					finish();
					return true;
				}
			}
		} 
		
		// Ignore other key events
		return false;
	}
	
	public static Animation inFromLeftAnimation(Animation.AnimationListener listener) {
		// The listener passed here is told when the incoming view has finished sliding in.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(ANIMATION_TIME);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		inFromLeft.setAnimationListener(listener);
		return inFromLeft;
	}
	
	public static Animation outToRightAnimation() {
		// Outgoing animations take no listener, so each switch reports its end only once, through
		// the incoming animation.
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, + 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(ANIMATION_TIME);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	public static Animation inFromRightAnimation(Animation.AnimationListener listener) {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(ANIMATION_TIME);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		inFromRight.setAnimationListener(listener);
		return inFromRight;
	}
	
	public static Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(ANIMATION_TIME);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// This activity is the listener only for incoming animations created in showTab, so
		// didHide and didShow run once per animated tab switch.
		if (prevTab != null)
			prevTab.didHide();
		currentTab.didShow();
	}

	@Override
	public void onAnimationRepeat(Animation animation) { 
		// None
	}

	@Override
	public void onAnimationStart(Animation animation) { 
		// None
	}
	
	/**
	 * MapActivity requires this, and no route is shown.
	 */
	public boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}	
	
	@Override
	public void onPause() {
		// Pausing runs both hide hooks on the current tab, and onResume runs both show hooks with
		// a null extra, so tabs also see the activity leaving and returning.
		VTab ct = getCurrentTab();
		if (ct != null) {
			ct.willHide();
			ct.didHide();
		}		
		isInForeground = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		VTab ct = getCurrentTab();
		if (ct != null) {
			ct.willShow(null);
			ct.didShow();
		}		
		isInForeground = true;
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is started and stopped together with the activity's visible lifetime.
		EasyTracker.getInstance().activityStart(this);	
	}
	
	@Override
	public void onStop() {		
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;
		
		// Only the progress dialog id is known, and any other id yields null.
		switch (id) {
    	case PROGRESSDIALOG:
			progressDialog = new ProgressDialog(this);			
			progressDialog.setMessage(getText(R.string.progress));
			progressDialog.setIndeterminate(true);
			// The dialog is not cancelable, so it stays until hideProgress removes it.
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;			
    	default:
    		dialog = null;			
		}
		
		return dialog;
	}
	
	public void showProgress() {
		// Posted so the dialog is shown on the handler's thread whichever thread calls this.
		handler.post(new Runnable(){ public void run() {
			VTabActivity.this.showDialog(PROGRESSDIALOG);
        }});
	}
	
	public void hideProgress() {
		handler.post(new Runnable(){ public void run() {
			// removeDialog also discards the dialog, so the next showProgress builds a fresh one.
			// Any exception here is ignored.
			try { VTabActivity.this.removeDialog(PROGRESSDIALOG); } catch (Exception ex) { } 
        }});
	}
	
	@Override 
	public boolean isAppInFront() { 
		// True between onResume and onPause.
		return isInForeground;
	}
		
}
