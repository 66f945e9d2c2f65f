package com.zalmerel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * General manager of the whole application. 
 * <p>At the moment this class is being used as a helper class for many purposes ranging from <ul>
 * <li>Managing the android application context variables</li>
 * <li>Managing cache files</li>
 * <li>Managing GUI</li> 
 * <li>Managing Logging</li></ul></p>
 */
public class AppManager {
	/** The name of the cache that we are using. */
	public static final String STORENAME = "iCitySettings";
	
	/** Whether log messages are written to a file; logging currently always goes to logcat. */
	private static final boolean LOGINTOFILE = false;
	/** The prefix for the log messages.*/
	private static final String LOGPREFIX = "iCity";
	/** When logging is enabled this value will indicate what level the message is printed on up to which the message is not shown. See other constants beginning with LOGLEVEL_.*/
	private static int MIN_LOGLEVEL = -1;
	/** Log levels. */
	public static final int LOGLEVEL_DEBUG = -1, LOGLEVEL_INFO = 0, LOGLEVEL_WARNING = 1, LOGLEVEL_ERROR = 2;

	/** This is the default level that the Applications is initialised with on execution and help the AppManager print out the corresponding messages. */ 
	public static final int DEFAULT_LOGLEVEL = LOGLEVEL_ERROR;
	
	/** The last activity being executed for the controller. */
	private static Activity activity = null;
	/** The application context of the activity passed to init. */
	private static Context applicationContext = null;
	
	/** The layout inflater. */
	private static LayoutInflater inflater = null;

	/** Package name of the application. */
	public static String MAIN_PACKAGE;

	/** Weather it is a tablet or not. */
	public static boolean ISTAB = false;
	/** Weather a low end device. */
	public static boolean ISLOW = false;
	
	/** Timeout properties. */
    private static final int DEF_CONN_TIMEOUT_MS = 5000, DEF_SOCK_TIMEOUT_MS = 8000;

	/**
	 * Initialise the whole application providing its main activity.
	 * 
	 * @param mainActivity the main activity from which the application is started.
	 */
	public static synchronized void init(Activity mainActivity) {
		// A null argument clears only the activity and the context. The inflater, MAIN_PACKAGE,
		// ISTAB and ISLOW keep whatever they held before.
		if (mainActivity != null) {
			activity = mainActivity;
			applicationContext = mainActivity.getApplicationContext();
			inflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			MAIN_PACKAGE = mainActivity.getPackageName();
	
			// Detect tablets and low end devices from the physical screen size
			Display display = getLastActivity().getWindowManager().getDefaultDisplay();
			// Display metrics from the init activity classify the device by its physical screen
			// size.
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
	
			// Pixels divided by dpi gives inches, so these are the screen's width and height in
			// inches. Their squares add up to the diagonal squared.
			float diagonalOnDmX = dm.widthPixels / dm.xdpi;
			float diagonalOnDmY = dm.heightPixels / dm.ydpi;
			// A limit of 45 is about a 6.7 inch diagonal, and 15 is about 3.9 inches. For example,
			// 1280x800 at 160 dpi is 8 x 5 inches, and 64 + 25 = 89, so it counts as a tablet.
			// 480x800 at 240 dpi gives 4 + 11.1 = 15.1, which is neither tablet nor low end.
			if (diagonalOnDmX * diagonalOnDmX + diagonalOnDmY * diagonalOnDmY >= 45) {
				// These flags are only ever set to true, never back to false. A later init on
				// another screen keeps an earlier true value.
				ISTAB = true;
			} else {
				if (diagonalOnDmX * diagonalOnDmX + diagonalOnDmY * diagonalOnDmY < 15) {
					ISLOW = true;
				}
			}
			
			// This must run after activity and MAIN_PACKAGE are set, because isInDebugMode reads
			// both. Until init, MIN_LOGLEVEL starts at debug, so every level is printed.
			autoUpdateLogLevel();
		} else {
			activity = null;
			applicationContext = null;
		}
	}

	/** Will make the log more or less verbose based on the if the debug option is set for the app. */
	public static void autoUpdateLogLevel() {
		// Debuggable builds print every level, other builds print only errors. If the debug check
		// fails, it reports false, so only errors are printed.
		if (isInDebugMode()) {
			MIN_LOGLEVEL = LOGLEVEL_DEBUG;
		} else {
			MIN_LOGLEVEL = DEFAULT_LOGLEVEL;
		}
	}
	
	/**
	 * Return the application context of this running application.
	 * 
	 * @return the application context. Null if there is a problem in the execution.
	 */
	public static synchronized Context getApplicationContext() {
		return applicationContext;
	}
	
	/**
	 * Return the last activity passed to init.
	 *  
	 * @return the activity passed by the controller. Null if there is a problem in the execution.
	 */
	public static synchronized Activity getLastActivity() {
		return activity;
	}

	/**
	 * Absolute path of the file where the cache is stored for the given name.
	 * 
	 * @param filename name of the file for which the cache path to be returned.
	 * @return the path to the possible cache file.
	 */	
	public static String urlToFileCache(String filename) {
			// This needs init first; a null context throws here. The path is returned whether or
			// not the file exists.
			return applicationContext.getFileStreamPath(filename).getAbsolutePath();
	}
	
	/**
	 * Does this file exist in the cache?
	 */
	public static boolean existsInFileCache(String filename) {
		boolean exists = false;
		try {
			// The file is tested by opening it. Any failure, including a missing context, reports
			// false.
			FileInputStream fs = applicationContext.openFileInput(filename);
			fs.close();
			exists = true;
		} catch (Exception ex) {
			// Do nothing
		}
		return exists;
	}
	
	/**
	 * Get the raw bytes read from a file cache
	 */
	public static byte[] readFromFileCache(String filename) {
		byte[] data = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = applicationContext.openFileInput(filename);
			bos = new ByteArrayOutputStream(0);
			byte[] readbytes = null;
			int readed = 0;
			// The file is read in 4096 byte chunks until read returns -1. A zero length read loops
			// again.
			do {
				readbytes = new byte[4096];
				readed = fis.read(readbytes);
				if (readed > 0) {
					bos.write(readbytes, 0, readed);
				}
			} while (readed > -1);
			data = bos.toByteArray(); 
		} catch (Exception ex) {
			// Do nothing
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}						
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		// This is null when the file is missing or reading fails. An empty file gives an empty
		// array, not null.
		return data;
	}

	/**
	 * Write data into file cache with the given filename.
	 */
	public static void writeToFileCache(byte[] data, String filename) {
		writeToFileCache(data, filename, true);
	}
	
	/**
	 * Write data into file cache with the given filename.
	 */
	public static void writeToFileCache(byte[] data, String filename, boolean clearable) {
		// Protected names are kept in one preference string such as "|a.xml|b.png|". The bars on
		// both sides make indexOf match whole names only, so "a.xml" does not match "aa.xml". A
		// name is recorded even if the write below fails.
		if (!clearable) {
			String skippedCachedFiles = loadString(activity, STORENAME, "skippedCachedFiles", "|");
			if (skippedCachedFiles.indexOf("|" + filename + "|") == -1) {
				skippedCachedFiles += filename + "|";
				saveString(activity, STORENAME, "skippedCachedFiles", skippedCachedFiles);
			}
		}
		FileOutputStream fos = null;
		try {
	 		// MODE_PRIVATE replaces any existing content. Failures are logged, not thrown.
	 		fos = applicationContext.openFileOutput(filename, Context.MODE_PRIVATE);
	 		fos.write(data);
	 		log("Data is written to: " + applicationContext.getFilesDir() + "/" + filename);
		} catch (Exception ex) {
			log(ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Delete file cache with the given filename.
	 */
	public static void deleteFromFileCache(String filename) {
		try {
			applicationContext.deleteFile(filename);
		} catch (Exception ex) {
			log(ex);
		}
	}

	/**
	 * This is 209,715,200 bytes.
	 */
	final private static long CACHE_MAX_SIZE = 200*1024*1024; // 200 MB
	/**
	 * This is in seconds (604,800) and is converted to milliseconds where it is used.
	 */
	final private static long CACHE_MAX_AGE = 7*24*60*60; // 1 week
	
	/** Clear cached files with sizelimit or age limits. 
	 * @see clearFileCacheWithLimits
	 */
	public static void clearFileCacheWithDefaultLimits() {
		clearFileCacheWithLimits(CACHE_MAX_SIZE, CACHE_MAX_AGE);
	}
	
	/** Clear cached files with sizelimit or age limits. 
	 * @param sizeLimitInBytes size limit of cache in bytes
	 * @param ageLimitInSeconds age limit of a cache file in seconds
	 */
	public static void clearFileCacheWithLimits(long sizeLimitInBytes, long ageLimitInSeconds) {
		// Files are visited in fileList order, not by age. Unprotected files are kept until the
		// running total reaches the limit, then every later unprotected file is deleted. With a 10
		// MB limit and files of 6, 6 and 6 MB, the first two are kept (12 MB) and the third is
		// deleted, so the total can pass the limit by one file. Protected files are never deleted
		// but still count toward the total.
		String skippedCachedFiles = loadString(activity, STORENAME, "skippedCachedFiles", "|");
		String[] filelist = applicationContext.fileList();
		long sizeTillNow = 0;
		long now = new Date().getTime();
		try {
			for (int i = 0; i < filelist.length; i++) {
				String filename = filelist[i];
				File f = applicationContext.getFileStreamPath(filename);
				long filesize = f.length();
				boolean deleted = false;
				if (skippedCachedFiles.indexOf("|" + filename + "|") == -1) {
					long filetime = f.lastModified();
					// lastModified is in milliseconds, hence the factor of 1000 on the age limit.
					if (filetime < (now - 1000 * ageLimitInSeconds) || sizeTillNow >= sizeLimitInBytes) {
						deleteFromFileCache(filelist[i]);
						deleted = true;
					}
				}
				if (!deleted) {
					sizeTillNow += filesize;
				}
			}
		} catch (Exception ex) {
			log(ex);
		}
	}

	/** Clear cached files whose name contains the given part. 
	 * @param namePart name filter
	 */
	public static void clearFileCacheWithNamePart(String namePart) {
		String skippedCachedFiles = loadString(activity, STORENAME, "skippedCachedFiles", "|");
		String[] filelist = applicationContext.fileList();
		try {
			for (int i = 0; i < filelist.length; i++) {
				String filename = filelist[i];
				if (skippedCachedFiles.indexOf("|" + filename + "|") == -1) {
					// The match is a case-insensitive substring test. An empty namePart matches
					// every unprotected file.
					if (filename.toLowerCase().indexOf(namePart.toLowerCase()) > -1) {
						deleteFromFileCache(filelist[i]);
					}
				}
			}
		} catch (Exception ex) {
			log(ex);
		}
	}
	
	/**
	 * Clear file cache.
	 */
	public static void clearFileCache() {
		String skippedCachedFiles = loadString(activity, STORENAME, "skippedCachedFiles", "|");
		try {
			String[] filelist = applicationContext.fileList();
			for (int i = 0; i < filelist.length; i++) {
				// This deletes every file in the app's files directory except protected ones,
				// including files not written through writeToFileCache.
				if (skippedCachedFiles.indexOf("|" + filelist[i] + "|") == -1) {
					deleteFromFileCache(filelist[i]);
				}
			}
		} catch (Exception ex) {
			log(ex);
		}
	}

	/** Weather the application is being started in debug mode. */
	public static boolean isInDebugMode() {
		boolean result = false;
		try {
			// Any failure, including a call before init, gives false.
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(MAIN_PACKAGE, 0);
			result = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception ex) {
			// Ignore the error
		}
		return result;
	}

	/** Weather the application is being run on the emulator for testing purposes only.
	 * An example is enabling the simulation options that do not make sense for the emulator e.g. turning wifi on/off
	 * @param caActivity the activity that is running
	 * @return weather the application is started in debug mode while running on the emulator 
	 * */
	public static boolean runInEmulatorForTesting(Activity caActivity) {
		// The device id is read only when the build is debuggable, because && stops at the first
		// false.
		return isInDebugMode() && "000000000000000".equals(getIMEI());
	}
	
	/**
	 * Application API level. As an example we use this information in WebViews to call correct JavaScript handlers.
	 * @return the application API version.
	 */	
	public static int deviceAPIVersion() {
		int apiVersion = -1;
		// exceptionhandling for versions before 1.6, since SDK_INT is not available
		try { apiVersion = Integer.parseInt(Build.VERSION.SDK); } catch (Exception e) {}
		return apiVersion;
	}

	/**
	 * Get the IMEI of the mobile phone to identify user & his software.
	 * 
	 * @return IMEI of the device
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}

	/**
	 * Do we have log messages up to minimal log level defined?
	 * 
	 * @param message message to log as debug.
	 */
	public static void log(String message) {
		log(AppManager.LOGLEVEL_DEBUG, message);
	}

	/**
	 * Do we have log messages up to minimal log level defined?
	 * 
	 * @param type LOGLEVEL option.
	 * @param message message to log as debug.
	 */
	public static void log(int type, String message) {
		// Levels below MIN_LOGLEVEL are dropped. Unknown levels above error pass this check and
		// are printed as debug.
		if (type >= MIN_LOGLEVEL) {
			switch (type) {
			case LOGLEVEL_DEBUG: Log.d(LOGPREFIX, message); break;
			case LOGLEVEL_INFO: Log.i(LOGPREFIX, message); break;
			case LOGLEVEL_WARNING: Log.w(LOGPREFIX, message); break;
			case LOGLEVEL_ERROR: Log.e(LOGPREFIX, message); break;
			default: Log.d(LOGPREFIX, message); break;
			}
		}
	}

	public static void log(Exception ex) {
		// A null message is printed as "null" before the stack trace.
		log(LOGLEVEL_ERROR, ex.getMessage() + " " + Log.getStackTraceString(ex));
	}

	/** Sleep for the given interval.
	 * 
	 * @param time interval to sleep in milliseconds
	 */
	public static void sleep(long time) {
		try {
			// An interrupt ends the sleep early, and the method returns normally.
			Thread.sleep(time);
		} catch (Exception ex) {
			// Ignore due to interrupted exception
		}
	}
	
	public static void setNetworkProperties(HttpClient httpclient) {
		HttpParams httpParameters = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, DEF_CONN_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParameters, DEF_SOCK_TIMEOUT_MS);
	}
	
	/**
	 * Each call makes a new client with a 5 s connect timeout and an 8 s socket read timeout.
	 */
	public static HttpClient getParametizedHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, DEF_CONN_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParameters, DEF_SOCK_TIMEOUT_MS);
		return new DefaultHttpClient(httpParameters);
	}
	
	/** Inflate a GUI XML resource.
	 * 
	 * @param idXMLResource XML resource ID
	 * @param pView parent view
	 * @param attachIt should we attach this?
	 * @return the view based on which this XML resource is inflated.
	 */
	public static View inflate(int idXMLResource, ViewGroup pView, boolean attachIt) {
		// This requires init, which creates the inflater from the init activity.
		return inflater.inflate(idXMLResource, pView, attachIt);
	}

	/**
	 * Save a given boolean into a shared preference.
	 * 
	 * @param context main context of the app
	 * @param storeName currently useless name for the store.
	 * @param key the key value for the variable
	 * @param value data value to save
	 */
	public static void saveBool(Context context, String storeName, String key, boolean value) {
		// storeName is not used. Every value goes to the default shared preferences, so all store
		// names share one key space. commit writes synchronously, and its result is ignored.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/** 
	 * Save a given integer into a shared preference.
	 * 
	 * @param context main context of the app
	 * @param storeName currently useless name for the store.
	 * @param key the key value for the variable
	 * @param value data value to save
	 */
	public static void saveInt(Context context, String storeName, String key, int value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/** 
	 * Save a given string into a shared preference.
	 * 
	 * @param context main context of the app
	 * @param storeName currently useless name for the store.
	 * @param key the key value for the variable
	 * @param value data value to save
	 */
	public static void saveString(Context context, String storeName, String key, String value) {
		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/** 
	 * Load the given boolean value from a given shared preference store.
	 * 
	 * @param context main context of the app
	 * @param storeName currently useless name for the store.
	 * @param key the key value for the variable
	 * @param defaultValue default data value to return if nothing is found
	 * @return boolean value saved into the given key with the given default value if the key not exists
	 */
	public static boolean loadBool(Context context, String storeName, String key, boolean defaultValue) {
		// storeName is not used here either. Keys are read from the default shared preferences.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(key, defaultValue);
	}

	/** 
	 * Load the given integer value from a given shared preference store.
	 * 
	 * @param context main context of the app
	 * @param storeName currently useless name for the store.
	 * @param key the key value for the variable
	 * @param defaultValue default data value to return if nothing is found
	 * @return integer value saved into the given key with the given default value if the key not exists
	 */
	public static int loadInt(Context context, String storeName, String key, int defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt(key, defaultValue);
	}

	/** 
	 * Load the given string value from a given shared preference store.
	 * 
	 * @param context main context of the app
	 * @param storeName currently useless name for the store.
	 * @param key the key value for the variable
	 * @param defaultValue default data value to return if nothing is found
	 * @return string value saved into the given key with the given default value if the key not exists
	 */
	public static String loadString(Context context, String storeName, String key, String defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(key, defaultValue);
	}
	
	/**
	 * Get the bitmap from assets.
	 */
	public static Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = applicationContext.getAssets();
		InputStream istr = null;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
		} finally {
			if (istr != null) {
				// An exception from close is passed to the caller. An image that cannot be decoded
				// gives null, not an exception.
				istr.close();
			}
		}
		return bitmap;
	}
	
	/**
	 * Get the bitmap from resource.
	 */
	public static Bitmap getBitmapFromResource(String strName) throws IOException {
		Bitmap bitmap = null;
		// strName is the drawable name without extension. An unknown name gives id 0, and the
		// method returns null.
		int resid = getApplicationContext().getResources().getIdentifier(strName, "drawable", AppManager.MAIN_PACKAGE);
		if (resid > 0) {
			InputStream istr = null;
			try {
				istr = getApplicationContext().getResources().openRawResource(resid);
				bitmap = BitmapFactory.decodeStream(istr);
			} finally {
				if (istr != null) {
					istr.close();
				}
			}
		}
		return bitmap;
	}

	// Get the last string starting from the point after the seperator
	public static String lastStringPart(String fullstring, String seperator) {
		String result = "";
		try {
			// lastStringPart("a/b/c.png", "/") gives "c.png". No separator, a trailing separator
			// or a null input gives "".
			int lastseperator = fullstring.lastIndexOf(seperator);
			if (lastseperator > -1) {
				result = fullstring.substring(lastseperator + seperator.length());
			}
		} catch (Exception ex) {
			// Do nothing
		}
		return result;
	}

	/**
	 * Is this device connected to the network?
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Any active network counts, whether or not it can reach a particular host.
		return (info != null);
	}
}
