/*
 * Abstract BaseAdapter over a list of T that leaves item ids and row views to subclasses and
 * supplies inflation helpers. Rows inflated through the instance helper can pass clicks, together
 * with the view's tag, to an ItemDisplayDelegate.
 */
package com.peldevo.library.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter  
{  
	protected Context context = null;  
	protected LayoutInflater inflater = null;
	protected List<T> itemList = null;
	protected ItemDisplayDelegate itemDisplayDelegate = null;

	public ItemListAdapter(Context _context, ItemDisplayDelegate _itemDisplayDelegate)
	{
		this.context = _context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemList = new ArrayList<T>();
		this.itemDisplayDelegate = _itemDisplayDelegate;
	}

	@Override
	public int getCount() 
	{
		return this.itemList.size();
	}

	@Override
	public T getItem(int position) 
	{
		return this.itemList.get(position);
	}

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * The array is copied into a new list, and null empties the current list in place. Neither
	 * setter calls notifyDataSetChanged, so callers must.
	 */
	public void setItemList(T[] _itemList)
	{
		if(_itemList == null)
		{
			this.itemList.clear();
		}
		else
		{
			this.itemList = new ArrayList<T>(Arrays.asList(_itemList));
		}

	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up here, and a later null clears
	 * that same list.
	 */
	public void setItemList(List<T> _itemList)
	{
		if(_itemList == null)
		{
			this.itemList.clear();
		}
		else
		{
			this.itemList = _itemList;
		}
	}

	public void clear()
	{
		this.itemList.clear();
	}

	public View getViewInflated(int resId, boolean isClickable, ViewGroup viewRoot, boolean attachToRoot)
	{
		View convertView = this.inflater.inflate(resId, viewRoot, attachToRoot);

		// Clicks hand v.getTag() to the delegate, so subclasses must set each row's tag in
		// getView. The delegate field is read when a click happens, but it must be non-null at
		// inflation time for any listener to be attached.
		if(isClickable && this.itemDisplayDelegate != null)
		{
			convertView.setClickable(true);
			convertView.setFocusable(true);
			convertView.setOnClickListener(
					new View.OnClickListener()	    {
						@Override
						public void onClick(View v) {
							itemDisplayDelegate.displayItem(v, v.getTag());
						} //  onClick
					 } // listener
			); // setOnClickListener

		}// if clickable
		return convertView;
	}
	
	/**
	 * Static variant that attaches no click handling.
	 */
	public static View getViewInflated(Context context, int resId, ViewGroup viewRoot, boolean attachToRoot)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(resId, viewRoot, attachToRoot);
		return convertView;
	}

	public void setItemDisplayDelegate(ItemDisplayDelegate _itemDisplayDelegate)
	{
		this.itemDisplayDelegate = _itemDisplayDelegate;
	}

	public interface ItemDisplayDelegate
	{
		void displayItem(View view, Object tag);
	}

}
