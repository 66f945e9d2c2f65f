/*
 * Shows a bitmap in an ImageView by trying sources in turn: a bitmap map kept in memory, an app
 * resource, an asset, the file cache, and last a download on a background thread. The view's tag
 * is set to the full download URL at the start of each load. A finished download is shown only if
 * the tag still holds that URL, so a reused view does not get a stale image. Files whose download
 * decodes to no bitmap go on a blacklist, and later loads show the default image for them. The
 * blacklist and the memory map are shared with download threads and are guarded by synchronizing
 * on each.
 */
package com.peldevo.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DynamicImageDownloader {
	/**
	 * File names, with extension, whose downloaded bytes decoded to null; load shows the default
	 * for these and does not fetch them again.
	 */
	private Vector<String> blackList;

	// TODO memory cache should be cleared before out of memory and not based on getting too many elements (provide possibility to set type of cache to memory or just disk?)
	// TODO no reference should be kept in memory cache when it is being cleared so memory should be collected by GC
	private HashMap<String, Bitmap> bitmapMemoryCache;
	/**
	 * Eviction threshold read by storeInMemCache; the map can grow to one more than this.
	 */
	private int maxSizeOfMemCache;
	
	/**
	 * Constructor of a image downloader.
	 * @param maxSizeOfMemCache:
	 * 			Number of bitmaps kept in the memory cache. When the cache holds more than this number of bitmaps,
	 * 			one entry is evicted before a new one is stored.
	 */
	public DynamicImageDownloader(final int maxSizeOfMemCache) {
		if (blackList == null) {
			blackList = new Vector<String>();
		}
		if (bitmapMemoryCache == null) {
			bitmapMemoryCache = new HashMap<String, Bitmap>();
		}
		this.maxSizeOfMemCache = maxSizeOfMemCache;
	}
	
	/**
	 * Returns false only when it has started a download thread. It returns true when a local
	 * source or the default was shown, or when there is no url to fetch from.
	 */
	public boolean load(final Handler handler, final ImageView imageView, final String name, final String default_name, final String extension, final String assetPrefix, boolean useCache, final boolean useMemCache, final String cachePrefix, boolean cleanBeforeDownload, String url, String urlUsername, String urlPassword) {
		boolean r = true;
		
		String f = name;
		
		// A null or empty extension leaves the name as is; name "logo" with extension "png" gives
		// "logo.png".
		if (extension != null && !extension.equals("")) {
			f += "." + extension;
		}
		final String file = f;
		
		String p = null;
		if (url != null) {
			// A url starting with http in any case, which includes https, is kept; any other url
			// gets the http scheme. A slash is then added if missing, so base "cdn/img" and
			// "logo.png" end as "cdn/img/logo.png" after the scheme.
			if (!url.toLowerCase().startsWith("http")) {
				p = "http://";
			} else {
				p = "";
			}
			p += url;
			
			if (!p.endsWith("/")) {
				p += "/";
			}
			p += file;
		}
		final String path = p;
		
		// Set before any source is tried, so an earlier download still running for this view no
		// longer matches the tag and leaves the view alone; a null url gives a null tag.
		imageView.setTag(p);
		
		boolean tryIt;
		synchronized (blackList) {
			tryIt = blackList == null || !blackList.contains(file);
		}
		
		if (!tryIt) {
			setDefaultOrEmpty(imageView, default_name, extension, useMemCache, cachePrefix, assetPrefix);
		} else {
			Bitmap bmp = null;
			byte[] data = null;
			if (useMemCache) {
				synchronized (bitmapMemoryCache) {
					bmp = bitmapMemoryCache.get((cachePrefix != null ? cachePrefix : "") + file);
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
						AppManager.log(">> "+ file +" loaded from memcache.");
					} else {
						AppManager.log(">> "+ file +" NOT FOUND in memcache.");
					}
				}
			}
			if (bmp == null) {
				try {
					bmp = AppManager.getBitmapFromResource(name);
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
						if (useMemCache) {
							storeInMemCache((cachePrefix != null ? cachePrefix : "") + name, bmp);
						}
					}
				} catch (Exception ex) { AppManager.log(ex); }
			}
			if (bmp == null) {
				try { 
					// Asset errors are dropped without logging and the next source is tried.
					bmp = AppManager.getBitmapFromAsset((assetPrefix != null ? assetPrefix : "") + file);
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
						if (useMemCache) {
							storeInMemCache((cachePrefix != null ? cachePrefix : "") + file, bmp);
						}
					}
				} catch (Exception ex) {}
			}
			if (bmp == null) {
				if (useCache) {
					data = AppManager.readFromFileCache((cachePrefix != null ? cachePrefix : "") + file);
					if (data != null) {
						try {
							bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
							if (bmp != null) {
								imageView.setImageBitmap(bmp);
								if (useMemCache) {
									storeInMemCache((cachePrefix != null ? cachePrefix : "") + file, bmp);
								}
							}
						} catch (Exception ex) { AppManager.log(ex); }
					}
				}
			}
			// A download is requested whenever no bitmap could be shown. Cached bytes that fail
			// to decode therefore trigger a new download.
			boolean requestImageDownload = bmp == null;
			if (requestImageDownload) {
				// The default or empty image replaces what a reused view showed while the download
				// runs.
				if (cleanBeforeDownload) {
					setDefaultOrEmpty(imageView, default_name, extension, useMemCache, cachePrefix, assetPrefix);
				}
				// With no url there is nothing to fetch, so the view keeps what it has and r stays
				// true.
				if (tryIt && path != null) {
					r = false;
					new Thread() {
						public void run() {
							
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							try {
								AppManager.log(-1, "Start to download the image: " + path);
								
								HttpGet httpRequest = null;
								
								httpRequest = new HttpGet(new URL(path).toURI());
					            
					            HttpClient httpClient = AppManager.getParametizedHttpClient();
					            
					            // Credentials are added only for a non-empty username and a
					            // non-null password, and they apply to any host and port; the cast
					            // needs AppManager to return a DefaultHttpClient.
					            if (urlUsername != null && !urlUsername.equals("") && urlPassword != null) {
					            	((DefaultHttpClient)httpClient).getCredentialsProvider().
					                setCredentials(new AuthScope(null, -1),
					                             new UsernamePasswordCredentials(urlUsername, urlPassword));
					            }
					            
					            HttpResponse httpResponse = httpClient.execute(httpRequest);
					            
					            HttpEntity httpEntity = httpResponse.getEntity();
					            
					            // The buffered entity lets the stream be rewound by reset() below
					            // and read a second time for the file cache.
					            BufferedHttpEntity bufferedHttpEntity= new BufferedHttpEntity(httpEntity);
					            
					            InputStream instream = bufferedHttpEntity.getContent();
								
								final Bitmap b = BitmapFactory.decodeStream(instream);
								AppManager.log(-1, path + " image downloading finished!");
								// A null decode, such as for a non-image response, blacklists the
								// file for every later load.
								if (b == null) {
									AppManager.log(-1, "BUT THE IMAGE IS NULL!");
									synchronized(blackList) {
										blackList.add(file);
									}
								} else {
									AppManager.log(-1, "AND THE IMAGE IS NOT NULL!");
									//check bitmap is the right one for this image view
									String iwPath = (String) imageView.getTag();
										
									if (path.equalsIgnoreCase(iwPath)) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (path.equalsIgnoreCase((String) imageView.getTag())) imageView.setImageBitmap(b);
											}
										});
									} else {
										AppManager.log(-1, path + " / " + iwPath);
									}
									
									if (useMemCache) {
										synchronized (bitmapMemoryCache) {
											// Stored through storeInMemCache so the cache keeps to
											// maxSizeOfMemCache.
											storeInMemCache((cachePrefix != null ? cachePrefix : "") + file, b);
										}
									}
									
									if (useCache) {  // We have to put InputStream to ByteArrayOutputStream because InputStream can be readed once
										// Rewinds to the first byte so the raw downloaded bytes,
										// not a re-encoded bitmap, go to the file cache.
										instream.reset();
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
									    int i;
									    while ((i = instream.read()) != -1)
									    {
									    	bos.write(i);
									    }
									    byte[] byteArray = bos.toByteArray();
									    
									    if (byteArray != null && byteArray.length > 0) AppManager.writeToFileCache(byteArray, (cachePrefix != null ? cachePrefix : "") + file);
									}
								}
								instream.close();
							} catch (Exception ex) {
								AppManager.log(ex);
							}
						}
					}.start();
				}
			}
		}
		return r;
	}
	
	/**
	 * Looks for default_name in the memory map, then in resources, then as an asset with the
	 * extension. It shows the empty drawable when default_name is null or a lookup throws. If
	 * nothing is found and nothing throws, the view is left as it was.
	 */
	private void setDefaultOrEmpty(final ImageView imageView, final String default_name, final String extension, final boolean useMemCache, final String cachePrefix, final String assetPrefix) {
		if (default_name == null) {
			imageView.setImageResource(R.drawable.empty);
		} else {
			// Stays true unless the bitmap came from the memory map, so only bitmaps found
			// elsewhere are stored there.
			boolean mc = true;
			Bitmap bmp = null;
			try {
				if (useMemCache) {
					bmp = bitmapMemoryCache.get((cachePrefix == null ? "": cachePrefix) + default_name);
				}
				if (bmp == null) {
					bmp = AppManager.getBitmapFromResource(default_name);
				} else {
					mc = false;
				}
				if (bmp == null) {
					bmp = AppManager.getBitmapFromAsset((assetPrefix == null ? "" : assetPrefix) + default_name + "." + extension);
				}
				
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					if (mc) {
						storeInMemCache(default_name, bmp);
						AppManager.log(">> "+ default_name +" NOT FOUND in memcache.");
					} else {
						AppManager.log(">> "+ default_name +" loaded from memcache.");						
					}
				}
			} catch (Exception ex) {
				AppManager.log(ex);
				imageView.setImageResource(R.drawable.empty);
			}
		}
	}
	
	/**
	 * Evicts one entry only when the map already holds more than maxSizeOfMemCache, then puts the
	 * new one. With max 2, a put at size 2 gives 3, and the next put removes one and gives 3
	 * again. The removed key is the HashMap iterator's first, which is not insertion order.
	 */
	private void storeInMemCache(String name, Bitmap bmp) {
		synchronized (bitmapMemoryCache) {
			if (bitmapMemoryCache.size() > 0 && bitmapMemoryCache.size()>maxSizeOfMemCache)
			{
				try {
					Iterator<String> keys = bitmapMemoryCache.keySet().iterator();
					bitmapMemoryCache.remove(keys.next());
				} catch (Exception ex) { }
			}
			bitmapMemoryCache.put(name, bmp);
		}
	}
}
