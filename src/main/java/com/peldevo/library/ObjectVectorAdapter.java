/*
 * List adapter over ObjectWithId values that, with showAllOption set, puts a localized "all"
 * string at position 0 and shifts every object down one place. Each row is a single TextView
 * holding the trimmed toString of its item.
 */
package com.peldevo.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.util.Vector;

public class ObjectVectorAdapter extends VectorAdapter {
	private boolean showAllOption;
	private String allValue;
	
	public ObjectVectorAdapter(Vector<ObjectWithId> objects, boolean showAllOption) {
		super(objects);
		this.showAllOption = showAllOption;
		
		allValue = AppManager.getApplicationContext().getString(R.string.all);
	}
	public Object getItem(int i) {
		if (showAllOption) {
			// Position 0 returns the String, not an ObjectWithId, so callers must not cast it;
			// position 3 returns object 2.
			return i == 0 ? allValue : super.getItem(i-1);
		} else {
			return super.getItem(i);
		}
	}

	public int getCount() {
		return showAllOption ? super.getCount()+1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate the item layout
		if (convertView == null) {
			// The text colour is only set when a row is inflated; reused rows keep it.
			convertView = AppManager.inflate(R.layout.stringitem, parent, false);
			((TextView)convertView.findViewById(R.id.ItemText)).setTextColor(ConfigManager.getInstance().cellsColor);
		}
		
		try {
			String item;
			if (showAllOption) {
				item = (position == 0 ? allValue : objects.elementAt(position-1).toString());
			} else {
				item = objects.elementAt(position).toString();
			}
			item = item.trim();
			((TextView)convertView.findViewById(R.id.ItemText)).setText(item);
		} catch (Exception ex) {
			// On failure the row keeps whatever text a reused view already had.
			AppManager.log(ex);
		}
		return convertView;
	}
}
