package com.belnovo.icity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.icity.application.data.SyncProperty;
import com.belnovo.icity.application.gui.LandscapeContentActivity;
import com.belnovo.icity.application.gui.LandscapeGalleryActivity;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.icity.start.Driver;
import com.belnovo.kekkh.R;
import com.peldevo.library.VTabActivity;
import com.zalmerel.AppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stub.backend.Backend;
import stub.backend.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places: categories, place lists, the place page and its actions, search, bookmarks, the single-place tab. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	Driver d;
	/** Messages that went out to the other modules, in order. */
	final List<String> sent = new ArrayList<String>();

	@Before
	public void launch() {
		d = start(sent);
	}

	@After
	public void close() {
		d.finish();
		Backend.stop();
	}

	/** Starts the program as a new process does, with a listener first in line for the messages that go out. */
	static Driver start(final List<String> sent) {
		Driver.newProcess();
		MessageCenter.getInstance().subscribe(new MessageCenterDelegate() {
			public Object infoRequired(String request, Object param) { return null; }
			public boolean messageReceived(String message, Object param) {
				sent.add(message + (param instanceof Place ? " " + ((Place) param).id : param instanceof Long ? " " + param : ""));
				return false;
			}
		});
		Driver d = new Driver();
		d.print = false;
		d.start();
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		return d;
	}

	static String title(Driver d) {
		return ((VTabActivity) d.top()).getCurrentTab().title.getText().toString();
	}

	static Intent lastOutside(Driver d) {
		return d.outside.get(d.outside.size() - 1);
	}

	private void openPlace203() {
		d.tab("Helyek");
		d.item("List", 0);
		d.item("List", 0);
		assertEquals("Városi Képtár", title(d));
	}

	@Test
	public void categoryListShowsUnclaimedCategoriesAndIsRebuiltOnSync() throws Exception {
		d.tab("Helyek");
		String s = d.screenText();
		assertTrue(s, s.contains("Múzeumok\nKiállítások, gyűjtemények\nÉttermek"));
		// 1 is claimed by "Places offices" (its CATEGORIES), 4..7 and 9 by PlacesCategory tabs, 8 is INDEPENDENT_CATEGORY
		assertFalse(s, s.contains("Kormányablakok") || s.contains("Városnéző") || s.contains("Gyógy"));
		ListView list = (ListView) d.find("List");
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.Icon);
		assertEquals(R.drawable.green, shadowOf(icon.getDrawable()).getCreatedFromResId());
		d.tab("Ügyintézés");
		assertTrue(d.screenText().contains("Ügyintézés\nÜgyfélszolgálatok\nKormányablakok és irodák\n"));

		new PlaceCategory(new JSONObject("{\"id\":10,\"title\":\"Piacok\",\"subtitle\":\"Vásárcsarnokok\",\"order\":9,\"color\":\"orange\"}")).saveToDBTable();
		d.tab("Helyek");
		MessageCenter.getInstance().sendMessage("SPPU", null, true);
		d.settle(400);
		DatabaseHelper.getInstance().db.execSQL("DELETE FROM PlaceCategories WHERE id=10");
		assertTrue(d.screenText().contains("Éttermek\nEbéd és vacsora\nPiacok\nVásárcsarnokok"));
	}

	@Test
	public void placesOfACategoryInReverseOrderOrByDistanceAndInEachCellFormat() throws Exception {
		Backend.start();
		d.tab("Helyek");
		d.item("List", 0);
		assertEquals("Múzeumok", title(d));
		String s = d.screenText();
		assertTrue(s, s.contains("Városi Képtár\nFő utca 1. · 3 fotó\nSzépművészeti Múzeum\nDózsa György út 41. · 1 fotó\nNemzeti Múzeum"));
		assertTrue(d.settleUntil(() -> AppManager.readFromFileCache("203.png") != null, 5000));
		d.fix(47.5150, 19.0770);
		d.back();
		d.item("List", 0);
		s = d.screenText();
		assertTrue(s, s.contains("Szépművészeti Múzeum\n89 m\nNemzeti Múzeum\n2.89 km\nVárosi Képtár\n3.29 km"));

		d.tab("Szobrok");
		GridView gallery = (GridView) d.find("List");
		assertEquals(2, gallery.getNumColumns());
		assertNotNull(gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.Thumbnail));
		assertTrue(d.screenText().contains("Szent István szobra\nKossuth-szobor"));
		d.tab("Videók");
		GridView videos = (GridView) d.find("List");
		assertEquals(1, videos.getNumColumns());
		assertNotNull(videos.getAdapter().getView(0, null, videos).findViewById(R.id.Live));
		d.tab("Kapszulák");
		d.tapText("OK");
		ListView capsules = (ListView) d.find("List");
		int first = capsules.getAdapter().getView(0, null, capsules).findViewById(R.id.Thumbnail).getLayoutParams().height;
		int second = capsules.getAdapter().getView(1, null, capsules).findViewById(R.id.Thumbnail).getLayoutParams().height;
		assertTrue(first + " " + second, first > 2 * second);
	}

	@Test
	public void placesSortedByDistanceStaySortedOnSync() {
		d.tab("Helyek");
		d.item("List", 0);
		d.fix(47.5150, 19.0770);
		d.back();
		d.item("List", 0);
		MessageCenter.getInstance().sendMessage("SPPU", null, true);
		d.settle(400);
		String s = d.screenText();
		assertTrue(s, s.contains("Szépművészeti Múzeum\n89 m\nNemzeti Múzeum\n2.89 km\nVárosi Képtár\n3.29 km"));
	}

	@Test
	public void placePageFillsItsTextShowsPhotosAndTurnsSideways() throws Exception {
		Backend.start();
		openPlace203();
		assertEquals("Menü", ((VTabActivity) d.top()).getCurrentTab().rightButton.getText().toString());
		String s = d.screenText();
		assertTrue(s, s.contains("0 látogató jelölte kedvencnek. Kedvencekhez"));
		assertTrue(s, s.contains("Tárlatvezetés: Meghallgatom"));
		// the text between the IPAD markers is cut out, markers and all
		assertFalse(s, s.contains("Tableten"));
		assertTrue(Place.findPlaceWithId(203).text.endsWith("<p><img src=\"http://127.0.0.1:8765/media/img/office.png\"/></p>"));
		assertTrue(d.settleUntil(() -> AppManager.readFromFileCache("place_203.1.jpg") != null, 5000));

		d.turn(90);
		assertTrue(d.top() instanceof LandscapeContentActivity);
		assertTrue(d.screenText().contains("Városi Képtár\nFő utca 1."));
		d.tap("landscape_increase");
		d.turn(0);
		assertTrue(d.top() instanceof Main);

		// photo 3 is on the flipper's slot 0, where the text was
		d.swipe(true);
		d.swipe(true);
		d.swipe(true);
		d.turn(270);
		assertTrue(d.top() instanceof LandscapeGalleryActivity);
		assertEquals(3, d.top().getIntent().getIntExtra("index", 0));
		d.turn(0);
		assertTrue(d.top() instanceof Main);
	}

	@Test
	public void placeActionsFromLinksAndMenu() {
		openPlace203();
		d.link("map");
		// the map tab took the place; back to its page
		d.tab("Helyek");
		d.link("showevents");
		assertTrue(sent.toString(), sent.contains("SHOW_PLACE_ON_MAP 203") && sent.contains("SHOW_EVENTS_OF_PLACE 203"));
		// the programs tab took the place; back to its page
		d.tab("Helyek");
		d.link("route");
		assertEquals("http://maps.google.com/maps?daddr=47.500500,19.038900&saddr=&view=map", lastOutside(d).getDataString());
		d.link("addcontact?name=V%C3%A1rosi%20K%C3%A9pt%C3%A1r&phone=06-1-234-5678&city=Budapest");
		assertEquals(Intent.ACTION_INSERT, lastOutside(d).getAction());
		assertEquals("Városi Képtár", lastOutside(d).getStringExtra("name"));
		d.link("http://127.0.0.1:8765/web/index.html");
		assertEquals("http://127.0.0.1:8765/web/index.html", lastOutside(d).getDataString());
		d.link("sound:http://127.0.0.1:8765/media/sound/203.wav");
		assertTrue(d.screenText().contains("Tárlatvezetés: Leállítom"));
		d.link("sound:http://127.0.0.1:8765/media/sound/203.wav");
		assertTrue(d.screenText().contains("Tárlatvezetés: Meghallgatom"));

		d.tap("RightButton");
		assertTrue(d.screenText().contains("Útvonal\nKedvenc\nNévjegy\nHang\nHívás\nFacebook"));
		d.tap("MenuButton4Image");
		assertEquals(Intent.ACTION_CALL, lastOutside(d).getAction());
		assertEquals("tel:06-1-234-5678", lastOutside(d).getDataString());
		d.tap("RightButton");
		d.tap("MenuButton5Image");
		assertEquals("https://www.facebook.com/varosikepter", lastOutside(d).getDataString());

		d.link("goto_202");
		assertEquals("Szépművészeti Múzeum", title(d));
	}

	@Test
	public void placePageOpensWithAPictureLinkWithoutItsClosingQuote() {
		Place.findPlaceWithId(203).text = "<p>Alaprajz: \"http://127.0.0.1:8765/media/img/plan.png</p>";
		openPlace203();
		String s = d.screenText();
		assertTrue(s, s.contains("Alaprajz:"));
	}

	@Test
	public void searchFoldsAccentsWithinTheOpenCategoryAndSaysWhenNothingMatches() {
		d.tab("Keresés");
		d.type("SearchEdit", "muzeum");
		String s = d.screenText();
		assertTrue(s, s.contains("Nemzeti Múzeum") && s.contains("Szépművészeti Múzeum") && !s.contains("Városi Képtár"));
		d.type("SearchEdit", "xyz");
		assertTrue(d.screenText().contains("Nincs találat"));

		d.tab("Helyek");
		d.tap("RightButton");
		d.type("SearchEdit", "BISZTRO");
		assertTrue(d.screenText().contains("Duna Bisztró\nBelgrád rakpart 5."));
		// the list button leaves the search for the categories, and the search comes back
		d.tap("RightButton");
		assertTrue(d.screenText().contains("Múzeumok"));
		d.tap("RightButton");
		d.type("SearchEdit", "BISZTRO");
		d.item("List", 0);
		assertEquals("Duna Bisztró", title(d));

		d.tab("Szobrok");
		d.tap("RightButton");
		d.type("SearchEdit", "sz");
		s = d.screenText();
		assertTrue(s, s.contains("Szent István szobra") && s.contains("Kossuth-szobor") && !s.contains("Szépművészeti"));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return sc.useDelimiter("\\A").next();
		}
	}

	@Test
	public void bookmarksArePrivateAndSharedThroughTheBackendAndOpenThePlace() throws Exception {
		d.finish();
		Backend.start();
		d = start(sent);
		d.tab("Kedvencek");
		assertTrue(d.screenText().contains("Szépművészeti Múzeum"));
		openPlace203();
		d.link("bookmark");
		assertTrue(d.screenText().contains("kedvencnek. Törlés a kedvencekből"));
		assertEquals("203", PreferenceManager.getDefaultSharedPreferences(d.top()).getString("bookmarks", ""));
		assertTrue(d.settleUntil(() -> { try { return get("http://127.0.0.1:8765/bookmark/list/kekkh").contains("<x code=\"203\"/>"); } catch (Exception e) { return false; } }, 5000));
		d.tab("Kedvencek");
		d.tapText("Saját");
		assertTrue(d.screenText().contains("Saját\nKözös\nVárosi Képtár"));
		d.item("List", 0);
		assertEquals("Városi Képtár", title(d));
		d.link("removebookmark");
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(d.top()).getString("bookmarks", ""));
	}

	@Test
	public void singlePlaceTabWaitsForItsPlaceAndShowsItOnceASyncBringsIt() throws Exception {
		try {
			Sync.write("5 places {\"id\":203,\"method\":\"d\"}");
			d.finish();
			Backend.start();
			d = start(sent);
			assertTrue(d.settleUntil(() -> new SyncProperty("version").longValue == 5, 10000));
			d.finish();
			d = start(sent);
			d.tab("Képtár");
			Sync.write("6 places {\"id\":203,\"method\":\"i\",\"title\":\"Városi Képtár\",\"category_id\":2,\"count\":0,\"thumbnail\":\"\",\"text\":\"<p>Kortárs festészet</p>\"}");
			d.menu("Frissítés");
			assertTrue(d.settleUntil(() -> d.screenText().contains("Kortárs festészet"), 10000));
		} finally {
			Sync.restore();
		}
	}

	@Test
	public void sharedBookmarksSayWhenThereIsNoNetwork() {
		d.network(false);
		d.tab("Kedvencek");
		d.tapText("Saját");
		assertFalse(d.screenText().contains("internetkapcsolat"));
		d.tapText("Közös");
		assertTrue(d.screenText().contains("A megosztott kedvencekhez internetkapcsolat szükséges."));
	}

	@Test
	public void singlePlaceTabShowsItsPlaceAndRefreshesOnSync() {
		d.tab("Képtár");
		assertTrue(d.screenText().contains("Kortárs magyar festészet"));
		Place p = Place.findPlaceWithId(203);
		String text = p.text;
		DatabaseHelper.getInstance().db.execSQL("UPDATE Places SET text=? WHERE id=203", new Object[] { "<p>Új kiállítás nyílt.</p>" });
		Place.init(DatabaseHelper.getInstance().db);
		MessageCenter.getInstance().sendMessage("SPPU", null, true);
		d.settle(400);
		DatabaseHelper.getInstance().db.execSQL("UPDATE Places SET text=? WHERE id=203", new Object[] { text });
		Place.init(DatabaseHelper.getInstance().db);
		assertTrue(d.screenText().contains("Új kiállítás nyílt."));
	}
}
