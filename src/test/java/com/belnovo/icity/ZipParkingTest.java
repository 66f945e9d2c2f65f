package com.belnovo.icity;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.start.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ZIP (postal codes from the bundled tables) and MobileParking (parking by SMS), from the start. */
@RunWith(RobolectricTestRunner.class)
public class ZipParkingTest {

	private static Driver open(String tab) {
		Driver d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		d.tab(tab);
		return d;
	}

	/** Fills the finder's fields, searches and returns what the results page (or the dialog) shows; then goes back. */
	private static String zip(Driver d, String zip, String street, String number, String city) {
		d.type("etZip", zip);
		d.type("etKtName2", street);
		d.type("etHouseNumber", number);
		d.type("etCityName", city);
		d.tap("zip_search");
		String shown = d.screenText();
		d.back();
		return shown;
	}

	@Test
	public void zipFindsCodesByPostcodeStreetAndCity() {
		Driver d = open("Irányítószám");
		// 6720 is in none of the tables before szeged
		assertTrue(zip(d, "6720", "", "", "").contains("6720 Szeged, Kárász utca\n"));
		assertTrue(zip(d, "", "Váci", "15", "").contains("1052 Budapest, Váci utca, V. kerület\n"));
		String city = zip(d, "", "", "", "Kecskemét");
		assertTrue(city.contains("6000 Kecskemét\n6044 Kecskemét, Hetényegyháza\n"));
	}

	@Test
	public void houseNumberPicksTheRangeOnItsSideOfTheStreetElseNoResult() {
		Driver d = open("Irányítószám");
		// odd side VII. kerület 1-41, even side VIII. kerület 2-30
		String odd = zip(d, "", "Rákóczi", "15", "");
		assertTrue(odd.contains("1072 Budapest") && !odd.contains("1088"));
		String even = zip(d, "", "Rákóczi", "16", "");
		assertTrue(even.contains("1088 Budapest") && !even.contains("1072"));
		// 19 ends the 1052 range, 21 starts the 1056 range
		assertTrue(zip(d, "", "Váci", "19", "").contains("1052 Budapest"));
		assertTrue(zip(d, "", "Váci", "21", "").contains("1056 Budapest"));
		assertTrue(zip(d, "", "Rákóczi", "43", "").contains("Nincs találat"));
		// the city field alone searches only the locality table
		assertTrue(zip(d, "", "", "", "Budapest").contains("Nincs találat"));
		// the city field with a house number: the number alone filters the city tables
		assertTrue(zip(d, "", "", "15", "Budapest").contains("1052 Budapest, Váci utca, V. kerület\n"));
	}

	/** The parking tab on a Hungarian network (MCC 216, MNC as given), with plate ABC123 and a zone chosen. */
	private static Driver parking(String operator, String zone) {
		Driver d = open("Mobilparkolás");
		d.operator(operator);
		d.type("parking_platenr", "ABC123");
		d.tap(zone);
		return d;
	}

	@Test
	public void parkingStartSendsPlateAndOptionToTheZoneAndSurvivesARestart() {
		Driver d = parking("21630", "parking_zone2");
		d.tap("parking_spinner");
		d.tapText("Tehergépkocsi");
		d.tap("parking_start");
		Intent sms = d.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:06 30 810 5002", sms.getDataString());
		assertEquals("ABC123,T", sms.getStringExtra("sms_body"));
		assertTrue(d.screenText().contains("Eltelt idő\n0:00 perc\n"));
		Driver again = open("Mobilparkolás");
		assertTrue(again.screenText().contains("Eltelt idő\n0:00 perc\n"));
	}

	@Test
	public void parkingStartNeedsAHungarianNetworkAPlateAndAZone() {
		Driver d = open("Mobilparkolás");
		d.operator("23201");
		d.tap("parking_start");
		assertTrue(d.screenText().contains("Csak a T-Mobile, Vodafone és Telenor magyarországi hálózatából támogatott"));
		d.tapText("OK");
		d.operator("21670");
		d.tap("parking_start");
		assertTrue(d.screenText().contains("Nincs rendszám megadva"));
		d.tapText("OK");
		d.type("parking_platenr", "ABC123");
		d.tap("parking_start");
		assertTrue(d.screenText().contains("Nincs parkolási zóna kiválasztva"));
		assertTrue(d.outside.isEmpty());
	}

	@Test
	public void elapsedTimeShowsHoursAndMinutesAndGoesIdleAfter120() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("parkingStartTime", System.currentTimeMillis() - 65 * 60000 - 5000).commit();
		assertTrue(open("Mobilparkolás").screenText().contains("Eltelt idő\n1:05 perc\n"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("parkingStartTime", System.currentTimeMillis() - 125 * 60000).commit();
		String idle = open("Mobilparkolás").screenText();
		assertTrue(idle.contains("Nincs folyamatban parkolás") && !idle.contains("Eltelt idő"));
	}

	@Test
	public void parkingStopSendsStopAndTheRulesPageShowsItsAsset() {
		Driver d = parking("21620", "parking_zone1");
		d.tap("parking_start");
		d.tap("parking_start");
		Intent stop = d.outside.get(1);
		assertEquals("sms:06 20 810 5001", stop.getDataString());
		assertEquals("STOP", stop.getStringExtra("sms_body"));
		assertTrue(d.screenText().contains("Nincs folyamatban parkolás"));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("parkingStartTime", -1));
		d.tap("parking_help");
		assertTrue(d.screenText().contains("[web text] Mobilparkolás – Szabályzat"));
	}
}
