// Stand-in for the zxing Android app's BeepManager (outside code, not served): after a scan it
// plays the app's raw/beep and vibrates, each as the scanner switches in Constants say.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.belnovo.icity.application.control.Constants;
import com.belnovo.kekkh.R;

public final class BeepManager {

	private static final long VIBRATE_MS = 200;

	private final Activity activity;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public void playBeepSoundAndVibrate() {
		if (Constants.BARCODE_BEEP) {
			MediaPlayer player = MediaPlayer.create(activity, R.raw.beep);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		if (Constants.BARCODE_VIBRATE) {
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MS);
		}
	}
}
