package com.peldevo.library.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SMSMgr {

	private SmsManager smsMgr = null;

	public SMSMgr() {
		smsMgr = SmsManager.getDefault();
	}

	/**
	 * Send an SMS message
	 * 
	 * @param _num
	 * @param _message
	 */
	public boolean sendSMS(final String _num, final String _message) {
		// True means sendTextMessage returned without throwing; no sent or delivery status is
		// requested, so it does not confirm the message left the phone.
		boolean hasSent = false;
		try {
			YWLog.d(toString(), "Sending message : " + _message + " to number " + _num);
			smsMgr.sendTextMessage(_num, null, _message, null, null);
			hasSent = true;
		} catch (Exception e) {
			YWLog.d(toString(), "" + e);
		}
		return hasSent;
	}

	/**
	 * 
	 * @param _num
	 * @param _message
	 */
	public boolean sendSMS(final Context ctx, final String _num, final String _message) {
		boolean hasSent = false;
		try {
			YWLog.d(toString(), "Sending message : " + _message + " to number " + _num);
			smsMgr.sendTextMessage(_num, null, _message, null, null);

			hasSent = true;
		} catch (Exception e) {
			YWLog.d(toString(), "" + e);

		}
		// The toast is shown whether or not sending succeeded.
		String _msg = String.format("SMS message '%s' %s to %s.", _message, (hasSent ? "sent" : "not sent"), _num);
		Toast.makeText(ctx, _msg, Toast.LENGTH_LONG).show();
		return hasSent;
	}
	
	/**
	 * Send an sms message by calling the API method directly.
	 * 
	 * @param ctx
	 * @param smsTo
	 * @param smsText
	 */
	public static void sendSMSWithDebug(final Context ctx, final String smsTo, final String smsText) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		
		// Both receivers are registered before sending so their broadcasts cannot arrive first.
		// With request code 0, repeated calls get the same PendingIntents for these actions.
		PendingIntent sentPI = PendingIntent.getBroadcast(ctx, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(ctx, 0, new Intent(DELIVERED), 0);
		
		// ---when the SMS has been sent---
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Result codes not listed show no toast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(ctx, "SMS sent", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(ctx, "Generic failure", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(ctx, "No service", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(ctx, "Null PDU", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(ctx, "Radio off", Toast.LENGTH_SHORT).show();
					break;
				}
				// Unregistering after the first broadcast means each receiver reports one message
				// only.
				ctx.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT));
		// ---when the SMS has been delivered---
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(ctx, "SMS delivered", Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(ctx, "SMS not delivered", Toast.LENGTH_SHORT).show();
					break;
				}
				ctx.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED));
		// ---send the SMS---
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(smsTo, null, smsText, sentPI, deliveredPI);
	}
	
	/**
	 * 
	 * @param _context
	 * @param _body
	 */
	public void delSMSByBody(Context _context, String _body)
	{
		Uri uriSMSURI = Uri.parse("content://sms/");
		
        Cursor cur = _context.getContentResolver().query(uriSMSURI, null, null, null, null);
        cur.moveToNext();
        String protocol = cur.getString(cur.getColumnIndex("protocol"));
        if(protocol != null)
        {
        	// The stored body is trimmed and lowercased before an exact comparison, so _body
        	// matches only if it is already trimmed and lowercase.
        	String body = cur.getString(cur.getColumnIndex("body")).trim().toLowerCase();
            YWLog.i("SMS", "SMS DELETE");
            if(body.contentEquals(_body))
            {
                YWLog.i("SMS", "SMS DELETE");
                int threadIdIn = cur.getInt(cur.getColumnIndex("thread_id"));
                // Deletes the whole conversation thread the matching message belongs to, not only
                // that message.
                _context.getContentResolver().delete(Uri.parse("content://sms/conversations/" + threadIdIn), null, null);
            }            
        }					
	}
	
}
