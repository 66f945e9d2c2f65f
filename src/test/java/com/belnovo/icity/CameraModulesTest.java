package com.belnovo.icity;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.varta.gui.VartaView;
import com.belnovo.icity.start.Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera modules: the QR code scanner and the flashlight. */
@RunWith(RobolectricTestRunner.class)
public class CameraModulesTest {
	Driver d;
	final List<Object> shown = new ArrayList<Object>();
	final MessageCenterDelegate places = new MessageCenterDelegate() {
		public boolean messageReceived(String message, Object param) {
			if (message.equals("SHOW_PLACE")) shown.add(param);
			return false;
		}
		public Object infoRequired(String request, Object param) {
			return null;
		}
	};

	@Before
	public void start() {
		d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		MessageCenter.getInstance().subscribe(places);
	}

	@After
	public void stop() {
		MessageCenter.getInstance().unSubscribe(places);
	}

	@Test
	public void placeCodeBeepsAndOpensThePlace() throws Exception {
		d.tab("QR-kód");
		d.qr("101");
		assertTrue(d.settleUntil(() -> !shown.isEmpty(), 10000));
		assertEquals(101, ((Place) shown.get(0)).id);
		d.settle(500);
		assertEquals(1, shown.size());
		assertEquals("[beep]", d.sounds.toString());
		assertEquals(200, shadowOf((Vibrator) d.top().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void codeOfNoPlaceShowsTheWarningAndScanningStartsAgainWhenTheTabIsShownAgain() throws Exception {
		d.tab("QR-kód");
		d.qr("999");
		assertTrue(d.settleUntil(() -> d.dialog() != null, 10000));
		assertEquals("A beolvasott kód nem egy hely azonosítója.", shadowOf((AlertDialog) d.dialog()).getMessage().toString());
		assertTrue(shown.isEmpty());
		d.tapText("OK");
		d.tab("Hírek");
		d.qr("102");
		d.tab("QR-kód");
		assertTrue(d.settleUntil(() -> !shown.isEmpty(), 10000));
		assertEquals(102, ((Place) shown.get(0)).id);
	}

	@Test
	public void flashlightSliderTurnsTorchOnAndOffAndLeavingTheTabReleasesTheCamera() {
		d.tab("Zseblámpa");
		ImageView light = (ImageView) d.find("varta_light");
		VartaView varta = (VartaView) light.getParent().getParent();
		Camera camera = varta.mCamera;
		slide(varta, -300);
		assertEquals(255, light.getImageAlpha());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		slide(varta, 300);
		assertEquals(0, light.getImageAlpha());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		d.tab("Hírek");
		assertTrue(shadowOf(camera).isReleased());
	}

	/** Drags the slider's button up (dy < 0) or down by dy pixels. */
	private void slide(VartaView varta, int dy) {
		View button = varta.cst.getChildAt(2);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		int x = at[0] + button.getWidth() / 2, y = at[1] + button.getHeight() / 2;
		d.drag(x, y, x, y + dy);
	}
}
