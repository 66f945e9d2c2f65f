package com.belnovo.icity.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.icity.GCM_Handler;
import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.icity.application.gui.WebAndImagesView;
import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peldevo.library.fb.FbHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program the way Android does, under Robolectric: starts the launcher activity of the
 * manifest, follows every activity that a screen starts, and gives the screens their input
 * (tabs, taps, typed text, back). Used by the start command (Start) and by the tests.
 */
public class Driver {
	public static final String PACKAGE = "com.belnovo.kekkh";

	/** The activities on screen, the top last, each with the request code it was started for (-1: none). */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** Intents that no activity of the app answers (a browser, the dialer, maps...), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** Answers outside intents the way the device would; null leaves them unanswered. */
	public OutsideApp outsideApp;
	/** The services that the program started and that have not stopped yet. */
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final Set<Notification> shownNotifications = new HashSet<Notification>();
	/** The names of the sound resources (or the addresses of the streams) that the program played, in order. */
	public final List<String> sounds = new ArrayList<String>();
	/** The program was left with home(): its top screen is stopped. */
	private boolean away;
	public boolean print = true;
	/** The network operator (MCC and MNC, e.g. 21630) that the device reports, as its SIM would; null: none. */
	public String operator;
	private int screen = 0;

	public interface OutsideApp {
		/** Returns the result Intent for a request (or null for RESULT_CANCELED). */
		Intent answer(Activity requester, Intent request, int requestCode);
	}

	/**
	 * A device whose camera takes, and whose gallery holds, a copy of the given JPEG (kept by the
	 * stand-in MediaProvider); either app, while open, brings a network location fix at lat, lon.
	 */
	public static OutsideApp photo(final File jpeg, final double lat, final double lon) {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return (requester, request, requestCode) -> {
			Intent in = request.hasExtra(Intent.EXTRA_INTENT) ? (Intent) request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
			boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(in.getAction());
			if (!camera && !Intent.ACTION_GET_CONTENT.equals(in.getAction())) return null;
			ContentResolver cr = requester.getContentResolver();
			Uri uri = camera ? (Uri) in.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
					: cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Cursor row = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			row.moveToFirst();
			try {
				Files.copy(jpeg.toPath(), new File(row.getString(0)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			row.close();
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lon);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) requester.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			return camera ? new Intent() : new Intent().setData(uri);
		};
	}

	/** Resolves the launcher activity from the manifest's MAIN/LAUNCHER intent, starts it in a new process and settles. */
	public static Driver launch() {
		newProcess();
		Driver d = new Driver();
		d.start();
		return d;
	}

	/**
	 * Gives the program the statics of a new process: the host keeps them from earlier tests (and
	 * starts) in this JVM, a device would not. The app's singletons are made anew on their next use:
	 * no module of an earlier start stays subscribed to the messages, and the configuration, the
	 * database (closed here) and the sign-in and push handlers are this start's.
	 */
	public static void newProcess() {
		// The earlier start's worker threads end first, and what they posted runs with its singletons.
		long until = System.currentTimeMillis() + 3000;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().matches("Thread-\\d+") && t != Thread.currentThread())
				try {
					t.join(Math.max(1, until - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
		shadowOf(Looper.getMainLooper()).idle();
		DatabaseHelper db = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
		if (db != null) db.close();
		for (Class<?> c : new Class<?>[] { ConfigManager.class, DatabaseHelper.class, MessageCenter.class, FbHandler.class, GCM_Handler.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
	}

	/** Makes the package a debug build (android:debuggable, as the build tools set it for one). */
	public static void debugBuild() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PACKAGE).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
	}

	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone's IMEI, which the host leaves null.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher activity");
		main.setClassName(PACKAGE, found.get(0).activityInfo.name);
		// The device has a camera (the host's Camera, with a torch).
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		// The host's speaker plays every sound for a minute and keeps the name of each one played
		// (once: the host may run a playback event twice).
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
			info.scheduleEventAtOffset(1, new ShadowMediaPlayer.MediaEvent() {
				boolean heard;
				public void run(android.media.MediaPlayer mp, ShadowMediaPlayer shadow) {
					if (heard) return;
					heard = true;
					String name = shadow.getSourceResId() != 0 ? app.getResources().getResourceEntryName(shadow.getSourceResId()) : String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(shadow.getDataSource(), "dataSource"));
					sounds.add(name);
					if (print) System.out.println("-> sound: " + name);
				}
			});
			return info;
		});
		// The device has an accelerometer (for its orientation).
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		push(main, -1);
		settle(500);
	}

	/** Ends the program as the device does when it is closed: every screen from the top is destroyed. */
	public void finish() {
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			requestCodes.remove(requestCodes.size() - 1);
			if (!c.get().isFinishing()) c.get().finish();
			c.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Lets the program run for about the given virtual time: runs the main looper in 50 ms steps
	 * while giving background threads real time, and follows started and finished activities.
	 */
	public void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			follow();
		}
	}

	/** Settles until the condition holds, for at most the given virtual time. */
	public boolean settleUntil(java.util.function.BooleanSupplier condition, long maxMs) {
		for (long t = 0; t < maxMs; t += 50) {
			if (condition.getAsBoolean()) return true;
			settle(50);
		}
		return condition.getAsBoolean();
	}

	private void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				startService(service);
				changed = true;
				continue;
			}
			for (int k = services.size() - 1; k >= 0; k--) {
				if (shadowOf(services.get(k).get()).isStoppedBySelf()) services.remove(k).destroy();
			}
			printNotifications();
			Activity top = top();
			if (top != null) {
				// The host's one record of every started activity, whichever context started it.
				ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
				if (r != null) {
					open(r.intent, r.requestCode);
					changed = true;
					continue;
				}
			}
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().isFinishing()) {
					pop(k);
					changed = true;
					break;
				}
			}
		}
	}

	private void open(Intent intent, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		boolean ours = intent.getComponent() != null && intent.getComponent().getPackageName().equals(PACKAGE);
		if (!ours) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			ours = ri != null && ri.activityInfo != null && PACKAGE.equals(ri.activityInfo.packageName);
			if (ours) intent.setClassName(PACKAGE, ri.activityInfo.name);
		}
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (ours && top != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && intent.getComponent().equals(top.get().getComponentName())) {
			// The top screen is that activity: it takes the intent instead of a new copy.
			if (!away) top.pause();
			top.newIntent(intent);
			if (away) top.restart();
			top.resume();
			away = false;
			show();
			return;
		}
		if (ours) {
			push(intent, requestCode);
			return;
		}
		outside.add(intent);
		if (print) System.out.println("-> intent to an outside app: " + intent + (intent.getData() != null ? " data " + intent.getDataString() : "") + (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
		Activity requester = top();
		if (requestCode >= 0 && outsideApp != null && requester != null) {
			Intent result = outsideApp.answer(requester, intent, requestCode);
			shadowOf(requester).receiveResult(intent, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
		}
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (prev != null && !prev.get().isFinishing() && !away) prev.pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			requestCodes.add(requestCode);
			c.setup();
			sim(c.get());
			if (prev != null && !prev.get().isFinishing() && !away) prev.stop();
			away = false;
			shadowOf(Looper.getMainLooper()).idle();
			show();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Creates the started service and gives it its start, as the system does (its own threads run on their own). */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void pop(int k) {
		ActivityController<? extends Activity> c = stack.remove(k);
		int requestCode = requestCodes.remove(k);
		boolean wasTop = k == stack.size();
		Activity gone = c.get();
		c.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				shadowOf(under.get()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
			}
			under.restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			show();
		}
	}

	/** Gives the device a network operator from now on (each screen has its own TelephonyManager). */
	public void operator(String mccMnc) {
		operator = mccMnc;
		for (ActivityController<? extends Activity> c : stack) sim(c.get());
	}

	private void sim(Activity a) {
		if (operator != null) shadowOf((TelephonyManager) a.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
	}

	// ---- input, as a person gives it ----

	public int id(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", PACKAGE);
		if (id == 0) throw new IllegalArgumentException("no id named " + idName);
		return id;
	}

	/** The first shown view with that id name: in the showing dialog first, then on the top screen. */
	public View find(String idName) {
		int id = id(idName);
		for (View root : roots()) {
			View v = findShown(root, id);
			if (v != null) return v;
		}
		throw new IllegalStateException("no view " + idName + " on screen");
	}

	private static View findShown(View v, int id) {
		if (v.getId() == id && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = findShown(g.getChildAt(i), id);
				if (r != null) return r;
			}
		}
		return null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		Dialog d = dialog();
		if (d != null) roots.add(d.getWindow().getDecorView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** The dialog showing over the top screen, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		android.content.Context c = d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
		return c == top() ? d : null;
	}

	public void tap(String idName) {
		View v = find(idName);
		if (!v.performClick()) v.callOnClick();
		settle(400);
		show();
	}

	/** Taps the first shown view whose text is the given one (a button of a dialog or a screen). */
	public void tapText(String text) {
		for (View root : roots()) {
			View v = findText(root, text);
			if (v != null) {
				// A list row (of a dialog's list too) answers through its list, unless the text is a
				// button of its own (such as a list's footer button).
				View row = v;
				while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
				if (!v.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int n = list.getPositionForView(row);
					list.performItemClick(row, n, list.getItemIdAtPosition(n));
				} else v.performClick();
				settle(400);
				show();
				return;
			}
		}
		throw new IllegalStateException("no \"" + text + "\" on screen");
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = findText(g.getChildAt(i), text);
				if (r != null) return r;
			}
		}
		return null;
	}

	/** Taps row n of the list with that id name. */
	public void item(String idName, int n) {
		AdapterView<?> list = (AdapterView<?>) find(idName);
		View row = list.getAdapter().getView(n, null, list);
		list.performItemClick(row, n, list.getAdapter().getItemId(n));
		settle(400);
		show();
	}

	public void type(String idName, String text) {
		TextView v = (TextView) find(idName);
		v.requestFocus();
		v.setText(text);
		settle(200);
	}

	/** Taps the button of tab n in the tab bar. */
	public void tab(int n) {
		LinearLayout bar = (LinearLayout) top().findViewById(id("TabBar"));
		View slot = bar.getChildAt(n);
		slot.findViewById(id("TabButtonImage")).performClick();
		settle(800);
		show();
	}

	/** Taps the button of the tab with that title. */
	public void tab(String title) {
		tab(tabIndex(title));
	}

	/** The position in the tab bar of the tab with that title. */
	public int tabIndex(String title) {
		LinearLayout bar = (LinearLayout) top().findViewById(id("TabBar"));
		for (int n = 0; n < bar.getChildCount(); n++) {
			TextView t = (TextView) bar.getChildAt(n).findViewById(id("TabButtonText"));
			if (t != null && title.equals(t.getText().toString())) return n;
		}
		throw new IllegalStateException("no tab " + title);
	}

	/**
	 * Shows the camera a QR code of the text: writes its picture to target/start/qr.png, names it to
	 * the camera stand-in (system property camera.image) and, as the host does once a surface
	 * exists, delivers surfaceCreated to the holders of the shown SurfaceViews.
	 */
	public void qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File f = new File("target/start/qr.png");
		f.getParentFile().mkdirs();
		ImageIO.write(image, "png", f);
		System.setProperty("camera.image", f.getAbsolutePath());
		for (View root : roots()) surfaceCreated(root);
		settle(1000);
		show();
	}

	private static void surfaceCreated(View v) {
		if (v instanceof SurfaceView && v.isShown()) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			for (android.view.SurfaceHolder.Callback c : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) c.surfaceCreated(holder);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) surfaceCreated(g.getChildAt(i));
		}
	}

	/** Drags a finger over the top screen from (x1, y1) to (x2, y2), in its window's pixels. */
	public void drag(float x1, float y1, float x2, float y2) {
		stroke(top().getWindow().getDecorView()::dispatchTouchEvent, x1, y1, x2, y2);
		settle(400);
		show();
	}

	private static void stroke(Consumer<MotionEvent> to, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		to.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) to.accept(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		to.accept(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/**
	 * Flings a finger sideways over the middle of the top screen, to the left (the next photo) or
	 * to the right. A shown place page takes it in its own gesture detector: its first page's
	 * WebView, 0x0 under the host, refuses the touch that the device would hand on.
	 */
	public void swipe(boolean left) {
		View decor = top().getWindow().getDecorView();
		WebAndImagesView page = null;
		for (View root : roots()) if (page == null) page = findKind(root, WebAndImagesView.class);
		float w = decor.getWidth(), y = decor.getHeight() / 2f;
		stroke(page != null ? page.gestureDetector::onTouchEvent : decor::dispatchTouchEvent, left ? w * 0.8f : w * 0.2f, y, left ? w * 0.2f : w * 0.8f, y);
		settle(800);
		show();
	}

	/**
	 * Pinches with two fingers on the top screen around (x, y), in its window's pixels: they go
	 * down side by side at a distance of from pixels and end at a distance of to.
	 */
	public void pinch(float x, float y, float from, float to) {
		View decor = top().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, x, y, from));
		decor.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, from));
		for (int i = 1; i <= 10; i++) decor.dispatchTouchEvent(fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, x, y, from + (to - from) * i / 10));
		decor.dispatchTouchEvent(fingers(t, t + 230, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, to));
		decor.dispatchTouchEvent(fingers(t, t + 240, MotionEvent.ACTION_UP, 1, x, y, to));
		settle(400);
		show();
	}

	private static MotionEvent fingers(long down, long t, int action, int n, float x, float y, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Opens the top screen's options menu and chooses the item with that title, as the host does. */
	public void menu(String title) {
		Activity a = top();
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		MenuItem item = m.findMenuItem(title);
		if (item == null) throw new IllegalStateException("no menu item " + title);
		a.onOptionsItemSelected(item);
		settle(400);
		show();
	}

	/** The shown WebView of the top screen. */
	public WebView webView() {
		for (View root : roots()) {
			WebView w = findKind(root, WebView.class);
			if (w != null) return w;
		}
		throw new IllegalStateException("no web view on screen");
	}

	private static <T extends View> T findKind(View v, Class<T> kind) {
		if (kind.isInstance(v) && v.isShown()) return kind.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T r = findKind(g.getChildAt(i), kind);
				if (r != null) return r;
			}
		}
		return null;
	}

	/**
	 * Follows a link in the shown web page as a WebView does: asks its client first, and loads the
	 * page itself (telling the client when it has finished) unless the client took the link. A link
	 * of a page given as data must stand in it, and a relative one goes from the page's base URL.
	 */
	public void link(String href) {
		WebView w = webView();
		android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(w).getLastLoadDataWithBaseURL();
		String url = href;
		if (page != null && shadowOf(w).getLastLoadedUrl() == null) {
			if (!(page.data.contains("href=\"" + href + "\"") || page.data.contains("href='" + href + "'"))) throw new IllegalStateException("no link " + href + " in the page");
			if (!href.matches("[a-z]+:.*")) url = page.baseUrl + href;
		}
		if (client == null || !client.shouldOverrideUrlLoading(w, url)) {
			if (w.copyBackForwardList().getSize() == 0 && shadowOf(w).getLastLoadedUrl() != null) shadowOf(w).pushEntryToHistory(shadowOf(w).getLastLoadedUrl());
			w.loadUrl(url);
			shadowOf(w).pushEntryToHistory(url);
			if (client != null) client.onPageFinished(w, url);
		}
		settle(400);
		show();
	}

	/** The shown web page fails to load, as a WebView reports it when the host can't be reached. */
	public void webError() {
		WebView w = webView();
		shadowOf(w).getWebViewClient().onReceivedError(w, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", shadowOf(w).getLastLoadedUrl());
		settle(400);
		show();
	}

	/** Leaves the program as the home button does: the top screen is paused and stopped. */
	public void home() {
		stack.get(stack.size() - 1).pause().stop();
		away = true;
		settle(400);
	}

	/**
	 * Delivers a push message to the program, as the push service does; the extras are given as
	 * key=value pairs joined by '&' (e.g. message=Hello, or message_type=deleted_messages&total_deleted=2).
	 */
	public void push(String extras) {
		Bundle b = new Bundle();
		for (String kv : extras.split("&")) {
			String[] p = kv.split("=", 2);
			b.putString(p[0], p.length > 1 ? p[1] : "");
		}
		GCMRegistrar.deliverMessage(RuntimeEnvironment.getApplication(), b);
		settle(800);
		if (!away) show();
	}

	/** The latest notification the program posted, or null. */
	public Notification notification() {
		List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Taps the latest notification: its intent is sent. */
	public void tapNotification() throws PendingIntent.CanceledException {
		notification().contentIntent.send();
		settle(800);
	}

	private void printNotifications() {
		Notification n = notification();
		if (!print || n == null || !shownNotifications.add(n)) return;
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		System.out.println("-> notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ " (icon " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(n.icon) + ", opens " + opens.getComponent().getShortClassName() + ")");
	}

	public void back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			// The views of these screens take no back key: the window hands it to the activity.
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			if (top().onKeyDown(KeyEvent.KEYCODE_BACK, down) && down.isTracking()) top().onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		}
		settle(800);
		show();
	}

	// ---- the device ----

	/** The device measures its position (GPS) at that place. */
	public void fix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shadowOf(lm).simulateLocation(l);
		settle(400);
		show();
	}

	/** Turns the device to that angle (0 upright, 90 or 270 sideways), as its accelerometer tells it. */
	public void turn(int angle) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		double r = Math.toRadians(angle);
		float[] g = { (float) (-9.81 * Math.sin(r)), (float) (9.81 * Math.cos(r)), 0f };
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), g).build());
		settle(400);
		show();
	}

	/** Switches the device's network off, or on again. */
	public void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) savedNetwork = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? savedNetwork : null);
	}

	private android.net.NetworkInfo savedNetwork;

	/** Connects the device to a wifi network, or leaves it without one (on the mobile network only). */
	public void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The time of the next scheduled alarm comes: the system sends its intent. */
	public void alarm() {
		ShadowAlarmManager am = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		am.fireAlarm(am.peekNextScheduledAlarm());
		settle(800);
		show();
	}

	// ---- what the screen shows ----

	/** The visible texts of the top screen and of a showing dialog, a line each. */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) texts(roots.get(i), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		} else if (v instanceof WebView) {
			// The page the WebView shows now (after a back, the earlier one).
			String url = shadowOf((WebView) v).getLastLoadedUrl() != null ? ((WebView) v).getUrl() : null;
			if (url != null) sb.append("[web page ").append(url).append("]\n");
			String data = shadowOf((WebView) v).getLastLoadData() != null ? shadowOf((WebView) v).getLastLoadData().data : null;
			if (data == null && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) data = shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
			if (data != null) sb.append("[web text] ").append(android.text.Html.fromHtml(data).toString().trim().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}

	/** Prints the top screen's texts and writes its picture to target/start/NN-Name.png. */
	public void show() {
		if (!print || top() == null) return;
		screen++;
		String name = String.format("%02d-%s", screen, top().getClass().getSimpleName());
		System.out.println("== screen " + name + " ==");
		System.out.print(screenText());
		File png = png(name);
		if (png != null) System.out.println("(picture: " + png.getPath() + ")");
	}

	public File png(String name) {
		try {
			File dir = new File("target/start");
			dir.mkdirs();
			View decor = top().getWindow().getDecorView();
			int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(Color.WHITE);
			decor.draw(c);
			Dialog d = dialog();
			if (d != null) {
				View dv = d.getWindow().getDecorView();
				c.drawColor(0x80000000);
				c.save();
				c.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
				dv.draw(c);
				c.restore();
			}
			File f = new File(dir, name + ".png");
			try (FileOutputStream os = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			return f;
		} catch (Exception e) {
			System.out.println("(no picture: " + e + ")");
			return null;
		}
	}
}
