package com.peldevo.library.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * One Notification object is reused for every post, so icon, time, flags and defaults set earlier
 * carry into later posts.
 */
public class NotificationMgr  
{
	/**
	 * Never changed, so the overload without an ID always posts under 0 and replaces the
	 * notification shown before.
	 */
	private int mNotifID = 0;
	
	private NotificationManager mNotifMan = null;
	
	private Notification statusBarNotification = null;
	
	protected Context context = null;
	
	public NotificationMgr(Context _context)
	{
		super();
		context = _context;
		mNotifMan = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);		
		initMgr();
	}
	
	private void initMgr()
	{
		statusBarNotification = new Notification();
		setDefaultNotificationFlags();
	}
	
	public void setIntentFlags(Intent _intent, int _flags)
	{
		// setFlags replaces every flag already on the intent rather than adding to them.
		_intent.setFlags(_flags);
	}
	
	public void setDefaultIntentFlags(Intent _intent)
	{
		setIntentFlags(_intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	
	/**
	 * Replaces all flags, including the FLAG_SHOW_LIGHTS and FLAG_AUTO_CANCEL set by default;
	 * defaults are left as they are.
	 */
	public void setNotificationFlags(int _flags)
	{
		this.statusBarNotification.flags = _flags;
	}
	
	/**
	 * Flags are ORed in, so an ongoing flag set earlier survives a call here.
	 */
	public void setDefaultNotificationFlags()
	{
		this.statusBarNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		this.statusBarNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		this.statusBarNotification.flags |= Notification.FLAG_AUTO_CANCEL;		
	}
	
	public void setOngoingEventFlag()
	{
		this.statusBarNotification.flags |= Notification.FLAG_ONGOING_EVENT;		
	}
	
	public void setNotification(PendingIntent _pintent, String _title, String _msg, int _iconResId)
	{				
		statusBarNotification.icon = _iconResId;	
		statusBarNotification.when = System.currentTimeMillis();		
		statusBarNotification.setLatestEventInfo(this.context, _title, _msg, _pintent);		
		mNotifMan.notify(mNotifID, statusBarNotification);				
	}
	
	public void setNotification(PendingIntent _pintent, String _title, String _msg, int _iconResId, int _notifId)
	{				
		statusBarNotification.icon = _iconResId;	
		statusBarNotification.when = System.currentTimeMillis();		
		statusBarNotification.setLatestEventInfo(this.context, _title, _msg, _pintent);		
		mNotifMan.notify(_notifId, statusBarNotification);		
	}
	
	public PendingIntent getPendingActivity(Intent _intent)
	{
		/* Flags must be set before the PendingIntent takes its copy of the intent */
		setDefaultIntentFlags(_intent);
		// With request code 0 and flags 0, an existing PendingIntent for an equal Intent is
		// returned as is, keeping its old extras.
		PendingIntent _pintent = PendingIntent.getActivity(context, 0, _intent, 0);
		return _pintent;
	}
	
	public PendingIntent getPendingService(Intent _intent)
	{
		PendingIntent _pintent = PendingIntent.getService(context, 0, _intent, 0);
		setDefaultIntentFlags(_intent);		
		return _pintent;		
	}
	
}
