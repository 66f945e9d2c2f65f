package com.peldevo.library.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts notifications that all open the one Intent given to the constructor; the Notification
 * object is reused between posts.
 */
public class StatusNotificationMgr  
{
	/**
	 * Never changed, so setNotification without an ID always replaces notification 0.
	 */
	private int mNotifID = 0;
	
	private NotificationManager mNotifMan = null;
	
	private Notification statusBarNotification = null;
	private PendingIntent statusBarPendingIntent = null;
	
	private Intent intent = null;
	protected Context context = null;
	
	public StatusNotificationMgr(Context _context, Intent _intent)
	{
		super();
		context = _context;
		// The caller's Intent is kept, and its flags are overwritten in initMgr.
		intent = _intent;
		mNotifMan = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);		
		initMgr();
	}
	
	private void initMgr()
	{
		statusBarNotification = new Notification();
		setDefaultNotificationFlags();
		setDefaultIntentFlags();
		// The PendingIntent takes its copy of the intent here, so flag changes made through
		// setIntentFlags after construction do not reach it.
		statusBarPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);	
	}
	
	protected void setIntentFlags(int _flags)
	{
		this.intent.setFlags(_flags);
	}
	
	protected void setDefaultIntentFlags()
	{
		this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	
	protected void setNotificationFlags(int _flags)
	{
		this.statusBarNotification.flags = _flags;
	}
	
	protected void setDefaultNotificationFlags()
	{
		this.statusBarNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		this.statusBarNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		this.statusBarNotification.flags |= Notification.FLAG_AUTO_CANCEL;		
	}
	
	protected void setNotification(String _title, String _msg, int _iconResId)
	{				
		statusBarNotification.icon = _iconResId;	
		statusBarNotification.when = System.currentTimeMillis();		
		statusBarNotification.setLatestEventInfo(this.context, _title, _msg, statusBarPendingIntent);		
		mNotifMan.notify(mNotifID, statusBarNotification);				
	}
	
	protected void setNotification(String _title, String _msg, int _iconResId, int _notifId)
	{				
		statusBarNotification.icon = _iconResId;	
		statusBarNotification.when = System.currentTimeMillis();		
		statusBarNotification.setLatestEventInfo(this.context, _title, _msg, statusBarPendingIntent);		
		mNotifMan.notify(_notifId, statusBarNotification);		
	}
	
	protected void setNotificationIcon(int _iconResId)
	{
		// Takes effect only with the next setNotification call.
		statusBarNotification.icon = _iconResId;			
	}
	
	
}
