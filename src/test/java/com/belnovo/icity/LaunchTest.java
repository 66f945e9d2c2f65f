package com.belnovo.icity;

import android.content.Intent;
import android.webkit.WebView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.start.Driver;
import com.peldevo.library.VTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the tabbed main screen and the web tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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

	@Test
	public void launcherLoadsBundledDataAndOpensMainWithItsTabs() {
		assertEquals(1, ((VTabActivity) d.top()).getCurrentTabIndex());
		assertEquals("[web page http://127.0.0.1:8765/web/index.html]", d.screenText().split("\n")[1]);
	}

	@Test
	public void tabsSwitchTheCurrentTabPopsToItsRootAndBackLeavesFromTheRoot() {
		VTabActivity main = (VTabActivity) d.top();
		d.link("http://127.0.0.1:8765/web/office.html");
		d.back();
		assertFalse(main.getCurrentTab().canGoBack());
		assertFalse(main.isFinishing());
		d.link("http://127.0.0.1:8765/web/office.html");
		assertTrue(main.getCurrentTab().canGoBack());
		d.tab("Linkek");
		assertEquals("Linkek", main.getCurrentTab().getTitleText());
		d.tab("Hírek");
		d.tab("Hírek");
		assertFalse(main.getCurrentTab().canGoBack());
		assertEquals("http://127.0.0.1:8765/web/index.html", d.webView().getOriginalUrl());
		d.back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void webTabOpensLinksInsideOrOutsideAndShowsItsNetworkError() {
		d.link("http://127.0.0.1:8765/web/office.html");
		assertEquals("http://127.0.0.1:8765/web/office.html", shadowOf(d.webView()).getLastLoadedUrl());
		assertTrue(d.outside.isEmpty());
		d.tab("Linkek");
		WebView linksPage = d.webView();
		d.link("http://127.0.0.1:8765/web/office.html");
		assertEquals(Intent.ACTION_VIEW, d.outside.get(0).getAction());
		assertEquals("http://127.0.0.1:8765/web/links.html", shadowOf(linksPage).getLastLoadedUrl());
		d.webError();
		assertTrue(d.screenText().contains("Az oldal nem tölthető be"));
	}
}
