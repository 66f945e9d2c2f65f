package com.peldevo.library.caching;

import com.peldevo.library.utils.YWLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap kept in access order that drops the least recently used entry once more than
 * maxEntries are held.
 */
public class VKLruCache<A,B> extends LinkedHashMap<A,B>
{
	private static final long serialVersionUID = 5416093139136539110L;
	
	public static final String LOG_TAG = VKLruCache.class.getSimpleName();
	public static boolean DEBUG = false;	
	
	private final int maxEntries;

	public VKLruCache(int maxEntries) {
		// Room for maxEntries + 1 at load factor 1.0 fits the brief extra entry before eviction.
		// true selects access order, so get() refreshes recency.
		super(maxEntries + 1, 1.0f, true);
		this.maxEntries = maxEntries;
	}

	/**
	 * Returns <tt>true</tt> if this <code>LruCache</code> has more entries than the maximum specified when it was
	 * created.
	 *
	 * <p>
	 * This method <em>does not</em> modify the underlying <code>Map</code>; it relies on the implementation of
	 * <code>LinkedHashMap</code> to do that, but that behavior is documented in the JavaDoc for
	 * <code>LinkedHashMap</code>.
	 * </p>
	 *
	 * @param eldest
	 *            the <code>Entry</code> in question; this implementation doesn't care what it is, since the
	 *            implementation is only dependent on the size of the cache
	 * @return <tt>true</tt> if the oldest entry should be removed
	 * @see java.util.LinkedHashMap#removeEldestEntry(Map.Entry)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected boolean removeEldestEntry(Map.Entry<A,B> eldest) {
		// Checked after each insert. With maxEntries 2, the third put makes the size 3 and drops
		// the eldest.
		boolean shouldRemove = super.size() > maxEntries ? true : false;
		if ( DEBUG && shouldRemove )
			YWLog.log(LOG_TAG, "removing object for key : " + eldest.getKey() + " current number of keys : " + size() );
		
		return shouldRemove;
	}
	
	@Override
	public B put(A key, B value) {
		if ( DEBUG )
			YWLog.log(LOG_TAG, "adding object for key : " + key + " current number of keys : " + size() );
		
		return super.put(key, value);
	}
	
	@Override
	public B get(Object key) {
		if ( DEBUG )
			YWLog.log(LOG_TAG, "getting object for key : " + key );
		
		return super.get(key);
	}	
}
