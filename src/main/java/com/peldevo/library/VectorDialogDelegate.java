/*
 * Callback through which a vector dialog returns the chosen value and its index together with the
 * caller's key.
 */
package com.peldevo.library;

public interface VectorDialogDelegate {
	
	public void vectorDialogResult(String key, Object value, int index);

}
