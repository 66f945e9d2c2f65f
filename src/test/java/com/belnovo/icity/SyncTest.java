package com.belnovo.icity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.icity.application.data.SyncProperty;
import com.belnovo.icity.application.gui.WebAndImagesView;
import com.belnovo.icity.start.Driver;
import com.zalmerel.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Backend;
import stub.backend.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Content sync against the stand-in backend, export DB and the bulk download, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	Driver d;
	final List<String> messages = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		Backend.start();
	}

	@After
	public void stop() throws Exception {
		Sync.restore();
		Backend.stop();
	}

	void launch() {
		d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
	}

	static long number(String sql) {
		Cursor c = DatabaseHelper.getInstance().db.rawQuery(sql, null);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	static long version() {
		return new SyncProperty("version").longValue;
	}

	/** Records the messages that go out to every subscriber, and answers for the places module. */
	void listen() {
		MessageCenter.getInstance().subscribe(new MessageCenterDelegate() {
			public boolean messageReceived(String message, Object param) {
				messages.add(message);
				return false;
			}

			public Object infoRequired(String request, Object param) {
				return request.equals("MEDIA_ROOT") || request.equals("PLACES_PHOTOS_URL") ? new SyncProperty("media_root").strValue : null;
			}
		});
	}

	@Test
	public void firstRunLoadsTheBundledDataThenTheServersChanges() {
		launch();
		assertEquals(4, version());
		// raw/json has 3 categories and 5 places, raw/json_other 6 and 17; the server adds place 103
		assertEquals(9, number("SELECT COUNT(*) FROM PlaceCategories"));
		assertEquals(23, number("SELECT COUNT(*) FROM Places"));
		assertEquals(1, number("SELECT COUNT(*) FROM Places WHERE id=103"));
		assertEquals(1, number("SELECT COUNT(*) FROM Programs WHERE id=503"));
		assertEquals(2, number("SELECT COUNT(*) FROM ProgramCategories"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(d.top()).getLong("lastSyncTime", 0) > 0);
	}

	@Test
	public void firstRunWithTheServerStoppedOpensMainWithTheBundledData() {
		Backend.stop();
		launch();
		assertNull(d.dialog());
		assertEquals(3, version());
		assertEquals(22, number("SELECT COUNT(*) FROM Places"));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(d.top()).getLong("lastSyncTime", 0));
	}

	@Test
	public void menuSyncBringsANewAChangedAndADeletedRecord() throws Exception {
		launch();
		listen();
		Sync.write("5 places {\"id\":104,\"method\":\"i\",\"title\":\"Kormányablak – Zugló\",\"category_id\":1,\"count\":0,\"thumbnail\":\"\",\"text\":\"\"}");
		Sync.write("5 places {\"id\":102,\"method\":\"u\",\"title\":\"Kormányablak – Kelenföld\",\"category_id\":1,\"count\":0,\"thumbnail\":\"\",\"text\":\"\"}");
		Sync.write("5 events {\"id\":501,\"method\":\"d\"}");
		d.menu("Frissítés");
		assertTrue(d.settleUntil(() -> version() == 5, 10000));
		assertEquals(1, number("SELECT COUNT(*) FROM Places WHERE id=104"));
		assertEquals(1, number("SELECT COUNT(*) FROM Places WHERE id=102 AND title='Kormányablak – Kelenföld'"));
		assertEquals(0, number("SELECT COUNT(*) FROM Programs WHERE id=501"));
		assertTrue(d.settleUntil(() -> messages.contains("SPPU") && d.dialog() == null, 2000));
	}

	@Test
	public void menuSyncWithTheServerStoppedKeepsTheDataAndEndsQuietly() {
		launch();
		Backend.stop();
		d.menu("Frissítés");
		d.settle(3000);
		assertNull(d.dialog());
		assertFalse(d.top().isFinishing());
		assertEquals(4, version());
		assertEquals(23, number("SELECT COUNT(*) FROM Places"));
	}

	@Test
	public void mainTakesTheCountryFromTheServer() {
		launch();
		assertTrue(d.settleUntil(() -> "HU".equals(ConfigManager.getInstance().geoLocation), 5000));
	}

	@Test
	public void exportDbInADebugBuildCopiesTheDatabase() {
		Driver.debugBuild();
		launch();
		d.menu("export DB");
		File copy = new File(Environment.getExternalStorageDirectory(), "sqlite.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM Places", null);
		c.moveToFirst();
		assertEquals(23, c.getLong(0));
		c.close();
		db.close();
	}

	@Test
	public void downloadAllCachesEveryPictureOfPlacesAndEvents() throws Exception {
		launch();
		listen();
		d.menu("Teljes letöltés");
		assertTrue(d.settleUntil(() -> d.dialog() == null, 15000));
		String office = "http://127.0.0.1:8765/media/img/office.png";
		for (String f : new String[] { "101.png", "102.png", "103.png", "201.png", "202.png", "301.png", "501.png", "502.png", "503.png",
				"cwc_" + WebAndImagesView.md5(office) + "_office.png", "place_101.1.jpg", "place_101.2.jpg", "place_103.1.jpg", "place_202.1.jpg" }) {
			assertTrue(f, AppManager.existsInFileCache(f));
		}
	}

	@Test
	public void downloadAllGoesOnPastALinkWithoutItsClosingQuote() throws Exception {
		Sync.write("4 places {\"id\":104,\"method\":\"i\",\"title\":\"Zugló\",\"category_id\":1,\"count\":0,\"thumbnail\":\"\",\"text\":\"<p>Térkép: \\\"http://127.0.0.1:8765/media/img/zuglo.png</p>\"}");
		launch();
		listen();
		d.menu("Teljes letöltés");
		assertTrue(d.settleUntil(() -> d.dialog() == null, 15000));
		assertTrue(AppManager.existsInFileCache("503.png"));
	}

	@Test
	public void cancellingTheDownloadStopsIt() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// A place whose thumbnail doesn't come until the socket closes, queued after the other places' files.
		Sync.write("4 places {\"id\":104,\"method\":\"i\",\"title\":\"Zugló\",\"category_id\":1,\"count\":0,\"thumbnail\":\"http://127.0.0.1:"
				+ silent.getLocalPort() + "/104.png\",\"text\":\"\"}");
		launch();
		listen();
		d.menu("Teljes letöltés");
		assertTrue(d.settleUntil(() -> AppManager.existsInFileCache("101.png"), 10000));
		d.back();
		silent.close();
		d.settle(3000);
		assertNull(d.dialog());
		assertFalse(AppManager.existsInFileCache("503.png"));
	}
}
