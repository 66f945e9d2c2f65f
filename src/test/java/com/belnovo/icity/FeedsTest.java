package com.belnovo.icity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.start.Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RSS, Races, Tracking and Weathers tabs against the stand-in backend, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	Driver d;

	@Before
	public void start() throws Exception {
		Backend.start();
		d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
	}

	@After
	public void stop() {
		Backend.stop();
	}

	boolean shows(String text) {
		return d.settleUntil(() -> d.screenText().contains(text), 10000);
	}

	@Test
	public void rssListsItemsOpensDescriptionWithLinkAndFirstItemOnly() {
		d.tab("Hírfolyam");
		assertTrue(shows("Új kerékpársáv a Múzeum körúton"));
		String text = d.screenText();
		assertTrue(text.indexOf("Adventi vásár") < text.indexOf("Téli útüzemeltetés"));
		ImageView thumb = (ImageView) ((ListView) d.find("List")).getChildAt(0).findViewById(d.id("Thumbnail"));
		assertTrue(d.settleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable, 5000));

		d.item("List", 0);
		assertTrue(d.screenText().contains("[web text] A vásár november 22-től december 31-ig, naponta 10 és 22 óra között várja a látogatókat.    Tovább a teljes cikkhez"));

		d.tab("Legfrissebb");
		assertTrue(shows("[web text] A vásár november 22-től"));
		assertTrue(d.screenText().contains("Tovább a teljes cikkhez"));
		assertFalse(d.screenText().contains("Téli útüzemeltetés"));
	}

	@Test
	public void latestOfAFeedWithoutItemsShowsAnEmptyPage() throws Exception {
		File items = new File(Backend.DATA, "rss/items.json");
		byte[] original = Files.readAllBytes(items.toPath());
		try {
			Files.write(items.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
			d.tab("Legfrissebb");
			assertTrue(shows("[web text]"));
			assertFalse(d.screenText().contains("Tovább a teljes cikkhez"));
		} finally {
			Files.write(items.toPath(), original);
		}
	}

	@Test
	public void rssWithoutNetworkShowsNoNetworkText() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		d.tab("Hírfolyam");
		assertTrue(d.screenText().contains("Nem sikerült kapcsolódni a szerverhez."));
		assertTrue(d.find("NoNetwork").isShown());
	}

	@Test
	public void racesCommentaryPagesRefreshesOnNewItemsAndOpensPlaces() throws Exception {
		File commentary = new File(Backend.DATA, "races/1.txt");
		byte[] original = Files.readAllBytes(commentary.toPath());
		try {
			d.tab("Versenyek");
			assertTrue(shows("Szilveszteri futás"));
			assertTrue(d.screenText().contains("Budapest Maraton\n42,195 km a Duna két partján\n2024.10.13. 09:00 – 2024.10.13. 15:00"));

			d.item("List", 0);
			assertTrue(shows("CÉL\nCélba ért a győztes"));
			ListView list = (ListView) d.find("List");
			// each page comes when the list's end shows
			list.setSelection(5);
			assertTrue(d.settleUntil(() -> list.getAdapter().getCount() == 11, 5000));
			list.setSelection(10);
			assertTrue(d.settleUntil(() -> list.getAdapter().getCount() == 13, 5000));

			Files.write(commentary.toPath(), "2024-10-13 12:30:00||Eredményhirdetés|Átadták az érmeket.\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			d.tap("RightButton");
			assertTrue(shows("EREDMÉNYHIRDETÉS"));
			Files.write(commentary.toPath(), "2024-10-13 13:00:00||Zárás|A célterület bezár.\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
			assertTrue(shows("ZÁRÁS"));

			// the item's link is place 101, which the places tab of its category shows
			d.item("List", 2);
			assertEquals("Kormányablak – Belváros", PlacesTest.title(d));
		} finally {
			Files.write(commentary.toPath(), original);
		}
	}

	@Test
	public void raceListRefreshesAfterComingBackFromARace() throws Exception {
		File races = new File(Backend.DATA, "races/races.json");
		byte[] original = Files.readAllBytes(races.toPath());
		try {
			d.tab("Versenyek");
			assertTrue(shows("Szilveszteri futás"));
			d.item("List", 0);
			assertTrue(shows("CÉL\nCélba ért a győztes"));
			d.back();
			Files.write(races.toPath(), new String(original, StandardCharsets.UTF_8).replaceFirst("\\[", "[\n {\"id\": 3, \"title\": \"Éjszakai futás\", \"subtitle\": \"10 km\", \"thumbnail\": \"/media/races/race_maraton.png\", \"startdate\": \"2025-06-21 21:00:00\", \"enddate\": \"2025-06-21 23:00:00\"},").getBytes(StandardCharsets.UTF_8));
			d.tap("RightButton");
			assertTrue(shows("Éjszakai futás"));
		} finally {
			Files.write(races.toPath(), original);
		}
	}

	@Test
	public void raceWithoutLinkOpensAndRefreshesWithoutCrash() {
		d.tab("Versenyek");
		assertTrue(shows("Szilveszteri futás"));
		d.item("List", 1);
		d.tap("RightButton");
		d.settle(1000);
		assertEquals("Szilveszteri futás", ((TextView) d.find("Title")).getText().toString());
		assertEquals(1, ((ListView) d.find("List")).getAdapter().getCount());
	}

	@Test
	public void trackingShowsEventsUnderEachConsignmentAndNoHitText() {
		d.tab("Nyomkövetés");
		d.type("etConsignment", "XX000000000HU");
		d.tap("tracking_search");
		assertTrue(shows("Nincs találat"));
		d.tapText("OK");

		d.type("etConsignment", "RL123456789HU, CX987654321HU");
		d.tap("tracking_search");
		assertTrue(shows("NYOMKÖVETÉS\nRL123456789HU\n09:12\nBudapest 62 posta\nFelvétel\n18:40\nBudapesti Logisztikai Központ\nFeldolgozás\n"));
		ListView list = (ListView) d.find("zipList");
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("CX987654321HU", ((TextView) row.findViewById(d.id("consignment_text"))).getText().toString());
		assertEquals("Szeged 1 posta", ((TextView) row.findViewById(d.id("title"))).getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(d.id("consignment_layout")).getVisibility());
	}

	@Test
	public void weathersShowsNearestCityForecastPicksCityAndRefreshes() {
		d.tab("Időjárás");
		assertTrue(shows("Frissítve:"));
		assertEquals("Budapest", ((TextView) d.find("head_item_location")).getText().toString());
		LinearLayout days = (LinearLayout) d.find("whead_list_items");
		assertTrue(d.settleUntil(() -> days.getChildCount() == 4, 5000));
		assertEquals("8°", ((TextView) days.getChildAt(0).findViewById(d.id("list_item_temp_max"))).getText().toString());
		assertEquals("2°", ((TextView) days.getChildAt(0).findViewById(d.id("list_item_temp_min"))).getText().toString());
		for (int i = 0; i < 4; i++)
			assertTrue(((ImageView) days.getChildAt(i).findViewById(d.id("list_item_pic"))).getDrawable() != null);

		d.tap("RightButton");
		d.tapText("Debrecen");
		assertTrue(shows("Debrecen\n"));
		assertEquals("4°", ((TextView) days.getChildAt(0).findViewById(d.id("list_item_temp_max"))).getText().toString());

		View before = days.getChildAt(0);
		d.tap("LeftButton");
		assertTrue(d.settleUntil(() -> days.getChildCount() == 4 && days.getChildAt(0) != before, 5000));
		assertEquals("Debrecen", ((TextView) d.find("head_item_location")).getText().toString());
	}

	@Test
	public void weathersFixNearAnotherCitySwitchesToIt() {
		d.tab("Időjárás");
		assertTrue(shows("Frissítve:"));
		assertEquals("Budapest", ((TextView) d.find("head_item_location")).getText().toString());
		d.fix(46.07, 18.23);
		assertTrue(d.settleUntil(() -> ((TextView) d.find("head_item_location")).getText().toString().equals("Szeged"), 5000));
	}
}
