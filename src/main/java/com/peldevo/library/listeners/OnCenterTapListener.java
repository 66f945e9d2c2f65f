package com.peldevo.library.listeners;

public interface OnCenterTapListener {

	/** Called when the center of the picker is tapped. */
	public void onCenterTap();
}
