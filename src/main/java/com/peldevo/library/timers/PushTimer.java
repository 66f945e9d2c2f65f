package com.peldevo.library.timers;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Using Timer and TimeTask to know how long the specified
 * key was pushed.
 * 
 * Requires user to define a PushTimerListener listener to
 * informs when the time limit was reached.
 */
public class PushTimer {
	
	/* Inners
	****************************************/
	/*
	 * Interfaces
	 * ==========
	 */
	public interface PushTimerListener {
		public void onTimeLimitReached();
	}
	
	/* Members
	****************************************/
	private Timer timer = null;
	private TimerTask timerTask = null;
	private PushTimerListener pushTimerListener = null;
	
	private long firstPressTS = 0;
	private long timeLimit = 3000;
	private boolean firstPressRegistered = false;

	/* Constructors
	****************************************/
	public PushTimer(long _timeLimit, PushTimerListener _pushTimerListener) {
		timeLimit = _timeLimit;
		pushTimerListener = _pushTimerListener;
	}
	
	/* Public methods
	****************************************/
	public synchronized void startTimer() {
		// Stopping first drops any earlier Timer, so only one task polls at a time.
		stopTimer();
		 
		firstPressRegistered = true;
		firstPressTS = System.currentTimeMillis();
		
		timer = new Timer();
        
		// Checks run once a second, starting now. The listener fires on the first check at or
		// after timeLimit, so it can be up to a second late.
		timerTask = new TimerTask() {
            @Override
            public void run() {
                boolean reached = false;
                synchronized(PushTimer.this) {
                if(firstPressRegistered && timerTask == this) {
                	// calculate the time difference
                	long timeDiff = System.currentTimeMillis() - firstPressTS;
                	if(timeDiff >= timeLimit) {
                		// Runs on the Timer's background thread, not the main thread. Stopping
                		// before notifying lets the listener start a new timer.
                		stopTimer();
                		reached = true;
                	}
                }
                }
                if(reached && pushTimerListener != null)
                	pushTimerListener.onTimeLimitReached();
            }
        };
        
        // make it periodic
        timer.schedule(timerTask, new Date(), 1000);
	}
	
	/**
	 * Can be called with nothing started; it then only resets the press fields.
	 */
	public synchronized void stopTimer() {
		firstPressRegistered = false;
		firstPressTS = 0;
		// Timer
		if(timer != null) {
            timer.cancel();
            timer = null;
        }
		// TimerTask
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
