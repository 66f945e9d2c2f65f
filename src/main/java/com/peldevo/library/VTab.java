/*
 * Base for one tab's screen: it inflates a layout with a header (left button, title, right
 * button), a content frame and a sub-flipper for stacked pages. Back navigation is left to
 * subclasses through canGoBack and goBack. VTabActivity calls the willShow, willHide, didShow and
 * didHide hooks around tab switches. The two update methods post their view changes to the owner's
 * handler, so the changes run on that handler's thread, and the click handler turns left-button or
 * navigation-button presses into goBack.
 */
package com.peldevo.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

public abstract class VTab implements View.OnClickListener {
	
	public HandlerAndResourceOwner haro;
	LinearLayout layout;
	LinearLayout header;
	public FrameLayout frame;
	protected ViewFlipper subFlipper;
	protected LinearLayout subContent;
	public Button leftButton;
	public TextView title;	
	public Button rightButton;
	
	public VTab(HandlerAndResourceOwner haro, String titleText) {
		this(haro, R.layout.vtab, titleText);
	}
	
	public VTab(HandlerAndResourceOwner haro, String titleText, int titlecolor) {
		this(haro, R.layout.vtab, titleText, titlecolor);
	}
	
	public VTab(HandlerAndResourceOwner haro, int layout, String titleText) {
		this(haro, layout, titleText, Color.WHITE);
	}
	
	/**
	 * The layout must contain views with the ids Header, Frame, SubFlipper, SubContent,
	 * LeftButton, Title and RightButton, because the buttons and title are used right away.
	 */
	public VTab(HandlerAndResourceOwner haro, int layout, String titleText, int titlecolor) {
		this.haro = haro;
		this.layout = (LinearLayout) AppManager.inflate(layout, null, false);
		header = (LinearLayout) this.layout.findViewById(R.id.Header);
		frame = (FrameLayout) this.layout.findViewById(R.id.Frame);
		subFlipper = (ViewFlipper) this.layout.findViewById(R.id.SubFlipper);
		subContent = (LinearLayout) this.layout.findViewById(R.id.SubContent);
		leftButton = (Button) this.layout.findViewById(R.id.LeftButton);
		leftButton.setOnClickListener(this);
		title = (TextView) this.layout.findViewById(R.id.Title);
		title.setTextColor(titlecolor);
		title.setText(titleText);
		rightButton = (Button) this.layout.findViewById(R.id.RightButton);
		rightButton.setOnClickListener(this);
	}
	
	public LinearLayout getLayout() {
		return layout;
	}
	
	public String getTitleText() {
		return title.getText().toString();
	}
	
	abstract public boolean canGoBack();
	
	abstract public void goBack(boolean animated);
	
	public void willShow(Object extra) { 
		// None
	}
	
	public void willHide() { 
		// None
	}
	
	public void didShow() { 
		// None
	}
	
	public void didHide() { 
		// None
	}
	
	public void updateTopLeftBackButton() {
		// INVISIBLE rather than GONE keeps the header layout stable. The activity's navigation
		// back button, when it exists, mirrors the same state.
		haro.getHandler().post(new Runnable() { public void run() {
			leftButton.setVisibility(canGoBack() ? View.VISIBLE : View.INVISIBLE);
			
			Activity activity = AppManager.getLastActivity();
			if (activity instanceof VTabActivity) {
				ImageButton navBack = ((VTabActivity)activity).navigationBack;
				if (navBack != null) 
					navBack.setVisibility(canGoBack() ? View.VISIBLE : View.INVISIBLE);
			}
		}});
	}
	
	public void updateTopRightButton() {
		haro.getHandler().post(new Runnable() { public void run() {
			// The right button is shown only when some text has been set on it.
			rightButton.setVisibility(rightButton.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}});		
	}
	
	@Override
	public void onClick(View view) {		
		// A null view means a back request from the navigation button
		if (view == null || (view == leftButton && ((String)view.getTag()).equals("back") && canGoBack())) {
			goBack(true);
		}				
	}
	
}
