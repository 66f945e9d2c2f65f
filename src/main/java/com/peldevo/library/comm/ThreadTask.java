package com.peldevo.library.comm;

/**
 * Work for ThreadHelper.performInBackground: performTask runs on a worker thread, then
 * didFinishTask runs on the given handler's thread.
 */
public interface ThreadTask {

	public void performTask();

	public void didFinishTask();
}
