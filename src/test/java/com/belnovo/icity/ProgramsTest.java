package com.belnovo.icity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.OrientationEventListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.SyncProperty;
import com.belnovo.icity.application.gui.LandscapeContentActivity;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.icity.modules.programs.gui.ProgramView;
import com.belnovo.icity.start.Driver;
import com.zalmerel.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import stub.backend.Backend;
import stub.backend.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Programs tab from the start: event list, filters, event page, its links and the messages it answers. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {
	static final String JAZZ = "Jazz est a bisztróban", XMAS = "Karácsonyi kiállítás", ADVENT = "Adventi koncert", NEW_YEAR = "Újévi koncert";
	Driver d;
	/** Messages that went out (name, param); answers MEDIA_ROOT as the Places module does. */
	final List<Object[]> sent = new ArrayList<Object[]>();

	@Before
	public void start() throws Exception {
		Backend.start();
		d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		Field f = MessageCenter.class.getDeclaredField("subscribers");
		f.setAccessible(true);
		((Vector<MessageCenterDelegate>) f.get(MessageCenter.getInstance())).insertElementAt(new MessageCenterDelegate() {
			public Object infoRequired(String request, Object param) {
				return request.equals("MEDIA_ROOT") ? new SyncProperty("media_root").strValue : null;
			}
			public boolean messageReceived(String message, Object param) {
				sent.add(new Object[] {message, param});
				return false;
			}
		}, 0);
		d.tab("Programok");
	}

	@After
	public void stop() throws Exception {
		Sync.restore();
		Backend.stop();
	}

	List<String> titles() {
		ListView list = (ListView) d.find("List");
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) r.add(((Program) list.getAdapter().getItem(i)).title);
		return r;
	}

	Object sentParam(String message) {
		for (Object[] m : sent) if (m[0].equals(message)) return m[1];
		return null;
	}

	/** Opens a filter dialog, picks the row with that text (null: the last) and returns the dialog's rows. */
	List<String> pick(String button, String row) {
		d.tap(button);
		ListView rows = (ListView) d.dialog().findViewById(d.id("List"));
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) r.add(rows.getAdapter().getItem(i).toString());
		rows.performItemClick(null, row == null ? r.size() - 1 : r.indexOf(row), 0);
		d.settle(400);
		return r;
	}

	String text(String id) {
		return ((TextView) d.find(id)).getText().toString();
	}

	ProgramView page() {
		return (ProgramView) ((ViewFlipper) d.find("SubFlipper")).getCurrentView();
	}

	@Test
	public void listShowsEveryEventInStartDateOrderWithThumbnails() {
		assertEquals(List.of(JAZZ, XMAS, ADVENT, NEW_YEAR), titles());
		String s = d.screenText();
		assertTrue(s, s.contains("Élő jazz minden szombaton") && s.contains("Régi karácsonyfadíszek") && s.contains("Kórusmuzsika"));
		assertTrue(d.settleUntil(() -> ((BitmapDrawable) ((ImageView) d.find("Thumbnail")).getDrawable()).getBitmap().getWidth() == 64, 5000));
	}

	@Test
	public void menuSyncRefreshesTheListWithTheEventsItBrought() throws Exception {
		Sync.write("5 events {\"id\":505,\"method\":\"i\",\"title\":\"Téli vásár\",\"description\":\"Kézműves portékák\",\"thumbnail\":\"\","
				+ "\"place_id\":201,\"category_id\":1,\"text\":\"\",\"start_date\":\"2026-11-20\"}");
		d.menu("Frissítés");
		assertTrue(d.settleUntil(() -> titles().equals(List.of(JAZZ, "Téli vásár", XMAS, ADVENT, NEW_YEAR)), 10000));
	}

	@Test
	public void filtersOfferAllAndDaysPlacesCategoriesAndCombine() {
		List<String> days = pick("DateButton", null);
		assertEquals("Összes", days.get(0));
		assertTrue(days.size() > 40);
		assertEquals(List.of(JAZZ), titles());
		assertFalse(text("DateButton").equals("Dátum"));

		List<String> places = pick("PlaceButton", "Duna Bisztró");
		assertEquals("Összes", places.get(0));
		assertEquals(Set.of("Duna Bisztró", "Nemzeti Múzeum", "Szépművészeti Múzeum"), Set.copyOf(places.subList(1, 4)));
		assertEquals(List.of(JAZZ), titles());
		assertEquals("Duna Bisztró", text("PlaceButton"));

		assertEquals(List.of("Összes", "Kiállítás", "Koncert"), pick("CategoryButton", "Kiállítás"));
		assertEquals(List.of(), titles());
		assertEquals("Kiállítás", text("CategoryButton"));

		pick("DateButton", "Összes");
		pick("CategoryButton", "Összes");
		pick("PlaceButton", "Szépművészeti Múzeum");
		assertEquals(List.of(ADVENT, NEW_YEAR), titles());
		assertEquals("Dátum", text("DateButton"));
		assertEquals("Kategória", text("CategoryButton"));
	}

	@Test
	public void eventPageShowsTextAndPhotosTurnsSidewaysAndItsMenuOpensThePlace() throws Exception {
		d.item("List", 0);
		assertTrue(d.screenText().contains("[web text] Élő jazz szombat esténként a Duna partján."));
		assertTrue(d.settleUntil(() -> AppManager.existsInFileCache("event_504.1.jpg"), 5000));

		page().myOrientationEventListener.onOrientationChanged(90);
		d.settle(200);
		assertTrue(d.top() instanceof LandscapeContentActivity);
		assertEquals(JAZZ, d.top().getIntent().getStringExtra("title1"));
		Field upright = LandscapeContentActivity.class.getDeclaredField("myOrientationListener");
		upright.setAccessible(true);
		((OrientationEventListener) upright.get(d.top())).onOrientationChanged(0);
		d.settle(400);
		assertTrue(d.top() instanceof Main);

		assertEquals("Menü", text("RightButton"));
		d.tap("RightButton");
		assertEquals("Térkép", text("MenuButton0Text"));
		d.tap("MenuButton0Image");
		assertEquals(301L, ((Place) sentParam("SHOW_PLACE")).id);
	}

	@Test
	public void linksAddTheEventToTheCalendarAndShowThePlaceOrTheMap() {
		d.item("List", 0);
		WebView page = d.webView();
		WebViewClient links = shadowOf(page).getWebViewClient();
		links.shouldOverrideUrlLoading(page, "file:///android_asset/addevent");
		d.settle(200);
		Intent add = d.outside.get(d.outside.size() - 1);
		assertEquals(Intent.ACTION_EDIT, add.getAction());
		assertEquals(JAZZ, add.getStringExtra("title"));
		assertEquals("Élő jazz minden szombaton", add.getStringExtra("description"));
		assertEquals("Duna Bisztró", add.getStringExtra("eventLocation"));
		assertEquals(new Date(2026 - 1900, 0, 3, 20, 0).getTime() / 1000, add.getLongExtra("beginTime", 0) / 1000);
		assertEquals(new Date(2030 - 1900, 11, 28, 22, 0).getTime() / 1000, add.getLongExtra("endTime", 0) / 1000);

		links.shouldOverrideUrlLoading(page, "file:///android_asset/showPlace");
		assertEquals(301L, ((Place) sentParam("SHOW_PLACE")).id);

		links.shouldOverrideUrlLoading(page, "file:///android_asset/showMap(47.4901,%2019.0513)");
		Place onMap = (Place) sentParam("SHOW_PLACE_ON_MAP");
		assertEquals(-504L, onMap.id);
		assertEquals(47.4901, onMap.latitude, 1e-9);
		assertEquals(19.0513, onMap.longitude, 1e-9);
		assertEquals(JAZZ, onMap.title);
	}

	@Test
	public void showEventsOfPlaceAndShowEventOpenTheTab() {
		d.tab("Hírek");
		MessageCenter.getInstance().sendMessage("SHOW_EVENTS_OF_PLACE", Place.findPlaceWithId(202), false);
		d.settle(400);
		assertEquals(List.of(ADVENT, NEW_YEAR), titles());
		assertEquals("Szépművészeti Múzeum", text("PlaceButton"));

		d.tab("Hírek");
		MessageCenter.getInstance().sendMessage("SHOW_EVENT", 501L, false);
		d.settle(400);
		assertEquals(501L, ((Program) page().object).id);
		assertTrue(d.screenText().contains("[web text] Díszek a 19. századból."));
	}
}
