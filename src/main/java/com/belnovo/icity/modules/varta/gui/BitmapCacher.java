/*
 * A process-wide bitmap cache keyed by String, with a 4 MiB budget, whose loaders decode an
 * Android resource or download and decode an image from a URL. getInstance builds the single
 * shared instance on its first call. The base class's getBitmapFromCache calls these loaders on a
 * miss.
 */
package com.belnovo.icity.modules.varta.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapCacher extends LRUBitmapCacher<String> {

	/**
	 * Created lazily by getInstance; the Context passed on later calls is ignored because the
	 * instance keeps the first one.
	 */
	private static BitmapCacher instance = null;

	public static BitmapCacher getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCacher(context);
		}
		return instance;
	}

	public BitmapCacher(Context _context) {
		// Budget of 4 MiB, counted in bytes of pixel data by the base class's sizeOf.
		super(_context, 1024 * 1024 * 4);
	}

	@Override
	public Bitmap getBitmapFromResourse(int _key) {
		return BitmapFactory.decodeResource(context.getResources(), _key);
	}

	@Override
	public Bitmap getBitmapFromNet(String _key) {
		Bitmap bitmap = null;
		try {
			// The key is used as the URL text itself.
			URL newurl = new URL(_key);
			URLConnection connection = newurl.openConnection();
			InputStream in = null;
			try {
				in = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}
		} catch (Exception e) {
			// Any failure (bad URL, I/O error) is only printed, so callers get null. An
			// undecodable stream also yields null from decodeStream.
			e.printStackTrace();
		}
		return bitmap;
	}
}
