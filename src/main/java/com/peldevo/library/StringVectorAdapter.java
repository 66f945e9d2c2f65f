/*
 * Feeds a list view from a vector of strings, one trimmed row per entry, with an optional
 * localized "all" row in front. When that row is on, every position is shifted by one before it
 * reaches the vector, so getItem, getCount and getView must apply the same offset.
 */
package com.peldevo.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.util.Vector;

public class StringVectorAdapter extends VectorAdapter {
	
	private boolean showAllOption;
	private String allValue;
	
	public StringVectorAdapter(Vector<String> objects, boolean showAllOption) {
		super(objects);
		this.showAllOption = showAllOption;
		allValue = AppManager.getApplicationContext().getString(R.string.all);
	}
	
	public Object getItem(int position) {
		if (showAllOption) {
			if (position == 0)
				return allValue;
			else
				return super.getItem(position - 1);
		} else {
			return super.getItem(position);
		}
	}	

	public int getCount() {
        // With the extra row, a vector of 3 strings gives 4 rows, and position 2 maps to vector
        // element 1.
        return showAllOption ? super.getCount() + 1 : super.getCount();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		String item;
		
		if (convertView == null) {
			view = AppManager.inflate(R.layout.stringitem, parent, false);
		} else {
			view = convertView;
		}
		
		try {
			if (showAllOption) {
				if (position == 0)
					item = allValue;
				else
					item = (String) objects.elementAt(position - 1);
			} else {
				item = (String) objects.elementAt(position);
			}
			item = item.trim();
			((TextView) view.findViewById(R.id.ItemText)).setText(item);
			
		} catch (Exception ex) {
			// Any failure, such as a non-string element failing the cast, is only logged, and a
			// recycled view then keeps its previous text.
			AppManager.log(ex);
		}
		
		return view;	
	}

}
