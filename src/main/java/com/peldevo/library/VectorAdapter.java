/*
 * Base list adapter over a Vector in which position equals vector index. Item ids come from
 * ObjectWithId when the item is one, otherwise from the item's identity hash code, and they are
 * declared stable.
 */
package com.peldevo.library;

import android.widget.BaseAdapter;

import java.util.Vector;

public abstract class VectorAdapter extends BaseAdapter {

	protected Vector objects;
	
	public VectorAdapter(Vector objects) {
		super();
		this.objects = objects;
	}
	
	public Object getItem(int position) {
		return objects.elementAt(position);
	}	

	public int getCount() {
        return objects.size();
    }
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public long getItemId(int position) {
		Object object = getItem(position);
		return object instanceof ObjectWithId ? ((ObjectWithId) object).getId() : System.identityHashCode(object);
	}
	
}
