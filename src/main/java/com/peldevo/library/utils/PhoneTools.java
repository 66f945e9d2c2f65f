package com.peldevo.library.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.CallLog;

public class PhoneTools {
	
	/**
	 * Inserts a zero-length call dated now and marked new; _callType is stored as given and is
	 * expected to be a CallLog.Calls type value.
	 */
	public static void addCallLogEntry(ContentResolver _contentResolver, String _number, int _callType)
    {
    	ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, _number);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.TYPE, _callType);
        values.put(CallLog.Calls.NEW, 1);
        values.put(CallLog.Calls.CACHED_NAME, "");
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        _contentResolver.insert(CallLog.Calls.CONTENT_URI, values);    	
    }
	
	public static void doVibratePhone(Context _context, long _ms) {
	    // "vibrator" is the value of Context.VIBRATOR_SERVICE.
	    Vibrator v = (Vibrator) _context.getSystemService("vibrator");
	    v.vibrate(_ms);        
	}
	
	public static boolean shouldVibrateFromSetting(Context _context)
	{
		AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);        
		
		boolean shouldVibrate = false;
		
		// Reads the notification vibrate setting; the ringer mode matters only for the only-silent
		// case below.
		int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);

		// Any setting not matched below leaves shouldVibrate false.
		switch(vibrateSetting)
		{
			case AudioManager.VIBRATE_SETTING_OFF:
				/* Phone should never vibrate */
				shouldVibrate = false;
				break;
				
			case AudioManager.VIBRATE_SETTING_ON:
				/* Phone should always vibrate */
				shouldVibrate = true;
				break;
				
			case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
				/* Vibrate only if the ringer is in vibrate mode */
				if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					shouldVibrate = true;
				}else {
					shouldVibrate = false;
				}
				break;
		}
		
		return shouldVibrate;
	}
	
}
