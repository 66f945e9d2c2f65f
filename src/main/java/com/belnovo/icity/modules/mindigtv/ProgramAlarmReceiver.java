/*
 * Turns a received broadcast into a status-bar notification whose text is the intent's
 * "alarm_message" extra and whose title is the app name. The notification plays the default sound
 * on the alarm stream, clears itself when tapped and opens Main.
 */
package com.belnovo.icity.modules.mindigtv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.belnovo.icity.application.control.Main;
import com.belnovo.kekkh.R;

public class ProgramAlarmReceiver extends BroadcastReceiver {

	public ProgramAlarmReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The broadcast must carry extras, since a null bundle throws here. A bundle without this
		// key gives a null message.
		String message=intent.getExtras().getString("alarm_message");

        NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification statusBarNotification = new Notification();
        statusBarNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        statusBarNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        Intent _intent = new Intent(context, Main.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing Main to the front and drops the
        // activities above it, rather than stacking a second copy.
        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
        PendingIntent statusBarPendingIntent = PendingIntent.getActivity(context, 0, _intent, 0);
        statusBarNotification.icon = R.drawable.icon;
        statusBarNotification.when = System.currentTimeMillis();
        statusBarNotification.defaults = Notification.DEFAULT_SOUND;
        statusBarNotification.audioStreamType = AudioManager.STREAM_ALARM;
        
        String title = context.getString(R.string.app_name);
        statusBarNotification.setLatestEventInfo(context, title, message, statusBarPendingIntent);
        // The fixed ID 0 means each new alarm replaces the previous notification instead of adding
        // another.
        notifMan.notify(0, statusBarNotification); 
	}

	

}
