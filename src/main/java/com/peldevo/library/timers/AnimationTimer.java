/*
 * Drives a progress callback by re-posting one Runnable on a main-looper Handler every
 * updateInterval milliseconds. Each tick divides elapsed time by duration, runs that fraction
 * through the interpolator and reports both values. A finished pass reports (1, 1), then restarts
 * the clock for another pass or stops. startNow resets the counter and the clock, cancel drops the
 * pending tick, and setters take effect even mid-run because each tick rereads the fields.
 */
package com.peldevo.library.timers;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimationTimer {
	
	/* Constants
	****************************************/
	public static final String LOG_TAG = AnimationTimer.class.getSimpleName();
	
	private static final int DEFAULT_DURATION = 1500;
	private static final int DEFAULT_REPEAT = 0;
	private static final int DEFAULT_UPDATE_INTERVAL = 10;

	/* Inners
	****************************************/
	/*
	 * Interfaces
	 * ==========
	 */
	public interface AnimationTimerListener {
		/**
		 * Both values are exactly 1 on the last call of each pass.
		 */
		public void onNewTimerUpdate(float _timeProgress, float _progress);
	}
	
	/* Members
	****************************************/
	private int duration = 0;
	/**
	 * Extra passes after the first; 0 runs one pass.
	 */
	private int repeatCount = 0;
	private int updateInterval = 0;
	private int fps = 0;
	private Interpolator interpolator = null;
	private AnimationTimerListener listener = null;
	private long startTimeTS = 0;
	private boolean isAllowedToRun = false;
	
	private int repeatCounter = 0;
	
	private Handler handler = null;
	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			if(shouldRun()) {
				long now = System.currentTimeMillis();
				long timeElapsed = now - startTimeTS;
				// Example: duration 1500 with 750 ms elapsed gives 0.5; a late tick can push it
				// past 1, which ends the pass.
				float timeProgress = (float)((double)timeElapsed / duration);
				// The interpolator is linear unless setInterpolator gave another one.
				float progress = interpolator.getInterpolation(timeProgress);
				
				if(timeProgress < 1) {
					if(listener != null) {
						listener.onNewTimerUpdate(timeProgress, progress);
					}
					handler.postDelayed(this, updateInterval);
				}
				else {
					if(listener != null)
						listener.onNewTimerUpdate(1, 1);

					// The pre-increment counts the pass that just finished: with repeatCount 2 the
					// checks see 1 and 2 and restart, then 3 stops, so three passes run.
					if(++repeatCounter <= repeatCount) {
						// start next repeat
						startTimeTS = System.currentTimeMillis();
						handler.postDelayed(this, updateInterval);
					}
					else {
						// finish animation
						isAllowedToRun = false;
					}
				}
			}
		}
	};
	
	/* Constructors
	****************************************/
	public AnimationTimer(AnimationTimerListener _listener) {
		initInternals();
		listener = _listener;
	}
	
	/* Helpers
	****************************************/
	private void initInternals() {
		duration = DEFAULT_DURATION;
		repeatCount = DEFAULT_REPEAT;
		updateInterval = DEFAULT_UPDATE_INTERVAL;
		interpolator = new LinearInterpolator();
		// Ticks and listener calls run on the main thread, whatever thread built the timer.
		handler = new Handler(Looper.getMainLooper());
	}
	
	/* Public methods
	****************************************/
	/*
	 * Setters
	 * =======
	 */
	public void setDuration(int _duration) {
		duration = _duration;
	}
	
	public void setRepeatCount(int _repeatCount) {
		repeatCount = _repeatCount;
	}
	
	public void setInterpolator(Interpolator _interpolator) {
		interpolator = _interpolator;
	}
	
	/*
	 * Getters
	 * =======
	 */
	public int getUpdateInterval() {
		return updateInterval;
	}
	
	public void setUpdateInterval(int _updateInterval) {
		updateInterval = _updateInterval;
	}
	
	public int getFps() {
		return fps;
	}
	
	public void setFps(int _fps) {
		fps = _fps;
		// Example: 60 fps gives 1000.0/60 = 16.67, truncated to 16 ms.
		updateInterval = (int)(1000.0/fps);
	}
	
	/*
	 * Runners
	 * =======
	 */
	private boolean shouldRun() {
		// Both conditions include isAllowedToRun, so the result equals that flag; the repeat limit
		// is checked inside the runnable.
		if((isAllowedToRun && repeatCount == 0) || (isAllowedToRun && repeatCounter < repeatCount)) {
			return true;
		}
		return isAllowedToRun;
	}
	
	public void startNow() {
		repeatCounter = 0;
		isAllowedToRun = true;
		startTimeTS = System.currentTimeMillis();
		// Dropping any pending tick first keeps a restart from running two tick chains.
		handler.removeCallbacks(animationRunnable);
		handler.post(animationRunnable);
	}

	public void cancel() {
		handler.removeCallbacks(animationRunnable);
		isAllowedToRun = false;
	}
}
