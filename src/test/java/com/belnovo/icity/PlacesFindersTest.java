package com.belnovo.icity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnovo.icity.application.gui.ViewVideo;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places opened from other parts, the video category, and the capsule and post-office finders. */
@RunWith(RobolectricTestRunner.class)
public class PlacesFindersTest {
	Driver d;

	@Before
	public void launch() {
		d = PlacesTest.start(new ArrayList<String>());
	}

	@After
	public void close() {
		d.finish();
	}

	private String pageTitle() {
		return PlacesTest.title(d);
	}

	@Test
	public void placeIdInAnActivityResultOpensThePlaceInTheTabThatClaimsIt() {
		Activity main = d.top();
		shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("PLACE_ID", 702L));
		d.settle(400);
		assertEquals("Espresso Intenso", pageTitle());
		assertEquals(d.tabIndex("Kapszulák"), ((VTabActivity) main).getCurrentTabIndex());
		shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("PLACE_ID", 101L));
		d.settle(400);
		assertEquals("Kormányablak – Belváros", pageTitle());
	}

	@Test
	public void videoCategoryPlaysTheVideoOrHandsYouTubeToItsApp() {
		d.tab("Videók");
		d.item("List", 0);
		assertTrue(d.top() instanceof ViewVideo);
		assertEquals("http://127.0.0.1:8765/media/video/601.mp4", d.top().getIntent().getStringExtra("videofilename"));
		d.back();
		assertTrue(d.settleUntil(() -> d.top() instanceof com.belnovo.icity.application.control.Main, 3000));
		d.item("List", 1);
		assertEquals(Intent.ACTION_VIEW, PlacesTest.lastOutside(d).getAction());
		assertEquals("https://www.youtube.com/watch?v=lanchid602", PlacesTest.lastOutside(d).getDataString());
	}

	@Test
	public void capsuleFinderLeadsFromACapsuleToTheShopsOnAMapAndWarnsAtMostOnceIn24Minutes() {
		d.tab("Kapszulák");
		assertTrue(d.screenText().contains("tájékoztató jellegűek"));
		d.tapText("OK");
		d.item("List", 1);
		assertEquals("Espresso Intenso", pageTitle());
		String s = d.screenText();
		assertTrue(s, s.contains("Kávébolt – Andrássy út") && !s.contains("Nyugati"));
		d.item("List", 0);
		assertEquals("Útvonal", ((VTabActivity) d.top()).getCurrentTab().rightButton.getText().toString());
		d.tap("RightButton");
		assertEquals("http://maps.google.com/maps?daddr=47.503000,19.060200&saddr=&view=map", PlacesTest.lastOutside(d).getDataString());

		d.tab("Helyek");
		d.tab("Kapszulák");
		assertNull(d.dialog());
		// 25 minutes later
		ReflectionHelpers.setField(((VTabActivity) d.top()).getCurrentTab(), "lastMessageShown", System.currentTimeMillis() - 25 * 60 * 1000);
		d.tab("Helyek");
		d.tab("Kapszulák");
		assertNotNull(d.dialog());
	}

	@Test
	public void postOfficeFinderPutsOpenOfficesFirstAndRefreshesOnANewPosition() {
		d.tab("Posta");
		d.fix(47.4981, 19.0411);
		ListView list = (ListView) d.find("List");
		String s = d.screenText();
		// refreshed with distances; the nonstop office is open and comes before the nearer closed one
		assertTrue(s, s.contains("Nyugati pályaudvar – nonstop\n1.82 km"));
		assertTrue(s, s.indexOf("Nyugati pályaudvar – nonstop") < s.indexOf("Krisztina körút – felújítás miatt zárva"));
		ImageView first = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.placeBg);
		assertEquals(R.drawable.zip_cellbackground_open, shadowOf(first.getDrawable()).getCreatedFromResId());
		ImageView last = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.placeBg);
		assertEquals(R.drawable.zip_cellbackground_closed, shadowOf(last.getDrawable()).getCreatedFromResId());
		d.item("List", 0);
		assertTrue(((VTabActivity) d.top()).getCurrentTab().rightButton.getText().toString().equals("Útvonal"));
	}
}
