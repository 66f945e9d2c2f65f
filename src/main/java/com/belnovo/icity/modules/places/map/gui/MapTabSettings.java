/*
 * Shows a settings panel for a map tab. The panel has two exclusive toggle pairs, one for the
 * map/satellite view (gmode) and one for the online/offline mode (mode), plus a button that opens
 * a multi-choice dialog of place categories. The constructor inflates the layout and reads
 * captions and defaults from MessageCenter. It wires every control so that any change updates a
 * field and then calls updateStates, which redraws all controls from those fields. Other code
 * reads the chosen categories through isCatEnabled and getCatsEnabled.
 */
package com.belnovo.icity.modules.places.map.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.ViewForVTab;

import java.util.Vector;

public class MapTabSettings implements ViewForVTab {

	/**
	 * Values of mode: onButton checked means MODE_G and offButton checked means MODE_F.
	 */
	public static final int MODE_G = 0;
	public static final int MODE_F = 1;
	
	/**
	 * Values of gmode: mapButton checked means GMODE_MAP and satButton checked means GMODE_SAT.
	 */
	public static final int GMODE_MAP = 0;
	public static final int GMODE_SAT = 1;
	
	LinearLayout layout;
	HandlerAndResourceOwner haro;
	/**
	 * Holds the tab's right-button text from open until close restores it, so open must run before
	 * close.
	 */
	String savedRB;
	int mode;
	int gmode;
	String allCaption;
	boolean switching_enabled;
	
	LinearLayout switching;
	ToggleButton onButton;
	ToggleButton offButton;
	ToggleButton mapButton;
	ToggleButton satButton;

	String categoriesCaption;
	/**
	 * Parallel arrays with one index per category, all sized together at the end of the
	 * constructor; updateStates and both lookup methods rely on them being non-null and the same
	 * length.
	 */
	protected CharSequence[] catOptions;
	protected boolean[] catSelections;
	protected long[] catIds;
	String typeCaption;
	String onlineCaption;
	String offlineCaption;
	String mapCaption;
	String satCaption;
	
	Button catButton;
	
	public MapTabSettings(HandlerAndResourceOwner haro) {
		
		layout = (LinearLayout)AppManager.inflate(R.layout.mapsettings, null, false);
		layout.setTag(this);
		layout.setBackgroundColor(ConfigManager.getInstance().bgColor);		
		this.haro = haro;
		
		try {
			// A null reply or a non-String reply throws and falls back to MODE_G; only "f" in
			// either case gives MODE_F.
			String defmode = (String)MessageCenter.getInstance().requestInfo("DEFAULT_TYPE", null);
			mode = defmode.equalsIgnoreCase("f") ? MODE_F : MODE_G;
		} catch (Exception e) {
			mode = MODE_G;
		}
		
		
		try {
			// A null reply fails on unboxing and lands in the catch, which leaves switching off;
			// any nonzero Integer turns it on.
			int e_enabled = (Integer)MessageCenter.getInstance().requestInfo("SWITCHING_ENABLED", null);
			switching_enabled = e_enabled != 0;
		} catch (Exception e) {
			switching_enabled = false;
		}
			
		switching = (LinearLayout)layout.findViewById(R.id.Switching);
		// INVISIBLE rather than GONE, so the hidden row still keeps its space in the layout.
		switching.setVisibility(switching_enabled ? View.VISIBLE : View.INVISIBLE);
		
		gmode = GMODE_MAP;		
		allCaption = ConfigManager.getInstance().captionAll;
		
		
		categoriesCaption = (String)MessageCenter.getInstance().requestInfo("CATEGORIES_CAPTION", null);		
		if (categoriesCaption != null) {
			((TextView)layout.findViewById(R.id.Categories)).setText(categoriesCaption);
			((TextView)layout.findViewById(R.id.Categories)).setTextColor(ConfigManager.getInstance().textColor);
		}
		catButton = (Button)layout.findViewById(R.id.CatButton);
		catButton.setOnClickListener(
			new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog gets catSelections itself as its checked-state array. Closing it
					// by any route (OK, back or a tap outside) fires onDismiss, which rebuilds the
					// category caption.
					final AlertDialog d = new AlertDialog.Builder((Context) MapTabSettings.this.haro)
							   .setTitle(categoriesCaption)
							   .setMultiChoiceItems(catOptions, catSelections, new DialogInterface.OnMultiChoiceClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								}
							}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int clicked) {
								}
							}).create();

					d.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							MapTabSettings.this.updateStates();
						}
					});
					d.show();
				}
			}
		);
		
		
		typeCaption = (String)MessageCenter.getInstance().requestInfo("MAP_TYPE_CAPTION", null);		
		if (typeCaption != null) {
			((TextView)layout.findViewById(R.id.MapType)).setText(typeCaption);
			((TextView)layout.findViewById(R.id.MapType)).setTextColor(ConfigManager.getInstance().textColor);
		}
	
		
		mapButton = (ToggleButton)layout.findViewById(R.id.MapButton);
		mapCaption = (String)MessageCenter.getInstance().requestInfo("MAP_CAPTION", null);
		if (mapCaption!=null && !(mapCaption.equals(""))) {
			mapButton.setText(mapCaption);
			mapButton.setTextOff(mapCaption);
			mapButton.setTextOn(mapCaption);
		}
		// Unchecking mapButton switches gmode to GMODE_SAT, and updateStates then checks
		// satButton. That fires satButton's listener with the same value, and the next setChecked
		// calls change nothing, so the loop stops. Together the pair works like a radio group that
		// a tap on either button flips.
		mapButton.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					gmode = isChecked? GMODE_MAP : GMODE_SAT;
					updateStates();
				}
			}
		);	
		
		
		satButton = (ToggleButton)layout.findViewById(R.id.SatButton);
		satCaption = (String)MessageCenter.getInstance().requestInfo("SATELLITE_CAPTION", null);
		if (satCaption!=null && !(satCaption.equals(""))) {
			satButton.setText(satCaption);
			satButton.setTextOff(satCaption);
			satButton.setTextOn(satCaption);
		}
		satButton.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					gmode = isChecked? GMODE_SAT : GMODE_MAP;
					updateStates();
				}
			}
		);
		
		
		onButton = (ToggleButton)layout.findViewById(R.id.OnButton);
		onlineCaption = (String)MessageCenter.getInstance().requestInfo("ONLINE_CAPTION", null);
		if (onlineCaption!=null && !(onlineCaption.equals(""))) {
			onButton.setText(onlineCaption);
			onButton.setTextOff(onlineCaption);
			onButton.setTextOn(onlineCaption);
		}
		
		// Same paired-toggle scheme as mapButton and satButton: unchecking onButton selects
		// MODE_F, and updateStates checks offButton to match.
		onButton.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mode = isChecked? MODE_G : MODE_F;
					updateStates();
				}
			}
		);
		
		
		offButton = (ToggleButton)layout.findViewById(R.id.OffButton);
		offlineCaption = (String)MessageCenter.getInstance().requestInfo("OFFLINE_CAPTION", null);
		if (offlineCaption!=null && !(offlineCaption.equals(""))) {
			offButton.setText(offlineCaption);
			offButton.setTextOff(offlineCaption);
			offButton.setTextOn(offlineCaption);
		}
		offButton.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mode = isChecked? MODE_F : MODE_G;
					updateStates();
				}
			}
		);
		
		
		
		// Every category starts selected, so before the dialog is used getCatsEnabled lists all
		// ids.
		Vector<PlaceCategory> cats = PlaceCategory.getVector(false, null);
	
		catOptions = new CharSequence[cats.size()];
		catSelections = new boolean[cats.size()];
		catIds = new long[cats.size()];
		for (int i=0; i<cats.size(); i++) {
			catOptions[i] = cats.elementAt(i).title;
			catIds[i] = cats.elementAt(i).id;
			catSelections[i] = true;
		}
	}
	
	
	@Override
	public View getView(VTab tab) {
		return layout;
	}

	/**
	 * Redraws all four toggles from gmode and mode. It then joins the titles of the selected
	 * categories with ", " to form the category button text, which is empty when none are
	 * selected.
	 */
	public void updateStates() {
			
		mapButton.setChecked(gmode==GMODE_MAP);
		satButton.setChecked(gmode==GMODE_SAT);
		onButton.setChecked(mode==MODE_G);
		offButton.setChecked(mode==MODE_F);

		String cats = "";
		for (int i=0; i<catOptions.length; i++) {
			if (catSelections[i]) {
				if (cats.length()>0) cats += ", ";
				cats += catOptions[i];
			}
		}
		// Caps the caption length: a 130-character list keeps its first 100 characters, drops
		// trailing spaces and gets "...", so the text is at most 103 characters.
		if (cats.length()>100) {
			cats = cats.substring(0, 100).trim() + "...";
		}
		catButton.setText(cats);
	}

	/**
	 * Returns the selection flag of the first entry whose id matches. An id not in catIds returns
	 * false.
	 */
	public boolean isCatEnabled(long id) {
		boolean r = false;
		int i;
		for (i=0; i<catIds.length; i++) {
			if (catIds[i]==id) {
				r = true;
			} else
				r = false;
			if (r)
				break;
		}
		if (r) {
			r = catSelections[i];
		}
		return r;
	}
	
	/**
	 * Encodes the selected ids in bracketed form: ids 3 and 7 selected give "[3][7]", and no
	 * selection gives "".
	 */
	public String getCatsEnabled() {
		String r = "";
		
		for (int i=0; i<catIds.length; i++) {
			if (catSelections[i]) {
				r = r+"[" + String.valueOf(catIds[i]) + "]";
			}
		}
		return r;
	}
	
	@Override
	public void open(VTab tab) {
		// Blanks the tab's right button while this panel is open, then syncs the controls with the
		// current fields.
		savedRB = tab.rightButton.getText().toString();
		tab.rightButton.setText("");
		updateStates();
	}

	@Override
	public void close(VTab tab) {
		tab.rightButton.setText(savedRB);
	}

}
