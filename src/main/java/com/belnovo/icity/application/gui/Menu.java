/*
 * Shows a menu of up to six icon buttons, built from the parallel texts, icons and parameters
 * arrays in the intent extras. A button whose parameter is null is shown with its disabled icon
 * and cannot be clicked. A click sends "MENU:" plus that button's icon name, with its parameter,
 * through MessageCenter and closes the screen. After such a choice, onDestroy also sends a bare
 * "MENU:" message. Closing without a choice sends nothing.
 */
package com.belnovo.icity.application.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

public class Menu extends Activity 
{
	
	String[] icons = null;
	String[] parameters = null;
	/**
	 * Stays true until a button is chosen, and it decides whether onDestroy sends its message.
	 */
	boolean cancelled = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras(); 
		String [] texts = extras.getStringArray("texts");
		icons = extras.getStringArray("icons");
		parameters = extras.getStringArray("parameters");

		// If texts or icons is missing, the method returns before any layout is set, so the screen
		// shows no buttons.
		if (texts == null)
		{
			return;
		}
		if (icons == null)
		{
			return;
		}
		setContentView(R.layout.menu);
		TextView t = (TextView) findViewById(R.id.MenuButton0Text);
		t.setText(texts[0]);
		ImageButton ib = (ImageButton) findViewById(R.id.MenuButton0Image);
		// icons and parameters are indexed together with texts, so each needs at least as many
		// entries as texts.
		setIcon(ib, icons[0], (parameters[0] == null) );
		ib.setOnClickListener
		(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0) 
					{
						finishWithResult(0);
					}				
				}
		);
		// Each nested check adds one more of the six fixed layout buttons. Any texts beyond the
		// sixth are ignored.
		if (texts.length >= 2)
		{
			t = (TextView) findViewById(R.id.MenuButton1Text);
			t.setText(texts[1]);
			ib = (ImageButton) findViewById(R.id.MenuButton1Image);		
			setIcon(ib, icons[1], (parameters[1] == null) );
			ib.setOnClickListener
			(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							finishWithResult(1);
						}				
					}
			);
			if (texts.length >= 3)
			{
				t = (TextView) findViewById(R.id.MenuButton2Text);
				t.setText(texts[2]);
				ib = (ImageButton) findViewById(R.id.MenuButton2Image);
				setIcon(ib, icons[2], (parameters[2] == null) );
				ib.setOnClickListener
				(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0) 
							{
								finishWithResult(2);
							}				
						}
				);
				if (texts.length >= 4)
				{
					t = (TextView) findViewById(R.id.MenuButton3Text);
					t.setText(texts[3]);
					ib = (ImageButton) findViewById(R.id.MenuButton3Image);
					setIcon(ib, icons[3], (parameters[3] == null) );
					ib.setOnClickListener
					(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0) 
							{
								finishWithResult(3);
							}				
						}
					);
					if (texts.length >= 5)
					{
						t = (TextView) findViewById(R.id.MenuButton4Text);
						t.setText(texts[4]);
						ib = (ImageButton) findViewById(R.id.MenuButton4Image);
						setIcon(ib, icons[4], (parameters[4] == null) );
						ib.setOnClickListener
						(
								new View.OnClickListener()
								{
									@Override
									public void onClick(View arg0) 
									{
										finishWithResult(4);
									}				
								}
						);
						if (texts.length >= 6)
						{
							t = (TextView) findViewById(R.id.MenuButton5Text);
							t.setText(texts[5]);
							ib = (ImageButton) findViewById(R.id.MenuButton5Image);
							setIcon(ib, icons[5], (parameters[5] == null) );
							ib.setOnClickListener
							(
									new View.OnClickListener()
									{
										@Override
										public void onClick(View arg0) 
										{
											finishWithResult(5);
										}				
									}
							);
						}
					}
				}
			}
		}
	}
    @Override
    protected void onDestroy() {
    	if (!cancelled)  {
    		MessageCenter.getInstance().sendMessage("MENU:", null, false);
    	}
    	super.onDestroy();
    }
	
	private void setIcon(ImageButton ib, String icon, boolean disabled)
	{
		// Only the displayed icon changes to its selected variant when the "bookmark" extra is
		// true, or false if it is absent. The message sent on click still uses the name from the
		// icons array.
		if (icon.contentEquals("bookmark"))
		{
			if (getIntent().getExtras().getBoolean("bookmark"))
			{
				icon="bookmark_selected";
			}
			
		}
		int id;
		if (disabled)
		{
			// Disabled buttons use a drawable with "_disabled" added to the name, so "share" looks
			// up "share_disabled" in the main package.
			id = AppManager.getApplicationContext().getResources().getIdentifier(icon+"_disabled", "drawable", AppManager.MAIN_PACKAGE);
		}
		else
		{
			id = AppManager.getApplicationContext().getResources().getIdentifier(icon, "drawable", AppManager.MAIN_PACKAGE);
		}
		// getIdentifier returns 0 when no drawable matches. The button then shows no image, as
		// the layout gives it none.
		if (id != 0)
		{
			ib.setImageResource(id);
		}
		if (disabled)
		{
			ib.setEnabled(false);
		}
	}
	
	private void finishWithResult(int ival)
	{
		// The message carries the icon name from the extras, for example "MENU:share".
		String mystr = "MENU:"+String.valueOf(icons[ival]);
		MessageCenter.getInstance().sendMessage(mystr, parameters[ival], false);
    	// This is set before finish so onDestroy knows a choice was made.
    	cancelled = false;
    	finish();
	}
}
