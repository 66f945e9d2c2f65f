package com.belnovo.icity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.icity.application.data.SyncProperty;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.start.Driver;
import com.belnovo.kekkh.R;
import com.peldevo.library.VTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stub.backend.Backend;
import stub.backend.Booking;
import stub.backend.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Time reservation (the "Időpontfoglalás" tab): a case's nearest offices, their week of times from
 * the stand-in booking server, booking with its captcha. The server hands out the codes of
 * stubs/backend/data/booking/captchas.txt in order: K7MXP with the first week, then R4TWA.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
	Driver d;

	@Before
	public void launch() throws Exception {
		freshInstall();
		Backend.start();
		Booking.reset();
		d = PlacesTest.start(new ArrayList<String>());
	}

	@After
	public void close() throws Exception {
		d.finish();
		Sync.restore();
		freshInstall();
		Backend.stop();
	}

	/** The host keeps the app's database and the places read from it between runs: drop them. */
	static void freshInstall() {
		DatabaseHelper db = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
		if (db != null) db.close();
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(Place.class, "placesVector", null);
	}

	/** The offices of the first case, with no position known yet (the notice about it is closed). */
	private void officesOfTheFirstCase() {
		d.tab("Időpontfoglalás");
		d.item("List", 0);
		d.item("List", 0);
		assertTrue(d.screenText().contains("Pozíció lekérdezés folyamatban"));
		d.tapText("OK");
	}

	/** Waits for the booking server's answer to show the text. */
	private void shows(String text) {
		assertTrue(d.screenText(), d.settleUntil(() -> d.screenText().contains(text), 10000));
	}

	/** The week shown above the days. */
	private String week() {
		return ((TextView) ((View) d.find("RightButton").getParent()).findViewById(R.id.Title)).getText().toString();
	}

	/** Books Monday 09:00 of the week that opens, for Kiss Anna with that captcha code. */
	private void bookMonday9(String code) {
		shows("Hétfő");
		d.item("List", 0);
		d.item("List", 2);
		d.type("UserName", "Kiss Anna");
		d.type("CaptchaEdit", code);
		d.tap("Reservation");
	}

	/** Opens the place of the tab's first category at that row, and the first item of its page's menu. */
	private void firstMenuItem(String tab, int row, String title) {
		d.tab(tab);
		d.item("List", 0);
		d.item("List", row);
		assertEquals(title, PlacesTest.title(d));
		d.tap("RightButton");
		d.tap("MenuButton0Image");
	}

	@Test
	public void withoutNetworkTheCategoryOffersTheNetworkSettings() {
		d.network(false);
		d.tab("Időpontfoglalás");
		d.item("List", 0);
		assertTrue(d.screenText().contains("Az időpontfoglaláshoz kapcsolja be az internetet"));
		d.tapText("Beállítások");
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, PlacesTest.lastOutside(d).getAction());
	}

	@Test
	public void aCaseListsItsNearestOfficesUpToTheConfiguredNumber() {
		d.tab("Időpontfoglalás");
		d.item("List", 0);
		d.fix(47.4753, 19.044);
		d.item("List", 0);
		String s = d.screenText();
		// three offices serve the case; MAX_OFFICES_SHOWNED 2 leaves out the farthest, Óbuda
		assertTrue(s, s.indexOf("Bocskai út 39.") < s.indexOf("Váci utca 12.") && !s.contains("Flórián tér"));
		d.item("List", 0);
		assertEquals("Szabad időpontok", PlacesTest.title(d));
		shows("Hétfő");
		// the Újbuda office books from Monday to Thursday
		ListView days = (ListView) d.find("List");
		assertEquals("Nincs időpont", ((TextView) days.getAdapter().getView(4, null, days).findViewById(R.id.Time)).getText().toString());
	}

	@Test
	public void anOfficeListRefreshedByANewPositionOpensTheOfficeItShows() {
		officesOfTheFirstCase();
		d.fix(47.5413, 19.0445);
		String s = d.screenText();
		assertTrue(s, s.indexOf("Flórián tér 1.") < s.indexOf("Váci utca 12.") && !s.contains("Bocskai"));
		d.item("List", 0);
		// the booking server knows no office of the Óbuda place
		shows("Ismeretlen ügyfélszolgálat.");
	}

	@Test
	public void theWeekAndItsFreeTimesComeFromTheServerAndPageForwardAndBack() {
		officesOfTheFirstCase();
		d.item("List", 0);
		shows("Hétfő");
		String first = week();
		assertFalse(d.screenText().contains("Előző hét"));
		d.tapText("Következő hét");
		assertTrue(d.settleUntil(() -> !week().equals(first), 10000));
		d.tapText("Előző hét");
		assertTrue(d.settleUntil(() -> week().equals(first), 10000));
		assertFalse(d.screenText().contains("Előző hét"));
		d.item("List", 0);
		assertTrue(d.screenText().contains("08:00 - 08:30\nNincs időpont\n08:30 - 09:00\nNincs időpont\n09:00 - 09:30\n09:30 - 10:00\n"));
	}

	@Test
	public void aBookingTakesTheTimeAndOffersTheCalendarAndTheRoute() {
		officesOfTheFirstCase();
		d.item("List", 0);
		bookMonday9("k7mxp");
		shows("Időpontját rögzítettük: Kormányablak – Belváros, ");
		d.tap("save_event");
		Intent event = PlacesTest.lastOutside(d);
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Kormányablak – Belváros, Kormányablak – Belváros", event.getStringExtra("title"));
		assertTrue(event.getStringExtra("description").endsWith(" 09:00–09:30, Kiss Anna"));
		assertEquals(30 * 60 * 1000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
		d.tap("show_route");
		assertEquals("http://maps.google.com/maps?daddr=47.492500,19.053000&saddr=&view=map", PlacesTest.lastOutside(d).getDataString());

		d.back();
		officesOfTheFirstCase();
		d.item("List", 0);
		shows("Hétfő");
		d.item("List", 0);
		assertTrue(d.screenText().contains("09:00 - 09:30\nNincs időpont\n"));
	}

	@Test
	public void aWrongCodeShowsTheServersErrorAndAFreshCaptchaThatBooks() {
		officesOfTheFirstCase();
		d.item("List", 0);
		shows("Kedd");
		d.item("List", 1);
		d.item("List", 0);
		ImageView captcha = (ImageView) d.find("Captcha");
		Bitmap first = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
		d.type("UserName", "Kiss Anna");
		d.type("CaptchaEdit", "K7MXQ");
		d.tap("Reservation");
		shows("Hiba\nHibás ellenőrző kód.");
		d.tapText("OK");
		assertEquals("", ((TextView) d.find("CaptchaEdit")).getText().toString());
		assertNotSame(first, ((BitmapDrawable) captcha.getDrawable()).getBitmap());
		d.type("CaptchaEdit", "R4TWA");
		d.tap("Reservation");
		shows("Időpontját rögzítettük");
	}

	@Test
	public void aPlacePagesReservationItemOpensTheTabFilteredToItsOfficeWhereABookingGoes() {
		firstMenuItem("Helyek", 2, "Nemzeti Múzeum");
		assertEquals("Időpontfoglalás", PlacesTest.title(d));
		assertEquals("Összes", ((VTabActivity) d.top()).getCurrentTab().rightButton.getText().toString());
		// the Újbuda case, yet the week is that of the museum's office (facebook key office-1), with no office list
		d.item("List", 0);
		d.item("List", 1);
		bookMonday9("K7MXP");
		shows("Időpontját rögzítettük: Kormányablak – Belváros, ");
	}

	@Test
	public void aPlacePagesMenuActsOnThatPlace() throws Exception {
		// an office's page with a menu, as the content may bring one
		Sync.write("5 places {\"id\":105,\"method\":\"i\",\"title\":\"Okmányiroda\",\"order\":\"0\",\"category_id\":1,\"latitude\":47.4926,\"longitude\":19.0531,"
				+ "\"count\":0,\"thumbnail\":\"\",\"facebook\":\"office-1\",\"text\":\"<!-- FUNCTION=route?caption=Útvonal--><p>Ügyfélfogadás</p>\"}");
		d.menu("Frissítés");
		assertTrue(d.settleUntil(() -> new SyncProperty("version").longValue == 5, 10000));
		firstMenuItem("Ügyintézés", 0, "Okmányiroda");
		assertEquals("http://maps.google.com/maps?daddr=47.492600,19.053100&saddr=&view=map", PlacesTest.lastOutside(d).getDataString());
	}
}
