package com.peldevo.library.snd;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.peldevo.library.utils.YWLog;

/**
 * Plays the short click of the value pickers. The click (a few milliseconds of a decaying tone) is
 * synthesized once and written to an AudioTrack, so no sound file is needed.
 */
public class YWSoundNg {

	public static final String LOG_TAG = "library.snd.YWSoundNg";

	private static final int SAMPLE_RATE = 22050;
	private static final int CLICK_MS = 15;
	private static final double CLICK_HZ = 2000.0;

	private static YWSoundNg instance = null;

	private AudioTrack clickTrack = null;
	private final byte[] clickSamples = makeClickSamples();

	private YWSoundNg() {
	}

	/**
	 * The context is not kept: the click needs no resources.
	 */
	public static synchronized YWSoundNg getInstance(Context _context) {
		if (instance == null)
			instance = new YWSoundNg();
		return instance;
	}

	/**
	 * 16 bit mono samples (little endian bytes) of a sine burst whose amplitude falls off
	 * exponentially, so the click has no hard edge at the end.
	 */
	private static byte[] makeClickSamples() {
		int _count = SAMPLE_RATE * CLICK_MS / 1000;
		byte[] _samples = new byte[_count * 2];
		for (int i = 0; i < _count; i++) {
			double _t = (double) i / SAMPLE_RATE;
			double _envelope = Math.exp(-5.0 * i / _count);
			short _sample = (short) (Math.sin(2 * Math.PI * CLICK_HZ * _t) * _envelope * 0.5 * Short.MAX_VALUE);
			_samples[2 * i] = (byte) (_sample & 0xff);
			_samples[2 * i + 1] = (byte) (_sample >> 8);
		}
		return _samples;
	}

	/**
	 * Builds the track on first use: a streaming track that is started once and then fed the click
	 * samples on every play. Returns null if the device refuses it.
	 */
	private AudioTrack getClickTrack() {
		if (clickTrack == null) {
			int _bufferSize = Math.max(clickSamples.length, AudioTrack.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
			AudioTrack _track = new AudioTrack(AudioManager.STREAM_SYSTEM, SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					_bufferSize, AudioTrack.MODE_STREAM);
			if (_track.getState() == AudioTrack.STATE_INITIALIZED) {
				clickTrack = _track;
			} else {
				_track.release();
			}
		}
		return clickTrack;
	}

	/**
	 * Queues one click on the track; clicks given in quick succession play one after the other.
	 * @return	1 if the click was queued, 0 if it could not be played
	 */
	public synchronized int playSoundClick() {
		try {
			AudioTrack _track = getClickTrack();
			if (_track == null)
				return 0;
			if (_track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				_track.play();
			return _track.write(clickSamples, 0, clickSamples.length) > 0 ? 1 : 0;
		}
		catch (Exception e) {
			YWLog.e(LOG_TAG, e);
			return 0;
		}
	}
}
