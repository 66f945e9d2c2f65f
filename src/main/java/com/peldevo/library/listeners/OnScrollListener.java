package com.peldevo.library.listeners;

public interface OnScrollListener {

	/** Called when a timed roll starts. */
	public void onScrollStart();

	/** Called when a timed roll stops or is interrupted by a touch. */
	public void onScrollEnd();
}
