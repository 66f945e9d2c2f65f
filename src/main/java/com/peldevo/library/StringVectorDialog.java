/*
 * Shows a titled list dialog of strings, reports the tapped entry to a delegate along with the
 * caller's key, then closes itself. It lists the strings through StringVectorAdapter, so the
 * optional "all" row takes position 0 and the vector entries follow it.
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

public class StringVectorDialog extends Dialog implements AdapterView.OnItemClickListener {

	VectorDialogDelegate parent;
	String key;
	Vector<String> values;
	boolean showAllOption;

	public StringVectorDialog(Context context, VectorDialogDelegate parent, String title, String key, Vector<String> values, boolean showAllOption) {
		super(context);
		this.parent = parent;
		this.key = key;
		this.values = values;
		this.showAllOption = showAllOption;
		
		setTitle(title);
		
		// List layout
		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.stringlist, null, false);		
		ListView list = (ListView) layout.findViewById(R.id.List);		
		StringVectorAdapter adapter = new StringVectorAdapter(values, showAllOption);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		setContentView(layout);		
	}
	
	public void show() { 
		super.show();
	}
	
	@Override
	protected void onStart() { 
		// None
	}

	@Override
	protected void onStop() { 
		// None
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String value = "";
		// Undo the "all" row offset. Tapping that row gives position -1, an empty value and index
		// -1 for the delegate, while tapping row 3 gives vector element 2.
		if (showAllOption)
			position -= 1;
		if (position != -1)
			value = values.elementAt(position);		
		this.parent.vectorDialogResult(key, value, position);
		dismiss();
	}
	
}
