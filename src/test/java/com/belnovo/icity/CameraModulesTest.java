package com.belnovo.icity;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.modules.varta.gui.VartaView;
import com.belnovo.icity.start.Driver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera modules: the QR code scanner and the flashlight. */
@RunWith(RobolectricTestRunner.class)
public class CameraModulesTest {
	Driver d;

	@Before
	public void start() {
		d = Driver.launch();
		d.print = false;
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
	}

	/** The places tab that takes the place's category shows the place's page. */
	private boolean showsPlace(String title) {
		return d.settleUntil(() -> title.equals(PlacesTest.title(d)), 10000);
	}

	@Test
	public void placeCodeBeepsAndOpensThePlace() throws Exception {
		d.tab("QR-kód");
		d.qr("101");
		assertTrue(showsPlace("Kormányablak – Belváros"));
		d.settle(500);
		// one beep: the code was decoded once
		assertEquals("[beep]", d.sounds.toString());
		assertEquals(200, shadowOf((Vibrator) d.top().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void codeOfNoPlaceShowsTheWarningAndScanningStartsAgainWhenTheTabIsShownAgain() throws Exception {
		d.tab("QR-kód");
		d.qr("999");
		assertTrue(d.settleUntil(() -> d.dialog() != null, 10000));
		assertEquals("A beolvasott kód nem egy hely azonosítója.", shadowOf((AlertDialog) d.dialog()).getMessage().toString());
		d.tapText("OK");
		d.tab("Hírek");
		d.qr("102");
		d.tab("QR-kód");
		assertTrue(showsPlace("Kormányablak – Újbuda"));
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
