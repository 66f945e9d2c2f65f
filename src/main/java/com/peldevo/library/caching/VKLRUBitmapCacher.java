/*
 * Caches bitmaps in a VKLruCache wrapped by Collections.synchronizedMap, which caps the number of
 * entries at maxSize rather than their bytes and evicts the least recently accessed one. Misses
 * load through getBitmapFromStore.
 */
package com.peldevo.library.caching;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldevo.library.utils.YWLog;

import java.util.Collections;
import java.util.Map;

public abstract class VKLRUBitmapCacher<T> extends GenericBitmapCacher<T>
{
	public static final String LOG_TAG = VKLRUBitmapCacher.class.getSimpleName();
	public static boolean DEBUG = false;
			
	protected Map<T,Bitmap> bitmaps = null;

	public VKLRUBitmapCacher( Context _context, int maxSize)
	{
		super( _context );

		bitmaps = Collections.synchronizedMap( new VKLruCache<T,Bitmap>(maxSize) );
	}

	public void addBitmapToCache( T _key, Bitmap _bmp )
	{
		if (DEBUG)
			YWLog.log(LOG_TAG, "addBitmapToCache() : " + _key );

		if ( !bitmaps.containsKey(_key) )
			bitmaps.put(_key, _bmp);
	}

	public Bitmap getBitmapFromCache( T _key )
	{
		if (DEBUG)
			YWLog.log(LOG_TAG, "getBitmapFromCache() : " + _key );		

		Bitmap _bmp = null;

		if ( bitmaps.containsKey(_key) )
		{
			_bmp = bitmaps.get(_key);
			
			// A key can map to null because a null loaded from the store is stored too, so this
			// branch retries the store and overwrites the entry.
			if ( _bmp == null )
			{
				_bmp = getBitmapFromStore( _key );	
				bitmaps.put(_key, _bmp);				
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
