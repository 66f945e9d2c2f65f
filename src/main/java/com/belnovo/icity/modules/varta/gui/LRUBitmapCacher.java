/*
 * A generic bitmap cache built on LruCache, with capacity counted in bytes of pixel data and
 * loader hooks for subclasses to override. getBitmapFromCache returns a cached bitmap or, on a
 * miss, picks a loader by type (0 assets, 1 resources, 2 network) and caches any non-null result.
 * All map access synchronizes on the LruCache instance. The base loaders return null, so without
 * an override a miss yields null and nothing is stored.
 */
package com.belnovo.icity.modules.varta.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

abstract public class LRUBitmapCacher<T> {

	protected LruCache<T, Bitmap> bitmaps = null;

	public Context context = null;

	public LRUBitmapCacher(Context _context, int maxSize) {
		context = _context;

		bitmaps = new LruCache<T, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(T key, Bitmap value) {
				// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts 40,000
				// against maxSize.
				final int size = value.getRowBytes() * value.getHeight();
				return size;
			}

			@Override
			protected void entryRemoved(boolean evicted, T key,
					Bitmap oldValue, Bitmap newValue) {
				// Bitmaps leaving the cache, including through clearCache, are not recycled here,
				// because a view may still draw them; they are freed once nothing holds them.
				System.gc();
			};
		};
	}

	public void addBitmapToCache(T _key, Bitmap _bmp) {
		synchronized (bitmaps) {
			// Stores only when the key is absent, so the first bitmap stored under a key stays and
			// later ones are dropped.
			if (bitmaps.get(_key) == null) {
				bitmaps.put(_key, _bmp);
			}
		}
	}

	public Bitmap getBitmapFromCache(T _key, int type) {
		synchronized (bitmaps) {
			Bitmap _bmp = null;
			if (bitmaps.get(_key) != null) {
				_bmp = bitmaps.get(_key);
			} else {
				switch (type) {
				case 0:
					_bmp = getBitmapFromAssets(_key);
					break;
				case 1:
					// Type 1 treats the key as an Integer resource id, so it works only when T is
					// Integer; other key types fail the cast.
					_bmp = getBitmapFromResourse((Integer) _key);
					break;
				case 2:
					_bmp = getBitmapFromNet(_key);
					break;
				// An unknown type returns null and caches nothing.
				default:
					break;
				}
				if (_bmp != null) {
					addBitmapToCache(_key, _bmp);
				}
			}
			return _bmp;
		}
	}

	public Bitmap getBitmapFromAssets(T _key) {
		return null;
	}

	public Bitmap getBitmapFromResourse(int _key) {
		return null;
	}

	public Bitmap getBitmapFromNet(T _key) {
		return null;
	}

	public void clearCache() {
		synchronized (bitmaps) {
			bitmaps.evictAll();
		}
	}
}
