/*
 * A page for VTabForPagedContent that supplies its view and is told when it is opened and closed.
 */
package com.peldevo.library;

import android.view.View;

public interface ViewForVTab {
	
	public View getView(VTab parent);
	public void open(VTab parent);
	public void close(VTab parent);
	
}
