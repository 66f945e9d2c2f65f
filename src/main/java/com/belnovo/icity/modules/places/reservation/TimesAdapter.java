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

/**
 * List adapter over a day's time slots. It holds the caller's vector itself rather than a copy.
 */
public class TimesAdapter extends BaseAdapter
{
	protected Context		context;
	protected Vector<TimeItem>	items	= null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Current context.
	 * @param items
	 *            Feed items.
	 */
	public TimesAdapter(Context context, Vector<TimeItem> items)
	{
		this.context = context;
		this.items = items;
	}

	/**
	 * Returns item on position.
	 * 
	 * @param position
	 *            Position.
	 * @return Item.
	 */
	public Object getItem(int position)
	{
		// A position equal to the size returns null instead of throwing. Larger positions still
		// throw.
		if (position == items.size()) return null;
		return items.elementAt(position);
	}

	/**
	 * Returns true if items are static, false if they change.
	 */
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * Returns number of items.
	 * 
	 * @return Number of items.
	 */
	public int getCount()
	{
		return items.size();
	}

	/**
	 * Returns identification number of item.
	 * 
	 * @param position
	 *            Position of cell.
	 */
	public long getItemId(int position)
	{
		// The id is simply the row position.
		return position;
	}

	/**
	 * Generates a view for item on specified position.
	 * 
	 * @param position
	 *            Position of item.
	 * @param convertView
	 *            View.
	 * @param parent
	 *            Parent.
	 * @return Feed item view.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Reuses the day row layout: Name shows the time range and Time shows the busy label.
			convertView = AppManager.inflate(R.layout.dayitem, parent, false);
		}
		try
		{
			// Set on every bind, so recycled rows also get full width and wrapped height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			TimeItem item = items.elementAt(position);
			
			TextView tvName = (TextView)convertView.findViewById(R.id.Name);
			tvName.setText(item.from + " - " + item.to);
			tvName.setTextColor(ConfigManager.getInstance().cellsColor);

			TextView tvTime = (TextView)convertView.findViewById(R.id.Time);
			// Free slots get an empty label so a recycled row does not keep the busy text.
			tvTime.setText(item.busy ? "Nincs időpont" : "");
			tvTime.setTextColor(ConfigManager.getInstance().cellsColor);
		}
		catch (Exception ex)
		{
			// A bind failure is only logged, and the row is returned as it stands.
			AppManager.log(ex);
		}
		return convertView;
	}
}
