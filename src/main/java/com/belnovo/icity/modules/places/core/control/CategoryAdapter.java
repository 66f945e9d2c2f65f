/*
 * Fills list rows for the place categories held by the base adapter. Each row shows the category
 * title and subtitle in the configured cell colours, plus an icon picked by resource name. A row
 * is inflated only when no recycled view is supplied.
 */
package com.belnovo.icity.modules.places.core.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VectorAdapter;

import java.util.Vector;

public class CategoryAdapter extends VectorAdapter {
	protected HandlerAndResourceOwner haro;
	public CategoryAdapter(HandlerAndResourceOwner haro,Vector<PlaceCategory> categories) {
		super(categories);
		this.haro=haro;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = AppManager.inflate(R.layout.categoryitem,parent,false);
		}
		try {
			PlaceCategory category=(PlaceCategory)objects.elementAt(position);
			TextView tv=(TextView)convertView.findViewById(R.id.Title);
			tv.setText(category.title);
			tv.setTextColor(ConfigManager.getInstance().cellsColor);
			tv=(TextView)convertView.findViewById(R.id.Subtitle);
			tv.setText(category.subtitle);
			tv.setTextColor(ConfigManager.getInstance().cellsSubtitleColor);

			// The category's color string is used as a drawable name in the main package;
			// getIdentifier returns 0 when no drawable has that name.
			int resId = AppManager.getApplicationContext().getResources().getIdentifier(category.color,"drawable",AppManager.MAIN_PACKAGE);
			// Without a match the icon is made INVISIBLE rather than GONE, so every row keeps the
			// same layout.
			if (resId!=0) {
				ImageView logo=(ImageView)convertView.findViewById(R.id.Icon);
				logo.setImageResource(resId);
				logo.setVisibility(View.VISIBLE);
			}
			else {
				((ImageView)convertView.findViewById(R.id.Icon)).setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception ex) {
			// On any failure the row is still returned, filled only as far as it got.
			AppManager.log(ex);
		}
		return convertView;
	}
}
