/*
 * Shows a subclass's content, then calls startNextActivity from a background thread once timeout
 * milliseconds of that thread's own running time (SystemClock.currentThreadTimeMillis) have
 * passed, polled in a busy loop. onDestroy sets the volatile cancelled flag, so the loop ends
 * without starting the next activity. startNextActivity runs off the main thread.
 */
package com.peldevo.library.widgets.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

public abstract class SplashActivity extends Activity {
	protected long timeout = 1000;
	protected double startingTime = 0;
	private volatile boolean cancelled = false;
	
	@Override
	public void onCreate(final Bundle saved) {
		super.onCreate(saved);
		setContent();
		showLoadingScreen();
	}

	@Override
	protected void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	protected abstract void startNextActivity();

	protected abstract void setContent();

	protected void showLoadingScreen() {
		new Thread() {
			@Override
			public void run() {
				startingTime = SystemClock.currentThreadTimeMillis();
				// Busy-wait until the timeout has elapsed
				while (!cancelled) {
					boolean _isFinished = Math.abs(startingTime
							- SystemClock.currentThreadTimeMillis()) >= timeout;
					if (_isFinished) {
						startNextActivity();
						break;
					}
				}
			}
		}.start();
	}

	protected void doExit() {
		finish();
		System.exit(0);
	}

}
