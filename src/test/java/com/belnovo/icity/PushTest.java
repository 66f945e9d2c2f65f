package com.belnovo.icity;

import android.app.AlertDialog;
import android.app.Notification;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.start.Driver;
import com.belnovo.kekkh.R;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.backend.Backend;
import stub.backend.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: registration with the backend, and a message as a dialog or a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static Driver start() {
		Driver d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		return d;
	}

	@Test
	public void startRegistersWithBackendOnceAndNextStartDoesNot() throws Exception {
		Backend.start();
		try {
			Driver d = start();
			assertTrue(d.settleUntil(() -> !GCMRegistrar.getRegistrationId(d.top()).isEmpty(), 5000));
			String regId = GCMRegistrar.getRegistrationId(d.top());
			assertTrue(d.settleUntil(() -> registrations().contains(regId + " kekkh hu_HU"), 5000));
			int kept = registrations().size();
			Driver next = start();
			next.settle(2000);
			assertEquals(regId, GCMRegistrar.getRegistrationId(next.top()));
			assertEquals(kept, registrations().size());
		} finally {
			Backend.stop();
		}
	}

	private static List<String> registrations() {
		try {
			return Push.registrations();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void messageWhileMainInFrontShowsDialog() {
		Driver d = start();
		d.push("message=Szia");
		AlertDialog a = (AlertDialog) d.dialog();
		assertEquals("iCity", shadowOf(a).getTitle().toString());
		assertEquals("Szia", shadowOf(a).getMessage().toString());
		assertNull(d.notification());
	}

	@Test
	public void messageWhileAwayPostsNotificationThatOpensMain() throws Exception {
		Driver d = start();
		Main main = (Main) d.top();
		d.home();
		d.push("message=Szia");
		Notification n = d.notification();
		assertEquals(R.drawable.notificon, n.icon);
		assertEquals("Szia", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		d.tapNotification();
		assertSame(main, d.top());
		assertTrue(main.isAppInFront());
	}

	@Test
	public void deletedMessagesNotificationTitledAppName() {
		Driver d = start();
		d.home();
		d.push("message_type=deleted_messages&total_deleted=2");
		Notification n = d.notification();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(GCM_Constans.DELETE_MESSAGE, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
