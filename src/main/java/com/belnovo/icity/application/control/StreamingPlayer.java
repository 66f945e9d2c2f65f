/*
 * Plays one audio source at a time through a single static MediaPlayer. The source is either
 * streamed from an http(s) URL or opened from an asset path. startPlaying always tears down the
 * previous player first, so switchPlaying just toggles between stopping and starting a new source.
 */
package com.belnovo.icity.application.control;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zalmerel.AppManager;

public class StreamingPlayer {
	public static long id = 0;
	private static MediaPlayer mediaPlayer = null;

	public static void switchPlaying(String sURL) {
		if (isPlaying()) {
			stopPlaying();
		} else {
			startPlaying(sURL);
		}
	}

	public static boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public static void startPlaying(String sURL) {
		StreamingPlayer.stopPlaying();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Any other string is treated as a path inside the app's assets. The offset and length
			// are passed because an asset can sit inside the package file rather than in a file of
			// its own.
			if (sURL.startsWith("http://") || sURL.startsWith("https://"))
				mediaPlayer.setDataSource(sURL);
			else {
				AssetFileDescriptor afd = AppManager.getApplicationContext().getAssets().openFd(sURL);
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				} finally {
					afd.close();
				}
			}
			// prepare blocks the calling thread until the source is ready. A failure here is only
			// logged, which leaves mediaPlayer set but not playing.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception ex) {
			com.zalmerel.AppManager.log(ex);
		}
	}

	public static void stopPlaying() {
		if (isPlaying()) {
			mediaPlayer.stop();
			id = 0;
		}
		// Release runs even when nothing is playing, so a paused player or one whose prepare
		// failed is freed too.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
