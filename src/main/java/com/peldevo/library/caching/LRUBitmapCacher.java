/*
 * Keeps bitmaps in a size-bounded LruCache, weighing each by its pixel bytes, and on a miss loads
 * through the subclass's getBitmapFromStore and caches the result. Every access takes the cache
 * object's own lock.
 */
package com.peldevo.library.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.peldevo.library.utils.YWLog;

public abstract class LRUBitmapCacher<T> extends GenericBitmapCacher<T>
{
	public static final String LOG_TAG = LRUBitmapCacher.class.getSimpleName();
	public static boolean DEBUG = false;
			
	protected LruCache<T, Bitmap> bitmaps = null;

	public LRUBitmapCacher( Context _context, int maxSize)
	{
		super( _context );

		bitmaps = new LruCache<T, Bitmap>( maxSize ) {

			@Override
			protected int sizeOf(T key, Bitmap value) 
			{
				// Sizes are in bytes, so maxSize is a byte budget: a 100x100 ARGB_8888 bitmap has
				// 400 row bytes and weighs 40,000.
				int byteSize = value.getRowBytes() * value.getHeight();

				if ( DEBUG )
					YWLog.log( LOG_TAG, String.format( "sizeOf() %s : %d",key, Integer.valueOf( byteSize ) ) );

				return byteSize;
			}

			@Override
			protected void entryRemoved(boolean evicted, T key, Bitmap oldValue, Bitmap newValue) 
			{
				if (DEBUG)
					YWLog.log( LOG_TAG, String.format( "entryRemoved() %s", key ) );

				// Runs whenever an entry leaves the cache. The bitmap is not recycled here, because a
				// view may still draw it; it is freed once nothing holds it.
				System.gc();
			}		
		};
	}

	public void addBitmapToCache( T _key, Bitmap _bmp )
	{
		if (DEBUG)
			YWLog.log(LOG_TAG, "addBitmapToCache() : " + _key );

		synchronized (bitmaps)
		{
			// An existing entry is kept, not replaced; the get also marks the key as recently
			// used.
			if ( bitmaps.get(_key) == null )
				bitmaps.put(_key, _bmp);			
		}
	}

	public Bitmap getBitmapFromCache( T _key )
	{
		if (DEBUG)
			YWLog.log(LOG_TAG, "getBitmapFromCache() : " + _key );		

		synchronized (bitmaps)
		{
			Bitmap _bmp = null;

			if ( bitmaps.get(_key) != null)
			{
				_bmp = bitmaps.get(_key);
			}
			else
			{
				// Not here...have to try loading from source
				_bmp = getBitmapFromStore( _key );	
				// The store load runs while the lock is held, so other callers wait for it; a null
				// result is not cached, so the next lookup tries the store again.
				if ( _bmp != null )
					addBitmapToCache(_key, _bmp);
			}
			
			return _bmp;
		}
	}
	
	public void clearCache()
	{
		synchronized (bitmaps)
		{
			bitmaps.evictAll();
		}
	}

	public abstract Bitmap getBitmapFromStore( T _key );


}
