/*
 * Holds bitmaps only weakly: the map drops an entry once its key is no longer strongly reachable,
 * and each bitmap sits in a WeakReference the collector may clear. Lookups reload from
 * getBitmapFromStore when either is gone.
 */
package com.peldevo.library.caching;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldevo.library.utils.YWLog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class WeakHashMapBitmapCacher<T> extends GenericBitmapCacher<T>
{
	public static final String LOG_TAG = "WeakHashMapBitmapCacher";
	
	protected WeakHashMap<T, WeakReference<Bitmap> > bitmaps = new WeakHashMap<T, WeakReference<Bitmap> >();

	protected WeakHashMapBitmapCacher(Context _context)
	{
		super(_context);
	}

	public void addBitmapToCache( T _key, Bitmap _bmp )
	{
		WeakReference<Bitmap> _wr = new WeakReference<Bitmap>(_bmp);
		// Unlike the LRU cachers, an existing entry is replaced.
		bitmaps.put(_key, _wr);
	}

	public Bitmap getBitmapFromCache( T _key )
	{
		Bitmap _bmp = null;
		
		YWLog.log(LOG_TAG, "getBitmapFromCache() : " + _key );

		if ( bitmaps.containsKey(_key) )
		{
			_bmp = bitmaps.get(_key).get();

			// The collector cleared the reference, so the bitmap is reloaded and stored under a
			// fresh reference.
			if ( _bmp == null )
			{
				_bmp = getBitmapFromStore( _key );	
				addBitmapToCache(_key, _bmp);				
			}			
		}
		else
		{
			_bmp = getBitmapFromStore( _key );	
			addBitmapToCache(_key, _bmp);
		}

		return _bmp;
	}

	public void clearCache()
	{
		bitmaps.clear();
	}

	public abstract Bitmap getBitmapFromStore( T _key );
}
