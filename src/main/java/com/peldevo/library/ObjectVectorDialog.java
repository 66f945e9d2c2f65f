/*
 * Lists values in a dialog through ObjectVectorAdapter. A tap reports the chosen object and its
 * index in values to the delegate under this dialog's key, then closes the dialog.
 */
package com.peldevo.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.util.Vector;

public class ObjectVectorDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener {
	VectorDialogDelegate parent;
	String key;
	Vector<ObjectWithId> values;
	boolean showAllOption; 
	
	public ObjectVectorDialog(Context context, VectorDialogDelegate _parent, String title, String _key, Vector _values, boolean _showAllOption) {
		super(context);
		
		parent = _parent;
		key = _key;
		// The raw Vector is stored unchecked; every element must implement ObjectWithId, or
		// onItemClick fails on the cast.
		values = _values;
		showAllOption = _showAllOption;
		
		setTitle(title);
		LinearLayout layout = (LinearLayout)AppManager.inflate(R.layout.stringlist, null, false);
		ListView list = (ListView)layout.findViewById(R.id.List);
		ObjectVectorAdapter adapter = new ObjectVectorAdapter(values, showAllOption);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(layout);
	}

	public void show() {
		super.show();
	}
	
	protected void onStart() {
	}

	protected void onStop() {
	}
	
	/** Listener for clicking on individual items within the list */
	@Override
	public void onItemClick(AdapterView<?> pav, View view, int position, long id) {
		ObjectWithId o = null;
		// Undoes the adapter's shift: with the all option, tapping row 0 gives -1 and a null
		// object, and row 3 gives object 2. Without the option the position passes through
		// unchanged.
		if (showAllOption) position--;
		if (position != -1) {
			o = values.elementAt(position);
		}
		parent.vectorDialogResult(key, o, position);
		dismiss();
	}	
}
