package com.peldevo.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Properties;

/**
 * Class to collect technical information about
 * the device / operating system running the application.
 * For static methods only.
 */
public class SysTools
	{
	//<editor-fold defaultstate="collapsed" desc="Static members">
	public static final String LOG_TAG = SysTools.class.getSimpleName();
	//</editor-fold>

	/**
	 * Gets the International Mobile Equipment ID (IMEI).
	 *
	 * @param _context the Context
	 * @return the IMEI (GSM Phones only)
	 */
	public static String getIMEI(Context _context)
		{
		// Throws ClassCastException if the service is not a TelephonyManager; the returned ID
		// comes straight from the platform and may be null.
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) _context.getSystemService
			(
			Context.TELEPHONY_SERVICE
			);
		return mTelephonyMgr.getDeviceId();
		}

	/**
	 * Gets the Subscriber ID (IMSI) -- the International Mobile Subscriber ID for a GSM phone.
	 *
	 * @param _context the Context
	 * @return the IMSI
	 */
	public static String getIMSI(Context _context)
		{
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) _context.getSystemService
			(
			Context.TELEPHONY_SERVICE
			);
		return mTelephonyMgr.getSubscriberId();
		}

	/**
	 * Get the Mobile Country Code.
	 *
	 * @param _context the application Context
	 * @return the MCC
	 */
	public static String getMCC(Context _context)
		{
		TelephonyManager tel = (TelephonyManager) _context.getSystemService
			(
			Context.TELEPHONY_SERVICE
			);
		String networkOperator = tel.getNetworkOperator();

		String mcc = null;
		// The operator string is the MCC followed by the MNC. Only values longer than four
		// characters are split, so an empty or short value gives null. For example, "26201" gives
		// "262".
		if (networkOperator != null && networkOperator.length() > 4)
			{
			mcc = networkOperator.substring(0, 3);
			}
		return mcc;
		}

	/**
	 * Get the Mobile Network Code.
	 *
	 * @param _context the application Context
	 * @return the MNC
	 */
	public static String getMNC(Context _context)
		{
		TelephonyManager tel = (TelephonyManager) _context.getSystemService
			(
			Context.TELEPHONY_SERVICE
			);
		String networkOperator = tel.getNetworkOperator();

		String mnc = null;
		// The MNC is everything after the three-digit MCC, so two- and three-digit codes both come
		// through. For example, "310260" gives "260" and "26201" gives "01".
		if (networkOperator != null && networkOperator.length() > 4)
			{
			mnc = networkOperator.substring(3);
			}
		return mnc;
		}

	/**
	 * Gets the cell ID.
	 *
	 * @param _context the Context.
	 * @return the cell ID.
	 */
	public static int getCellID(Context _context)
		{
		TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService
			(
			Context.TELEPHONY_SERVICE
			);
		CellLocation location = telephonyManager.getCellLocation();
		GsmCellLocation cellLocation = (location instanceof GsmCellLocation) ? (GsmCellLocation) location : null;

		// -1 stands for "no cell location available".
		return (cellLocation == null) ? -1 : cellLocation.getCid();
		}

	/**
	 * Gets the Location Area Code
	 *
	 * @param _context the current context.
	 * @return the LAC.
	 */
	public static int getLac(Context _context)
		{
		TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService
			(
			Context.TELEPHONY_SERVICE
			);
		CellLocation location = telephonyManager.getCellLocation();
		GsmCellLocation cellLocation = (location instanceof GsmCellLocation) ? (GsmCellLocation) location : null;

		return (cellLocation == null) ? -1 : cellLocation.getLac();
		}

	/**
	 * Get current battery level in percent.
	 *
	 * @param _context the current context.
	 * @return the level.
	 */
	public static int getBatteryLevel(Context _context)
		{
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
		// last intent at once and keeps no registration.
		Intent batteryIntent = _context.getApplicationContext().registerReceiver
			(
			null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
			);
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int level = -1;

		// Both extras default to -1 when absent. The guard also keeps the scale from being zero.
		// For example, level 45 of scale 50 gives 45 * 100 / 50 = 90.
		if (rawlevel >= 0 && scale > 0)
			{
			level = rawlevel * 100 / scale;
			}
		return level;
		}

	/**
	 * Check if battery is connected.
	 *
	 * @param context the current context
	 * @return true it is.
	 */
	public static boolean isBatteryConnected(Context context)
		{
		Intent batteryIntent = context.registerReceiver
			(
			null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
			);
		// An absent extra gives -1, which matches neither AC nor USB, so the result is false.
		int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.
			BATTERY_PLUGGED_USB;
		}

	/**
	 * Get the phone number.
	 *
	 * @param _context the current context.
	 * @return the phone number.
	 */
	public static String getPhoneNumber(Context _context)
		{
		String _phoneNum = null;

		// Any exception from the lookup, such as a SecurityException when the phone-state
		// permission is not granted, is swallowed and null is returned.
		try
			{
			TelephonyManager tMgr = (TelephonyManager) _context.getSystemService
				(
				Context.TELEPHONY_SERVICE
				);

			if (tMgr != null)
				{
				String _line1Num = tMgr.getLine1Number();

				// An empty line number counts as none, so callers get either null or a non-empty
				// string.
				if (!TextUtils.isEmpty(_line1Num))
					{
					_phoneNum = _line1Num;
					}
				}
			}
		catch (Exception e)
			{
			}
		return _phoneNum;
		}

	/**
	 * Get a property from a properties resource file.
	 *
	 * @param _context  the Context
	 * @param _resId    the resource ID
	 * @param _property the property
	 * @return the matching property value
	 */
	public static String getPropertyFromRes(Context _context, int _resId, String _property)
		{
		String propertyStr = null;
		Resources resources = _context.getResources();

		// A resource that cannot be opened or parsed is logged and gives null, the same result as
		// an absent key.
		InputStream is = null;
		try
			{
			is = resources.openRawResource(_resId);
			Properties properties = new Properties();
			properties.load(is);
			propertyStr = properties.getProperty(_property);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		finally
			{
			if (is != null)
				{
				try
					{
					is.close();
					}
				catch (IOException e)
					{
					}
				}
			}
		return propertyStr;
		}

	/**
	 * Gets the build number given in the build.properties file
	 *
	 * @param _context the current context.
	 * @param _resId   the resource ID of the build.properties file.
	 * @return the build number.
	 */
	public static String getBuildNumber(Context _context, int _resId)
		{
		String buildNr = SysTools.getPropertyFromRes(_context, _resId, "build.number");

		// A missing file and a missing key both report "0", so the result is never null.
		if (buildNr == null)
			{
			buildNr = "0";
			}
		return buildNr;
		}

	/**
	 * Gets the Version name from the Manifest file.
	 *
	 * @param _context the current context.
	 * @return the version name.
	 */
	public static String getVersionName(Context _context)
		{
		String appVersion = null;

		try
			{
			PackageInfo manager = _context.getPackageManager().getPackageInfo
				(
				_context.getPackageName(), 0
				);
			appVersion = manager.versionName;
			}
		catch (PackageManager.NameNotFoundException e)
			{
			}
		return appVersion;
		}

	/**
	 * Check if the debug flag got set in Manifest file.
	 *
	 * @param _context current Context.
	 * @return the debug flag.
	 */
	public static boolean getDebugFlag(Context _context)
		{
		boolean debuggable = false;

		try
			{
			PackageInfo manager = _context.getPackageManager().getPackageInfo
				(
				_context.getPackageName(), 0
				);
			// 2 is ApplicationInfo.FLAG_DEBUGGABLE, which is set from android:debuggable in the
			// manifest.
			if ((manager.applicationInfo.flags & 2) == 2)
				{
				debuggable = true;
				}
			else
				{
				debuggable = false;
				}
			}
		catch (PackageManager.NameNotFoundException e)
			{
			}

		return debuggable;
		}

	/**
	 * Get the current language code
	 *
	 * @return the current language code
	 */
	public static String getCurrentLanguageCode()
		{
		return Locale.getDefault().getLanguage();
		}

	/**
	 * Get the current country code
	 *
	 * @return the current country code
	 */
	public static String getCurrentCountryCode()
		{
		return Locale.getDefault().getCountry();
		}


	/**
	 * Print information about the devices' memory usage to the log output.
	 *
	 * @param _context the current context
	 */
	public static void printMemoryUse(Context _context)
		{
		ActivityManager activityManager = (ActivityManager) _context.getSystemService
			(
			Context.ACTIVITY_SERVICE
			);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// Values are in bytes. threshold is the availMem level at which lowMemory turns true.
		YWLog.log(LOG_TAG, "memoryInfo.availMem " + memoryInfo.availMem + "\n");
		YWLog.log(LOG_TAG, "memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
		YWLog.log(LOG_TAG, "memoryInfo.threshold " + memoryInfo.threshold + "\n");
		}

	/**
	 * Check whether the device has a network connection.
	 *
	 * @param ctx the context
	 * @return true = device has connection
	 */
	public static boolean hasNetAccess(Context ctx)
		{
		ConnectivityManager connManager = (ConnectivityManager)
			ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile =
			connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// "Available" means the network could be used, not that it is connected.
		return mWifi.isAvailable() || (mMobile != null && mMobile.isAvailable());
		}

	/**
	 * Determine the device screen size.
	 *
	 * @param _context the Context
	 * @return device screen size.
	 */
	public static int[] getDisplaySize(Context _context)
		{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager display = (WindowManager) _context.getSystemService
			(
			Context.WINDOW_SERVICE
			);

		display.getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		// Returned as {width, height} in pixels of the default display, in the current
		// orientation.
		final int[] _size = { w, h };
		return _size;
		}

	/**
	 * Determines the height of the status bar for a given activity.
	 *
	 * @param _activity the activity.
	 * @return the height.
	 */
	public static int getStatusBarHeight(Activity _activity)
		{
		Rect _rect = new Rect();

		_activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(_rect);

		// The top of the visible frame is where content starts below the status bar. Before the
		// first layout pass the frame can be empty, giving 0.
		return _rect.top;
		}

	/**
	 * Get current wifi information.
	 *
	 * @param _context the Context
	 * @return current wifi information.
	 */
	public static WifiInfo getCurrentWifiInfo(Context _context)
		{
		WifiManager _wifimgr = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);

		return (_wifimgr != null) ? _wifimgr.getConnectionInfo() : null;
		}

	/**
	 * Get the device's MAC address if a connection is active.
	 *
	 * @param context the Context
	 * @return the MAC address of the device.
	 */
	public static String getWIFIMacAddress(Context context)
		{
		WifiInfo info = getCurrentWifiInfo(context);

		return (info != null) ? info.getMacAddress() : null;
		}

	/**
	 * Gets CPU usage of this device by sampling /proc/stat twice.
	 *
	 * @return the current CPU usage as a rate
	 */
	public static float getCPUUsage()
		{
		// -1 is returned whenever reading or parsing fails.
		float cpuUsage = -1;
		try
			{
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			// The first line reads "cpu  user nice system idle iowait irq softirq ...". The two
			// spaces after "cpu" make toks[1] empty, so toks[2..4] are user, nice and system,
			// toks[5] is idle, and toks[6..8] are iowait, irq and softirq.
			String[] toks = load.split(" ");
			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(
				toks[4]
				) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(
				toks[8]);
			try
				{
				// The counters are cumulative since boot, so only the difference across this 360
				// ms window gives a current load.
				Thread.sleep(360);
				}
			catch (Exception e)
				{
				}
			// Rereads the same first line after the pause; /proc/stat is regenerated on every
			// read.
			reader.seek(0);
			load = reader.readLine();
			reader.close();
			toks = load.split(" ");
			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(
				toks[4]
				) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(
				toks[8]);
			// The result is a fraction from 0 to 1, not a percent. For example, busy +30 ticks and
			// idle +90 ticks gives 30 / 120 = 0.25. If no ticks elapse, the float division yields
			// NaN instead of throwing.
			cpuUsage = (float) ( cpu2 - cpu1 ) / ( ( cpu2 + idle2 ) - ( cpu1 + idle1 ) );
			}
		catch (Exception ex)
			{
			YWLog.log(LOG_TAG, ex);
			}
		return cpuUsage;
		}

	/**
	 * Set a global android system setting.
	 *
	 * @param context the context to start from.
	 * @param name    the name of the preference.
	 * @param value   the value.
	 */
	public static void setAndroidIntSetting(Context context, String name, int value)
		{
		// Writing Settings.System needs the WRITE_SETTINGS permission; without it this throws
		// SecurityException.
		android.provider.Settings.System.putInt(context.getContentResolver(), name, value);
		}

	/**
	 * Set the device screen timeout ( the time until the display goes to screen sleep).
	 *
	 * @param context          the context to start from.
	 * @param screenOffTimeout the timeout as a preset index
	 */
	public static void setDeviceScreenTimeout(Context context, int screenOffTimeout)
		{
		int timeoutMilliSecs;
		// Indexes 0 to 5 map to 15 s, 30 s, 1 min, 2 min, 10 min and 30 min. Any other index
		// writes -1.
		switch (screenOffTimeout)
			{
			case 0:
				timeoutMilliSecs = 15 * 1000;
				break;
			case 1:
				timeoutMilliSecs = 30 * 1000;
				break;
			case 2:
				timeoutMilliSecs = 60 * 1000;
				break;
			case 3:
				timeoutMilliSecs = 2 * 60 * 1000;
				break;
			case 4:
				timeoutMilliSecs = 10 * 60 * 1000;
				break;
			case 5:
				timeoutMilliSecs = 30 * 60 * 1000;
				break;
			default:
				timeoutMilliSecs = -1;
				break;
			}
		setAndroidIntSetting(context, "screen_off_timeout", timeoutMilliSecs);
		}
	}
