/*
 * Declares what a barcode scanning screen gives the scanner code: its activity, viewfinder and
 * handler, viewfinder redraws, and receipt of decoded results.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.belnovo.icity.modules.barcode.gui.ViewfinderView;
import com.google.zxing.Result;

public interface ScannerInterface {
	void drawViewfinder();
	
	Activity getActivity();

	ViewfinderView getViewfinderView();

	ScanHandler getScanHandler();

	void handleDecode(Result rawResult, Bitmap barcode);
}
