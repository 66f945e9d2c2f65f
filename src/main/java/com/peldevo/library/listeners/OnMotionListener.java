package com.peldevo.library.listeners;

public interface OnMotionListener {

	/** Called when a touch or a roll starts moving the widget. */
	public void onMotionStart();

	/** Called when the widget has come to rest. */
	public void onMotionEnd();
}
