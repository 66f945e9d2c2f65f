/*
 * Shows SimpleListItem objects as plain TextView rows by name and reports a tapped item to a
 * SimpleListAdapterDelegate. refreshDataSet pulls a fresh array from an optional
 * SimpleListAdapterDataSource and tells the list view to redraw.
 */
package com.peldevo.library.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevo.library.utils.SysLog;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleListAdapter extends BaseAdapter
{
	
	private Context context = null;	
	private LayoutInflater inflater = null;
	private ArrayList<SimpleListItem> itemList = null;
	private SysLog sysLog = null;
	
	private SimpleListAdapterDelegate adapterDelegate = null;
	private SimpleListAdapterDataSource adapterDataSource = null;
	
	public SimpleListAdapter(Context context)
	{
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemList = new ArrayList<SimpleListItem>();
		this.sysLog = new SysLog(context, this.toString());
	}
	
	public int getCount() 
	{
		return this.itemList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Item ids come from each item's getId, not from its position.
		return this.itemList.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// The click listener is attached only when a row is first built. Because it reads the tag
		// at click time and setTag runs on every bind, a recycled row reports the item it
		// currently shows.
		if (convertView == null) 
		{
			convertView = new TextView(this.context);
		    convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    convertView.setClickable(true);
		    convertView.setFocusable(true);
		    convertView.setOnClickListener(

		    		new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) 
		    			{
		    				// The delegate is looked up on each click, so setAdapterDelegate also
		    				// takes effect for rows built earlier.
		    				if(adapterDelegate != null)
		    					adapterDelegate.didSelectItem((SimpleListItem)(v.getTag()));
		    			}
		    		} // listener
		    ); // setOnClickListener
		}
		
		SimpleListItem _item = (SimpleListItem) this.getItem(position);
		
		// update layout       
		((TextView)convertView).setText(_item.getName());
		convertView.setTag(_item);
				
		return convertView;
	}
	
	/**
	 * Null installs a fresh empty list and leaves any list handed in earlier untouched; a non-null
	 * array is copied.
	 */
	public void setItemList(SimpleListItem[] _itemList)
	{
		if(_itemList == null)
		{
			this.itemList = new ArrayList<SimpleListItem>();
		}
		else
		{
			this.itemList = new ArrayList<SimpleListItem>(Arrays.asList(_itemList));
		}
		
	}
	
	/**
	 * Unlike the array overload, null clears the current list in place, and that may be a list the
	 * caller still holds; a non-null list is kept by reference.
	 */
	public void setItemList(ArrayList<SimpleListItem> _itemList)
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

	public SimpleListAdapterDelegate getAdapterDelegate()
	{
		return adapterDelegate;
	}

	public void setAdapterDelegate(SimpleListAdapterDelegate adapterDelegate)
	{
		this.adapterDelegate = adapterDelegate;
	}

	public void setAdapterDataSource(SimpleListAdapterDataSource adapterDataSource)
	{
		this.adapterDataSource = adapterDataSource;
	}

	public SimpleListAdapterDataSource getAdapterDataSource()
	{
		return adapterDataSource;
	}	
	
	/**
	 * Does nothing without a data source. With one, a null array from it becomes an empty list
	 * through the array overload.
	 */
	public void refreshDataSet()
	{
		if(adapterDataSource != null)
		{
			setItemList(adapterDataSource.getItemList());
			this.notifyDataSetChanged();
		}
	}
	
	public interface SimpleListAdapterDelegate
	{
		void didSelectItem(SimpleListItem item);
	}
	
	public interface SimpleListAdapterDataSource
	{
		SimpleListItem[] getItemList();
	}
	

}
