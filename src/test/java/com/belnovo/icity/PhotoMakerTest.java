package com.belnovo.icity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnovo.icity.application.control.Main;
import com.belnovo.icity.modules.PhotoMaker;
import com.belnovo.icity.modules.photomaker.data.PhotosItem;
import com.belnovo.icity.start.Driver;
import com.peldevo.library.HandlerAndResourceOwner;
import com.zalmerel.XMLManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import stub.backend.Backend;
import stub.backend.Photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The PhotoMaker tab: a taken or picked photo is sent with its text and position; failed sends queue. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMakerTest {
	private static final File PHOTO = new File("stubs/backend/data/files/media/locations/pictures/101/101.1.jpg");
	private Driver d;

	@Before
	public void start() throws Exception {
		Backend.start();
		d = new Driver();
		d.print = false;
		launch();
		d.outsideApp = Driver.photo(PHOTO, 47.5, 19.04);
	}

	@After
	public void stop() {
		Backend.stop();
	}

	/** Starts the program as a new process does: a restart keeps only what the app wrote to its files. */
	private void launch() {
		Driver.newProcess();
		d.start();
		assertTrue(d.settleUntil(() -> d.top() instanceof Main, 15000));
		d.tab("Fotó");
	}

	/** Taps the button that takes or picks a photo and closes the notice over the message page. */
	private void open(String button) {
		d.tap(button);
		d.tapText("OK");
	}

	/** Writes the text, sends, and waits for the upload's answer. */
	private void send(String text) {
		d.type("message_details", text);
		d.tap("message_send_button");
		assertTrue(d.settleUntil(() -> d.dialog() != null && !(d.dialog() instanceof ProgressDialog), 15000));
	}

	/** The fields that the stand-in backend kept with its latest photo. */
	private static Properties latest() throws Exception {
		Properties p = new Properties();
		try (FileReader r = new FileReader(new File(Photos.DIR, Photos.DIR.list((dir, name) -> name.endsWith(".jpg")).length + ".properties"))) {
			p.load(r);
		}
		return p;
	}

	@Test
	public void takenPhotoIsSentWithTextAndPosition() throws Exception {
		open("photomaker_PhotoButton");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, d.outside.get(0).getAction());
		assertNotNull(((ImageView) d.find("message_picture")).getDrawable());
		send("Kátyú a Rákóczi úton");
		assertTrue(d.screenText().contains("Köszönjük, a fotót megkaptuk."));
		Properties p = latest();
		assertEquals("Kátyú a Rákóczi úton", p.getProperty("text"));
		assertEquals("356938035643809", p.getProperty("client_id"));
		assertEquals("47.500000", p.getProperty("latitude"));
		assertEquals("19.040000", p.getProperty("longitude"));
		int n = Photos.DIR.list((dir, name) -> name.endsWith(".jpg")).length;
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), Files.readAllBytes(new File(Photos.DIR, n + ".jpg").toPath()));
	}

	@Test
	public void pickedPhotoIsSent() throws Exception {
		open("photomaker_PhotoSelectButton");
		Intent pick = d.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		send("A galeriabol");
		assertTrue(d.screenText().contains("Köszönjük, a fotót megkaptuk."));
		assertEquals("A galeriabol", latest().getProperty("text"));
	}

	@Test
	public void failedSendsQueueSurviveARestartAndSendAllPostsThem() throws Exception {
		Backend.stop();
		open("photomaker_PhotoButton");
		send("Elso");
		d.tapText("Mégsem");
		open("pm_take_photo_button");
		send("Masodik");
		d.tapText("Mégsem");
		assertEquals(2, ((GridView) d.find("image_grid")).getAdapter().getCount());
		d.tap("RightButton");
		d.tap("photomaker_remove");
		assertEquals(1, ((GridView) d.find("image_grid")).getAdapter().getCount());
		d.back();
		launch();
		assertEquals(1, ((GridView) d.find("image_grid")).getAdapter().getCount());
		Backend.start();
		d.tap("pm_send_all_button");
		assertTrue(d.settleUntil(() -> d.top().findViewById(d.id("photomaker_PhotoButton")) != null, 15000));
		Properties p = latest();
		assertEquals("Masodik", p.getProperty("description"));
		// send all sends the current position, which the new process has not had yet
		assertNull(p.getProperty("latitude"));
	}

	@Test
	public void sendAllDropsAQueuedPhotoWhoseFileIsGoneAndPostsTheRest() throws Exception {
		ArrayList<PhotosItem> queue = new ArrayList<PhotosItem>();
		queue.add(new PhotosItem(new Date(), "Torolt", new File("target/nincs.jpg").getAbsolutePath(), 47.5, 19.04));
		queue.add(new PhotosItem(new Date(), "Megvan", PHOTO.getAbsolutePath(), 47.5, 19.04));
		try (ObjectOutputStream os = new ObjectOutputStream(d.top().openFileOutput("photomaker_test.dat", 0))) {
			os.writeObject(queue);
		}
		d.back();
		launch();
		assertEquals(2, ((GridView) d.find("image_grid")).getAdapter().getCount());
		d.tap("pm_send_all_button");
		assertTrue(d.settleUntil(() -> d.top().findViewById(d.id("photomaker_PhotoButton")) != null, 15000));
		assertEquals("Megvan", latest().getProperty("description"));
	}

	@Test
	public void onlyOnlineFalseParsedFromTextShowsTheQueue() throws Exception {
		ArrayList<PhotosItem> queue = new ArrayList<PhotosItem>();
		queue.add(new PhotosItem(new Date(), "Sorban", PHOTO.getAbsolutePath(), 47.5, 19.04));
		try (ObjectOutputStream os = new ObjectOutputStream(d.top().openFileOutput("photomaker_test.dat", 0))) {
			os.writeObject(queue);
		}
		PhotoMaker m = new PhotoMaker();
		m.setConfig(XMLManager.openXML("<dict><key>INDEX</key><integer>18</integer><key>ONLY_ONLINE</key><string>false</string></dict>", false));
		m.initTab((HandlerAndResourceOwner) d.top());
		d.settle(200);
		assertNotNull(m.getTab().frame.findViewById(d.id("pm_send_all_button")));
	}
}
