package com.belnovo.icity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.map.control.FakeItem;
import com.belnovo.icity.modules.places.map.gui.FakeMapView;
import com.belnovo.icity.start.Driver;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The map tab: pins on the image map, the settings page, and places and events shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	Driver d;
	final List<String> sent = new ArrayList<String>();

	@Before
	public void launch() throws Exception {
		Backend.start();
		d = PlacesTest.start(sent);
	}

	@After
	public void close() {
		d.finish();
		Backend.stop();
		Place.setNonOriginal(null);
	}

	/** The shown view of that class on the top screen, or null. */
	static <T extends View> T shown(View v, Class<T> c) {
		if (!v.isShown()) return null;
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T r = shown(((ViewGroup) v).getChildAt(i), c);
				if (r != null) return r;
			}
		return null;
	}

	private FakeMapView openMap() {
		d.tab("Térkép");
		assertTrue(d.settleUntil(() -> map() != null && items() != null, 5000));
		return map();
	}

	private FakeMapView map() {
		return shown(d.top().getWindow().getDecorView(), FakeMapView.class);
	}

	private Vector<FakeItem> items() {
		return ReflectionHelpers.getField(map(), "items");
	}

	private FakeItem item(long placeId) {
		for (FakeItem i : items()) if (i.place.id == placeId) return i;
		return null;
	}

	/** Draws the screen, as the device's next frame does: the map sets itself up and draws its bubble then. */
	private void frame() {
		View v = d.top().getWindow().getDecorView();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Where the pin of the place stands, in window pixels. */
	private Rect pin(long placeId) {
		frame();
		Rect r = ReflectionHelpers.callInstanceMethod(map(), "pinRectForItem", ClassParameter.from(FakeItem.class, item(placeId)));
		int[] at = new int[2];
		map().getLocationInWindow(at);
		r.offset(at[0], at[1]);
		return r;
	}

	private void tapAt(int x, int y) {
		d.drag(x, y, x, y);
	}

	/** Taps the middle of the selected pin's bubble (after the map's 250 ms guard against double taps). */
	private void tapBubble() throws InterruptedException {
		Thread.sleep(300);
		frame();
		Rect b = ReflectionHelpers.getField(map(), "lastBubbleRect");
		int[] at = new int[2];
		map().getLocationInWindow(at);
		tapAt(at[0] + b.left + b.width() / 4, at[1] + b.centerY());
	}

	@Test
	public void pinsStandAtTheirCoordinatesPanZoomAndOpenTheirPlace() throws Exception {
		FakeMapView map = openMap();
		// the image spans longitude 19.00..19.12 and latitude 47.545..47.45; the capsules at 0,0 fall outside
		assertEquals((19.0513 - 19.00) / 0.12, item(301).xpos, 1e-9);
		assertEquals((47.545 - 47.4901) / 0.095, item(301).ypos, 1e-9);
		assertNull(item(701));

		// dragged from beside the pins and the settings button (a drag that starts on a pin selects it)
		Rect a = pin(301), b;
		d.drag(a.centerX() - 60, a.centerY() + 30, a.centerX() - 100, a.centerY());
		assertEquals(a.centerX() - 40, pin(301).centerX());
		assertEquals(a.centerY() - 30, pin(301).centerY());
		a = pin(301);
		b = pin(201);
		d.pinch(a.centerX(), a.centerY(), 60, 120);
		assertEquals(a.centerX(), pin(301).centerX(), 2);
		assertEquals(2.0 * (b.centerX() - a.centerX()), pin(201).centerX() - pin(301).centerX(), 2);

		tapAt(pin(301).centerX(), pin(301).centerY());
		assertEquals(301, map.selected.place.id);
		tapBubble();
		assertTrue(sent.toString(), sent.contains("SHOW_PLACE 301"));
		assertEquals("Duna Bisztró", PlacesTest.title(d));
	}

	@Test
	public void settingsPageTurnsCategoriesOffAndSwitchesMapTypeAndMode() {
		openMap();
		assertNotNull(item(301));
		d.tap("Settings");
		d.tap("CatButton");
		d.tapText("Éttermek");
		d.tapText("OK");
		assertFalse(d.screenText().contains("Éttermek"));
		d.back();
		assertNull(item(301));
		assertNotNull(item(201));

		d.tap("Settings");
		d.tapText("Online");
		d.tapText("Műhold");
		d.back();
		assertNull(map());
		MapView online = shown(d.top().getWindow().getDecorView(), MapView.class);
		// the online map's pins open a balloon, which opens the place
		Point p = online.getProjection().toPixels(new GeoPoint(47491000, 19062100), null);
		int[] at = new int[2];
		online.getLocationInWindow(at);
		tapAt(at[0] + p.x, at[1] + p.y);
		assertTrue(d.screenText().contains("Nemzeti Múzeum"));
		d.tap("balloon_inner_layout");
		assertTrue(sent.toString(), sent.contains("SHOW_PLACE 201"));
		d.tab("Térkép");
		d.tap("Settings");
		d.tapText("Offline");
		d.back();
		assertNotNull(map());
	}

	@Test
	public void placePageAndEventOpenTheMapCentredOnThemWithThePinSelected() throws Exception {
		d.tab("Helyek");
		d.item("List", 0);
		d.item("List", 0);
		d.link("map");
		assertTrue(d.settleUntil(() -> map() != null && map().selected != null, 5000));
		assertEquals("Térkép", PlacesTest.title(d));
		assertEquals(203, map().selected.place.id);
		int[] at = new int[2];
		map().getLocationInWindow(at);
		assertTrue(pin(203).contains(at[0] + map().getWidth() / 2, at[1] + map().getHeight() / 2));

		// an event's place (category -1) is shown alone, with the event pin; its bubble opens the event
		MessageCenter.getInstance().sendMessage("SHOW_PLACE_ON_MAP", new Place(501, 47.491, 19.0621, "Karácsonyi kiállítás", "Nemzeti Múzeum"), false);
		d.settle(400);
		assertEquals(-501, map().selected.place.id);
		assertEquals(1, items().size());
		tapBubble();
		assertTrue(sent.toString(), sent.contains("SHOW_EVENT 501"));
	}

	@Test
	public void mapNetworkErrorUntilTheImageCanBeHad() throws Exception {
		Backend.stop();
		d.tab("Térkép");
		d.settle(1500);
		assertTrue(d.screenText().contains("A térkép nem tölthető be"));
		Backend.start();
		d.tab("Helyek");
		openMap();
		assertFalse(d.screenText().contains("A térkép nem tölthető be"));
	}
}
