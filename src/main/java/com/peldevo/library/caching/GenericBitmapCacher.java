/*
 * Defines the contract for bitmap caches keyed by T: subclasses hold bitmaps in memory for
 * getBitmapFromCache and, on a miss, fall back to getBitmapFromStore, which loads a bitmap from
 * its source.
 */
package com.peldevo.library.caching;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class GenericBitmapCacher<T>
{
	public static final String LOG_TAG = GenericBitmapCacher.class.getSimpleName();

	protected Context context = null;

	public GenericBitmapCacher( Context _context )
	{
		context = _context;
	}
	
	public abstract void addBitmapToCache( T _key, Bitmap _bmp ); 

	public abstract void clearCache();

	public abstract Bitmap getBitmapFromCache( T _key );

	public abstract Bitmap getBitmapFromStore( T _key );
}
