/*
 * Adapts a list of DayItem to a list view, one inflated row per day. Each row shows the day's name
 * and, when every time slot is busy, a fixed notice in a second text field. Item ids equal
 * positions.
 */
package com.belnovo.icity.modules.places.reservation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.util.Vector;

public class DayAdapter extends BaseAdapter {

	protected Vector<DayItem> items = null;
	protected Context context;
	
	public DayAdapter(Context context, Vector<DayItem> items) {									
		super();
		
		this.context = context;
		this.items = items;
	}

	@Override
	public Object getItem(int position) {
		// Position getCount() is one past the end and returns null rather than throwing.
		return position==getCount() ? null : items.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rv;
		// Reuses a recycled row when the list supplies one; otherwise it inflates a new row.
		if (convertView != null)
			rv = convertView;
		else
			rv = AppManager.inflate(R.layout.dayitem, parent, false);
		
		// Any failure while filling the row, such as a bad position or a missing child view, is
		// logged, and the row is still returned.
		try {
			rv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			DayItem item = items.elementAt(position);
			((TextView)rv.findViewById(R.id.Name)).setText(item.name);
			((TextView)rv.findViewById(R.id.Name)).setTextColor(ConfigManager.getInstance().cellsColor); 
			((TextView)rv.findViewById(R.id.Time)).setText(item.allReserved ? "Nincs id\u0151pont" : "");
			((TextView)rv.findViewById(R.id.Time)).setTextColor(ConfigManager.getInstance().cellsColor); 
		} catch (Exception ex) {
			AppManager.log(ex);		
		}
		return rv;
	}

}
