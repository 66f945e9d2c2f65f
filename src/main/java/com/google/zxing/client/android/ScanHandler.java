package com.google.zxing.client.android;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belnovo.kekkh.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes the camera's preview frames on a thread of its own, inside the framing rectangle, and
 * hands a found code to the scanner on the thread that made this handler (the UI thread). A frame
 * without a code asks for the next one; after a found code no more frames are asked for.
 */
public final class ScanHandler extends Handler {

	private final ScannerInterface scanner;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;

	/** Null formats mean QR codes and the common barcodes; a null charset leaves it to the reader. */
	public ScanHandler(ScannerInterface scanner, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.scanner = scanner;
		if (decodeFormats == null) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
			decodeFormats.add(BarcodeFormat.DATA_MATRIX);
			decodeFormats.add(BarcodeFormat.EAN_13);
			decodeFormats.add(BarcodeFormat.EAN_8);
			decodeFormats.add(BarcodeFormat.UPC_A);
			decodeFormats.add(BarcodeFormat.UPC_E);
			decodeFormats.add(BarcodeFormat.CODE_39);
			decodeFormats.add(BarcodeFormat.CODE_128);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		reader.setHints(hints);

		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		scanner.drawViewfinder();
	}

	private void decode(byte[] data, int width, int height) {
		Rect rect = CameraManager.get().getFramingRect();
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame
		} finally {
			reader.reset();
		}
		Message.obtain(this, result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			scanner.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/** Stops decoding and waits for the decode thread to end; nothing reaches the scanner after it. */
	public void quitSynchronously() {
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// Continue
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
