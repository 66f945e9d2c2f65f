package com.belnovo.icity;

import android.view.View;
import android.widget.TextView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.start.Driver;
import com.peldevo.library.fb.FbHandler;

import java.io.InputStream;
import java.net.URL;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.backend.Backend;
import stub.backend.Dolce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The capsule game tab (DolceGusto): sign-in, registration, capsule codes, slot machine, invites, help. */
@RunWith(RobolectricTestRunner.class)
public class DolceGustoTest {
	static final String GAME = "http://127.0.0.1:8765/dolce/game?token=t&fb_uid=100000000000001&type=";
	Driver d;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Dolce.reset();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** Asks the game's server as the app does (the local user's fb_uid). */
	static void game(String query) throws Exception {
		try (InputStream in = new URL(GAME + query).openStream()) {
			in.readAllBytes();
		}
	}

	/** From the launcher to the game's tab, signed in with the Facebook button. */
	void signIn() {
		d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		d.tab("Kávéjáték");
		d.tap("dolce_FbLoginButton");
		d.settleUntil(() -> shown("dolce_RegistrationButton") || shown("btGame"), 5000);
	}

	boolean shown(String id) {
		View v = d.top().findViewById(d.id(id));
		return v != null && v.isShown();
	}

	@Test
	public void signInOfANewUserOffersRegistration() {
		signIn();
		assertTrue(shown("dolce_RegistrationButton"));
		assertFalse(shown("dolce_FbLoginButton"));
		assertFalse(shown("btGame"));
	}

	@Test
	public void registrationMakesThePlayerAndTheSlotMachineWantsCapsules() {
		signIn();
		d.tap("dolce_RegistrationButton");
		d.type("etLastname", "Kiss");
		d.type("etFirstname", "Éva");
		d.type("etAddress", "Fő utca 1");
		d.tap("btTerms");
		assertTrue(d.settleUntil(() -> shown("btGame"), 5000));
		// A new player has no capsule: the machine sends no play.
		d.tap("btGame");
		d.tap("btn_start");
		assertTrue(d.screenText().contains("Elfogytak a kapszula kódjaid!"));
		assertTrue(d.find("btn_start").isEnabled());
	}

	/** Sends a capsule code whose first part is the given one and waits for the dialog that tells the result. */
	void code(String first, String result) {
		d.type("etCode1", first);
		d.type("etCode2", "M2PA");
		d.type("etCode3", "R9TD");
		d.tap("btSend");
		assertTrue(result, d.settleUntil(() -> d.screenText().contains(result), 5000));
		d.tapText("Bezár");
	}

	String text(String id) {
		return ((TextView) d.find(id)).getText().toString();
	}

	@Test
	public void capsuleCodesAreCreditedOnceAndWrongOnesRefused() throws Exception {
		game("3");
		signIn();
		d.tap("btCode");
		code("K7QX", "Sikeres kapszula hozzáadás");
		// The success closes the page and the tab learns the new count.
		assertTrue(d.settleUntil(() -> shown("btGame"), 5000));
		d.tap("btGame");
		assertEquals("1", text("tvCapsText"));
		d.back();
		d.tap("btCode");
		code("K7QX", "Érvénytelen kód");
		code("ZZZZ", "Hibás kód");
	}

	@Test
	public void aSpinLandsTheWheelsOnTheServersResult() throws Exception {
		game("3");
		game("2&capsule_code=K7QX%E2%80%93M2PA%E2%80%93R9TD");
		signIn();
		d.tap("btGame");
		d.tap("btn_start");
		// The machine's first result is 2: two capsules for the one spent, the second symbol thrice.
		assertTrue(d.settleUntil(() -> shown("ivWin"), 5000));
		for (String slot : new String[] { "slot_1", "slot_2", "slot_3" })
			assertEquals(1, ((WheelView) d.find(slot)).getCurrentItem());
		assertEquals("2", text("tvCapsText"));
		assertTrue(d.find("btn_start").isEnabled());
	}

	@Test
	public void chosenFriendsAreInvitedAndTheClosedPageListensNoMore() throws Exception {
		game("3");
		signIn();
		d.tap("btInvite");
		assertTrue(d.screenText().contains("Anna Kovacs\nBela Nagy\nCsilla Toth\n"));
		d.item("List", 0);
		d.item("List", 2);
		d.tapText("Meghívás");
		assertTrue(shown("btGame"));
		assertEquals("apprequests to 100000000000002,100000000000004", ShadowLog.getLogsForTag("Facebook").get(0).msg);
		// A post made elsewhere in the app no longer takes the tab back.
		d.tap("btHelp");
		FbHandler.getInstance().postSimpleTextToWall("x");
		d.settle(800);
		assertTrue(d.screenText().contains("ÚTMUTATÓ"));
	}

	@Test
	public void helpAndFaqShowTheirPages() throws Exception {
		game("3");
		signIn();
		d.tap("btHelp");
		assertTrue(d.screenText().contains("ÚTMUTATÓ\n[web text] Útmutató  Lépj be"));
		d.back();
		d.tap("btFaq");
		assertTrue(d.screenText().contains("GY.Í.K.\n[web text] Gyakran ismételt kérdések"));
	}
}
