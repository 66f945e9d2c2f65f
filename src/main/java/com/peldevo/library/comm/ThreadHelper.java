/*
 * Shows a progress dialog on the calling thread, then runs a task's performTask on a new thread.
 * After the task, didFinishTask and the dialog's dismissal are posted to the given handler, so
 * they run on that handler's thread. The started thread is returned to the caller. With a null
 * task, the handler is never used and the dialog is dismissed straight from the worker thread.
 */
package com.peldevo.library.comm;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

import com.peldevo.library.utils.DialogTools;

public class ThreadHelper
{
	public static Thread performInBackground(Context _context,
									String _message,
									AnimationDrawable _animationDrawable,
									ThreadTask _threadTask,
									Handler _handler )
	{

		final ThreadTask _runnableTask = _threadTask;
		final ProgressDialog _progressDialog = DialogTools.getProgressDialog( _context, _message, _animationDrawable );
		final Handler _runnableHandler = _handler;
		
		// The dialog is shown before the thread starts, so it is visible for the whole time the
		// task runs.
		_progressDialog.show();
		Thread _thread = new Thread()
		{
		
			public void run()
			{
				if ( _runnableTask != null )
				{
					_runnableTask.performTask();
					// Finish the task and close the dialog on the handler's thread
					_runnableHandler.post( new Runnable()
					{
						public void run()
						{
							_runnableTask.didFinishTask();
							_progressDialog.dismiss();
						}
					} 
					);
				}
				else
				{
					// Without a task nothing is posted, so the dismissal happens on the worker
					// thread itself.
					_progressDialog.dismiss();
				}
			}

		};

		_thread.start();
		
		return _thread;
	}

}
