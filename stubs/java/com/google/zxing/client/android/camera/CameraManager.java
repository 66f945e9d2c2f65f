// Stand-in for the device's camera as the zxing Android app's CameraManager drives it (outside
// code; a device). It has no lens: each preview frame is the picture of the image file that the
// system property "camera.image" names, held centred in front of it at its own size on a white
// ground (white alone when no file is named). Frames are luminance bytes, one per pixel, at the
// display's size, and come one frame time after they are asked for, while the driver is open.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public final class CameraManager {

	private static final long FRAME_MS = 100;

	private static CameraManager cameraManager;

	private final Context context;
	private boolean open;

	public static void init(Context context) {
		cameraManager = new CameraManager(context);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/** The flag the app passes changes nothing here: the frames come upright from the file. */
	public void openDriver(SurfaceHolder holder, boolean flag) throws IOException {
		open = true;
	}

	public void closeDriver() {
		open = false;
	}

	/** The square the code is read in, centred in the frame, three quarters of its shorter side. */
	public Rect getFramingRect() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
		int left = (dm.widthPixels - side) / 2;
		int top = (dm.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** Sends the next frame to the handler as message what (obj: the bytes, arg1, arg2: width, height). */
	public void requestPreviewFrame(Handler handler, int what) {
		if (!open)
			return;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels, height = dm.heightPixels;
		byte[] frame = new byte[width * height];
		Arrays.fill(frame, (byte) 255);
		String path = System.getProperty("camera.image");
		if (path != null) {
			try {
				BufferedImage image = ImageIO.read(new File(path));
				int left = (width - image.getWidth()) / 2, top = (height - image.getHeight()) / 2;
				for (int y = Math.max(0, -top); y < image.getHeight() && top + y < height; y++) {
					for (int x = Math.max(0, -left); x < image.getWidth() && left + x < width; x++) {
						int rgb = image.getRGB(x, y);
						int lum = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
						frame[(top + y) * width + left + x] = (byte) lum;
					}
				}
			} catch (IOException e) {
				// An unreadable file: the camera sees white.
			}
		}
		handler.sendMessageDelayed(handler.obtainMessage(what, width, height, frame), FRAME_MS);
	}
}
