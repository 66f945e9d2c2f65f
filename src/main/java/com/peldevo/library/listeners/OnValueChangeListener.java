package com.peldevo.library.listeners;

public interface OnValueChangeListener {

	/** Called when the picked value (or the scroll position) changes. */
	public void onValueChange();
}
