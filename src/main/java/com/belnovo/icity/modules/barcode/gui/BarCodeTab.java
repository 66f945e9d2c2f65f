/*
 * Hosts a camera barcode scanner inside a paged tab and turns each decoded number into a place to
 * show. willShow opens the camera at once if the preview surface already exists, and otherwise
 * waits for surfaceCreated. initCamera opens the CameraManager driver and builds a ScanHandler,
 * which calls back through the ScannerInterface methods and finally handleDecode. willHide stops
 * that handler and closes the driver, so each show/hide pair brackets one camera session, with
 * hasSurface and scanHandler as the state these callbacks share.
 */
package com.belnovo.icity.modules.barcode.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.ScanHandler;
import com.google.zxing.client.android.ScannerInterface;
import com.google.zxing.client.android.camera.CameraManager;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;

import java.util.Vector;

public class BarCodeTab extends VTabForPagedContent implements SurfaceHolder.Callback, ScannerInterface {

	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed, which lets willShow skip waiting for a
	 * surface that is already there.
	 */
	private boolean hasSurface;
	
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private BeepManager beepManager;
	
	private LinearLayout layout;
	private ScanHandler scanHandler;

	String errorText;
	
	
	/**
	 * haro must be an Activity, because the beep manager, getActivity and the error dialog all
	 * cast it to one.
	 */
	public BarCodeTab(HandlerAndResourceOwner haro, String caption, String errorText) {
		super(haro, caption, ConfigManager.getInstance().headerColor);
		
		this.errorText = errorText;
		
		layout = (LinearLayout) AppManager.inflate(R.layout.scan, null, false);
		
		// The inflated scan layout takes the place of the default subContent inside frame.
		frame.removeView(subContent);
	
		frame.addView(layout);
		
		CameraManager.init(haro.getApplication());
		viewfinderView = (ViewfinderView) layout.findViewById(R.id.viewfinder_view);
		
		beepManager = new BeepManager((Activity) haro);	
	}
	
	@Override
	public void willShow(Object extras) {
		super.willShow(extras);
		
		SurfaceView surfaceView = (SurfaceView)layout.findViewById(R.id.preview_view);
		if (surfaceView != null) {
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			if (hasSurface) {
				initCamera(surfaceHolder);
			} else {
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
		
	}

	@Override
	public void willHide() {
		// Dropping the reference makes the next initCamera build a new ScanHandler instead of
		// keeping the stopped one.
		if (scanHandler != null) {
			scanHandler.quitSynchronously();
			scanHandler = null;
		}

		CameraManager.get().closeDriver();
		super.willHide();
	}

	@Override
	public void didShow() {
		
	}

	@Override
	public void didHide() {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation after a destroy, because surfaceDestroyed is
		// what clears the flag again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	/**
	 * If openDriver throws, the error is only logged and no new ScanHandler is created, so
	 * getScanHandler keeps returning null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder, true);
			if (scanHandler == null) {
				scanHandler = new ScanHandler(this, decodeFormats, characterSet);
			}
		} catch (Exception ex) {
			AppManager.log(ex);
		}
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void drawViewfinder() {
		if (viewfinderView != null) {
			viewfinderView.drawViewfinder();
		}
	}
	
	@Override
	public Activity getActivity() {
		return (Activity)haro;
	}
	
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// The decoded text must be a plain decimal number: "12345" becomes Place 12345 and is sent
		// as a SHOW_PLACE message, while text such as "ABC" makes parseLong throw and leaves ok
		// false.
		beepManager.playBeepSoundAndVibrate();
		
		boolean ok = false;
		try {
			long id = Long.parseLong(rawResult.getText());
			Place p = new Place(id);
			if (p != null) {
				MessageCenter.getInstance().sendMessage("SHOW_PLACE", p, false);
				ok = true;
			}
		} catch (Exception e) {
			
		}
		
		if (!ok) {
			// The alert is posted through haro's handler, so the dialog is built on that handler's
			// thread rather than the caller's.
			haro.getHandler().post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder((Activity)haro);
					alert.setMessage(errorText);
					alert.setTitle(haro.getResources().getText(R.string.error_title));
					alert.setPositiveButton("OK", null);
					alert.setCancelable(true);
					AlertDialog ad = alert.create();
					ad.show();
				}
			});
			
		}
	}

	@Override
	public ScanHandler getScanHandler() {
		return scanHandler;
	}
}
