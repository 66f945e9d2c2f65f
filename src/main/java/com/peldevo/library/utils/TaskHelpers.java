package com.peldevo.library.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

/**
 * Helper methods for tasks / processes.
 */
public class TaskHelpers
	{
	//<editor-fold defaultstate="collapsed" desc="Static members">
	public static final String LOG_TAG = TaskHelpers.class.getSimpleName();
	//</editor-fold>

	/**
	 * Check if using this activity, the activity is the top one on the stack
	 * ( the one which is currently shown on screen).
	 *
	 * @param application   the application context, s/o can send
	 *                      the application of the current activity here.
	 * @param activityClass the class to check on.
	 * @return true = if the class is the top activity on the stack.
	 */
	public static boolean isTaskTopOfStack(Application application, Class<?> activityClass)
		{
		if (application == null || activityClass == null)
			{
			return false;
			}

		ActivityManager _am = (ActivityManager)
			application.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.RunningTaskInfo ri = null;
		if (_am != null)
			{
			// Only the first entry, the most recent task, is checked, and it is matched on its
			// topActivity class name.
			ri = _am.getRunningTasks(10).get(0);
			}

		return ri != null && ri.topActivity.getClassName().equals(
			activityClass.getName()
			);
		}
	
	/**
	 * Kill own process.
	 * @param context for method access.
	 */
	public static void killOwnTask(Context context)
		{
	  	ActivityManager _am = (ActivityManager)
			context.getSystemService(Context.ACTIVITY_SERVICE);  
	  	List<ActivityManager.RunningAppProcessInfo> activities = 
			_am.getRunningAppProcesses();  
  
		// Kill every running process that belongs to this package.
		for(ActivityManager.RunningAppProcessInfo pinfo : activities)   
			{
			YWLog.logg(LOG_TAG, "TaskHelpers.killTask() processName : " + pinfo.processName);

			// Only a process named exactly like the package matches; names with a ":suffix" do
			// not. If the match is the calling process, killProcess ends it and later entries are
			// never visited.
			if (pinfo.processName.equals(context.getPackageName()))
				{
				android.os.Process.killProcess(pinfo.pid);
				}
			}
		}
	}
