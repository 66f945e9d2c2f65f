package com.belnovo.icity;

import android.database.Cursor;
import android.widget.LinearLayout;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.icity.start.Driver;
import com.peldevo.library.VTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the launcher: Splash loads the bundled data and opens Main with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensMainWithTabsAndBundledData() {
		Driver d = Driver.launch();
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		Cursor c = DatabaseHelper.getInstance().db.rawQuery("SELECT COUNT(*) FROM Places", null);
		c.moveToFirst();
		assertTrue(c.getLong(0) >= 5);
		c.close();
		VTabActivity main = (VTabActivity) d.top();
		assertEquals(0, main.getCurrentTabIndex());
		LinearLayout bar = (LinearLayout) main.findViewById(d.id("TabBar"));
		assertTrue(bar.getChildCount() >= 1);
		assertTrue(d.screenText().contains("Hírek"));
	}
}
