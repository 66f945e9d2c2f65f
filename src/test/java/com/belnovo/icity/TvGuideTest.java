package com.belnovo.icity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.application.control.StreamingPlayer;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.gui.ViewVideo;
import com.belnovo.icity.start.Driver;
import com.belnovo.kekkh.R;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.fb.FbHandler;
import com.zalmerel.AppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV guide: channels, a channel's day, programme details, live playback, reminders, favourites, search, settings. */
@RunWith(RobolectricTestRunner.class)
public class TvGuideTest {
	Driver d;

	@Before
	public void launch() throws Exception {
		Backend.start();
		// A new process: no Facebook session or playing radio kept from another test.
		ReflectionHelpers.setStaticField(FbHandler.class, "instance", null);
		d = PlacesTest.start(new ArrayList<String>());
	}

	@After
	public void close() {
		StreamingPlayer.stopPlaying();
		d.finish();
		Backend.stop();
	}

	/** Opens row n of the channel list and, days ahead of today (may be negative), that day's programme. */
	ListView day(int channel, int days) {
		d.tab("Tévéműsor");
		d.item("List", channel);
		if (days != 0) {
			d.tap("programlist_date");
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, days);
			DatePickerDialog picker = (DatePickerDialog) d.dialog();
			picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			d.settle(800);
		}
		ListView list = (ListView) d.find("programlist");
		assertTrue(d.settleUntil(() -> list.getCount() > 0, 5000));
		return list;
	}

	JSONObject item(ListView list, int n) {
		return (JSONObject) list.getAdapter().getItem(n);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Back from the video: its loading dialog is cancelled, and the screen closes soon after. */
	void leaveVideo() {
		d.back();
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 5000));
	}

	static Intent lastOutside(Driver d) {
		return d.outside.get(d.outside.size() - 1);
	}

	@Test
	public void channelListMarksHdRadioAndLiveAndOpensTheDay() {
		d.tab("Tévéműsor");
		ListView list = (ListView) d.find("List");
		int[] marks = { R.drawable.icon_hd, R.drawable.icon_hd, R.drawable.icon_radio };
		for (int i = 0; i < 4; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			ImageView mark = (ImageView) row.findViewById(R.id.channel_hd);
			if (i < 3) assertEquals(marks[i], shadowOf(mark.getDrawable()).getCreatedFromResId());
			else assertNull(((android.graphics.drawable.BitmapDrawable) mark.getDrawable()).getBitmap());
			assertEquals(i < 3, row.findViewById(R.id.channel_live).getVisibility() == android.view.View.VISIBLE);
		}
		d.item("List", 3);
		assertTrue(d.settleUntil(() -> d.screenText().contains("Kincsem\nmagyar kalandfilm, 2017, 12"), 5000));
	}

	@Test
	public void dayShowsWhatIsOnAirFromTheCacheAndAnotherDayFromThePicker() throws Exception {
		ListView list = day(0, 0);
		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		assertNotNull(AppManager.readFromFileCache("ch1#" + ymd.format(new java.util.Date())));
		long now = System.currentTimeMillis() / 1000;
		int onAir = 0;
		while (!(item(list, onAir).getLong("timestamp") < now && now < item(list, onAir).getLong("next_timestamp"))) onAir++;
		assertEquals(onAir, list.getSelectedItemPosition());
		for (int i = 0; i < list.getCount(); i++) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) list.getAdapter().getView(i, null, list).findViewById(R.id.programprogress).getLayoutParams();
			assertTrue(i + ": " + p.weight, i < onAir ? p.weight == 100 : i > onAir ? p.weight == 0 : p.weight < 100);
		}

		d.back();
		list = day(0, 1);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("EEEE").format(c.getTime()), ((android.widget.Button) d.find("programlist_date")).getText().toString());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		assertEquals(c.getTimeInMillis() / 1000, item(list, 0).getLong("timestamp"));
		assertNotNull(AppManager.readFromFileCache("ch1#" + ymd.format(c.getTime())));
	}

	/** The success dialogs of Facebook posts shown so far. */
	static long posted() {
		return ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof AlertDialog && shadowOf((AlertDialog) x).getMessage() != null
				&& shadowOf((AlertDialog) x).getMessage().toString().equals("Üzenetedet sikeresen elküldük")).count();
	}

	@Test
	public void detailsShowTheProgrammeOpenImdbAndShareOnFacebookFromTheOpenPageOnly() {
		day(0, 0);
		d.item("programlist", 3);
		assertTrue(d.settleUntil(() -> d.screenText().contains("Molnár Ferenc regénye nyomán"), 5000));
		assertTrue(d.screenText().contains("A Pál utcai fiúk\nmagyar játékfilm, 1969, 110 perc\nEmlékeztető\nIMDb"));
		assertTrue(d.settleUntil(() -> AppManager.readFromFileCache("7004.jpg") != null, 5000));
		d.tap("progamlistdetails_imdb");
		assertEquals("http://www.imdb.com/title/tt64782", lastOutside(d).getDataString());

		// a closed page no longer answers Facebook's results
		d.back();
		d.item("programlist", 0);
		assertTrue(d.settleUntil(() -> d.screenText().contains("A nap legfontosabb hírei"), 5000));
		assertFalse(d.top().findViewById(R.id.progamlistdetails_imdb).isShown());
		d.tap("progamlistdetails_facebook");
		assertEquals(0, posted());
		d.tap("progamlistdetails_facebook");
		assertEquals(1, posted());
	}

	@Test
	public void liveButtonPlaysVideoAfterTheDataAlertOffWifiAndStopsRadioOnSecondTap() {
		day(0, 0);
		d.tap("progamlist_live");
		assertTrue(d.screenText().contains("Jelenleg Wifi hálózat nem elérhető, biztos a lejátszás?"));
		d.tapText("Nem");
		assertTrue(d.top() instanceof Main);
		d.tap("progamlist_live");
		d.tapText("Igen");
		assertTrue(d.top() instanceof ViewVideo);
		assertEquals("http://127.0.0.1:8765/guide/live/1.mp4", d.top().getIntent().getStringExtra("videofilename"));
		leaveVideo();
		d.back();

		d.item("List", 2);
		d.wifi(true);
		d.tap("programlist_livetext");
		assertTrue(d.settleUntil(() -> !d.sounds.isEmpty(), 5000));
		assertTrue(StreamingPlayer.isPlaying());
		assertEquals("[http://127.0.0.1:8765/guide/radio/kossuth.mp3]", d.sounds.toString());
		ImageView live = (ImageView) d.find("progamlist_live");
		assertEquals(R.drawable.programlist_stop, shadowOf(live.getBackground()).getCreatedFromResId());
		d.tap("progamlist_live");
		assertFalse(StreamingPlayer.isPlaying());
		assertEquals(R.drawable.programlist_live, shadowOf(live.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tokenizedChannelPlaysTheStreamTheBackendGivesOnlyFromHungary() {
		d.wifi(true);
		day(1, 0);
		ConfigManager.getInstance().geoLocation = "AT";
		d.tap("progamlist_live");
		assertTrue(d.screenText().contains("A csatorna csak Magyarország területéről érhető el"));
		d.tapText("OK");
		ConfigManager.getInstance().geoLocation = "HU";
		d.tap("progamlist_live");
		// the reply is handled on the UI thread: its language choice shows
		assertTrue(d.settleUntil(() -> d.dialog() != null, 5000));
		d.tapText("Magyar");
		assertTrue(d.top() instanceof ViewVideo);
		assertTrue(d.top().getIntent().getStringExtra("videofilename").matches("http://127\\.0\\.0\\.1:8765/guide/live/2\\.mp4\\?token=[0-9a-f]+"));
	}

	/** Sets the reminder interval on the settings tab: choice 0 off, 1 15 minutes, 2 30 minutes before. */
	void reminder(int choice) {
		d.tab("Beállítások");
		d.tap("btPrg5");
		d.tapText(new String[] { "kikapcsolva", "15 perccel korábban", "30 perccel korábban" }[choice]);
	}

	@Test
	public void bookmarkSetsTheReminderWhoseAlarmNotifiesAndUnbookmarkRemovesIt() throws Exception {
		reminder(1);
		ListView list = day(0, 1);
		long start = item(list, 3).getLong("timestamp") * 1000;
		d.item("programlist", 3);
		d.tap("progamlistdetails_bookmark");
		assertEquals(start - 15 * 60 * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
		ImageView mark = (ImageView) d.find("progamlistdetails_bookmark");
		assertEquals(R.drawable.programlistdetails_mark_on, shadowOf(mark.getBackground()).getCreatedFromResId());

		reminder(2);
		assertEquals(start - 30 * 60 * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
		d.home();
		d.alarm();
		assertTrue(d.notification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString().startsWith("A Pál utcai fiúk ("));
		d.tapNotification();
		assertTrue(d.top() instanceof Main);

		d.tab("Tévéműsor");
		d.tap("progamlistdetails_bookmark");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals("[]", AppManager.loadString(d.top(), "", "bookmark", ""));
	}

	/** The trigger times of the scheduled alarms, earliest first. */
	String alarmTimes() {
		return alarms().getScheduledAlarms().stream().map(a -> a.triggerAtTime).sorted().collect(java.util.stream.Collectors.toList()).toString();
	}

	@Test
	public void eachBookmarkKeepsItsOwnReminderUntilItIsRemoved() throws Exception {
		reminder(1);
		ListView list = day(0, 1);
		long first = item(list, 3).getLong("timestamp") * 1000, second = item(list, 8).getLong("timestamp") * 1000;
		d.item("programlist", 8);
		d.tap("progamlistdetails_bookmark");
		d.back();
		d.item("programlist", 3);
		d.tap("progamlistdetails_bookmark");
		assertEquals("[" + (first - 15 * 60 * 1000) + ", " + (second - 15 * 60 * 1000) + "]", alarmTimes());

		reminder(2);
		assertEquals("[" + (first - 30 * 60 * 1000) + ", " + (second - 30 * 60 * 1000) + "]", alarmTimes());
		d.tab("Tévéműsor");
		d.tap("progamlistdetails_bookmark");
		assertEquals("[" + (second - 30 * 60 * 1000) + "]", alarmTimes());
		reminder(0);
		assertEquals("[]", alarmTimes());
	}

	@Test
	public void favouritesListTheBookmarksStillToComeInTimeOrder() {
		day(0, 1);
		d.item("programlist", 8);
		d.tap("progamlistdetails_bookmark");
		d.back();
		d.item("programlist", 3);
		d.tap("progamlistdetails_bookmark");
		d.back();
		d.back();
		day(0, -1);
		d.item("programlist", 3);
		// an ended programme has neither the bookmark button nor its label
		assertFalse(d.top().findViewById(R.id.progamlistdetails_bookmark).isShown());
		assertFalse(d.top().findViewById(R.id.progamlistdetails_bookmark_label).isShown());

		d.tab("Műsorfigyelő");
		String s = d.screenText();
		assertTrue(s, s.contains("09:00\nA Pál utcai fiúk\nmagyar játékfilm, 1969, 110 perc\n20:00\nKincsem\n"));
		assertEquals(2, ((ListView) d.find("programlist")).getCount());
		d.item("programlist", 1);
		assertTrue(d.settleUntil(() -> d.screenText().contains("A legendás versenyló"), 5000));
	}

	@Test
	public void searchListsMatchesFromTheBackendOpensOneAndSaysWhenNothingMatches() throws Exception {
		d.tab("Műsorkereső");
		d.type("programsearch_input", "kincs");
		d.tap("programsearch_search");
		ListView list = (ListView) d.find("programlist");
		assertTrue(d.settleUntil(() -> list.getCount() > 1, 5000));
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals("Kincsem", item(list, i).getString("title"));
			assertTrue(i == 0 || item(list, i - 1).getLong("timestamp") <= item(list, i).getLong("timestamp"));
		}
		d.item("programlist", 0);
		assertTrue(d.settleUntil(() -> d.screenText().contains("A legendás versenyló"), 5000));

		d.tab("Műsorkereső");
		d.type("programsearch_input", "xyz");
		d.tap("programsearch_search");
		assertTrue(d.settleUntil(() -> d.screenText().contains("Nincs a keresésnek megfelelő műsor."), 5000));
	}

	@Test
	public void settingsOpenTheStoreTheMailAndTheTermsAndBackLeavesFromTheirRoot() {
		d.tab("Beállítások");
		VTabActivity main = (VTabActivity) d.top();
		assertFalse(main.getCurrentTab().canGoBack());
		d.tap("btPrg1");
		assertEquals("http://127.0.0.1:8765/store/kekkh.html", lastOutside(d).getDataString());
		d.tap("btPrg2");
		Intent mail = lastOutside(d).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("tvmusor@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));
		d.tap("btPrg3");
		assertTrue(d.screenText().contains("[web text]"));
		d.back();
		assertTrue(d.find("btPrg3").isShown());
		d.tab("Beállítások");
		d.back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void switchesTurnOffTheDataAlertAndFacebookSharing() {
		d.tab("Beállítások");
		d.tap("btPrg4");
		d.tap("btPrg6");
		assertEquals(R.drawable.programsettings_btn_small_optionslider_off, shadowOf(d.find("btPrg6").getBackground()).getCreatedFromResId());
		day(0, 0);
		d.tap("progamlist_live");
		assertTrue(d.top() instanceof ViewVideo);
		leaveVideo();
		d.item("programlist", 0);
		d.settle(1000);
		d.tap("progamlistdetails_facebook");
		assertTrue(d.screenText().contains("A facebook nincs engedélyezve!"));
	}
}
