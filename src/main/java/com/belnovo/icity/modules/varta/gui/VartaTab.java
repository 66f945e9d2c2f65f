/*
 * A tab that hosts a VartaView and manages the camera handle that view uses for its torch.
 * willShow opens the camera into varta.mCamera and records whether the device reports a camera
 * feature. willHide releases the handle and nulls it, so the next willShow can open it again. The
 * view's flash calls do nothing while mCamera is null, so the show and hide calls decide when the
 * slider can actually drive the flash.
 */
package com.belnovo.icity.modules.varta.gui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.belnovo.icity.application.data.ConfigManager;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;

public class VartaTab extends VTab implements AdapterView.OnItemClickListener {

	final int REFRESH_TIME = 1000 * 60 * 2; // 2 minute

	private String caption = "";

	int pageNr = 0;
	String version = null;

	VartaView varta = null;

	// ============ Action Bar ========================

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public void goBack(boolean askAllowed) {

	}

	// ============== Lifecycle ======================

	String savedTitle;
	Context mContext = null;

	public VartaTab(HandlerAndResourceOwner haro, String caption) {
		super(haro, caption, ConfigManager.getInstance().headerColor);

		Log.d("TST", "VartaTab");
		savedTitle = caption;

		// Add views
		varta = new VartaView(haro, caption, this);
		// The application context is used for the package manager lookup in willShow.
		mContext = AppManager.getApplicationContext();
		subContent.addView(varta);

	}

	// ======================WillShow==================================
	@Override
	public void willShow(Object extras) {
		Log.d("TST", "Open Varta");
		// If the camera is busy or missing, the exception is only logged and mCamera keeps its
		// previous value, which is null at start and after willHide.
		try {
			// Open the Camera
			varta.mCamera = Camera.open();
		} catch (Exception e) {
			Log.e("TST", "Impossible d'ouvrir la camera");
		}

		// haveCamera reflects only the declared device feature, not whether Camera.open succeeded
		// above.
		PackageManager pm = mContext.getPackageManager();
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			varta.haveCamera = false;
		} else {
			varta.haveCamera = true;

		}
		Log.d("TST", "Camera:" + varta.haveCamera);
	}

	// ======================Will Hide==================================
	@Override
	public void willHide() {
		// Releasing on hide frees the camera for other apps, and nulling the handle makes the
		// view's torch calls no-ops until the tab is shown again.
		if (varta.mCamera != null) {
			varta.mCamera.release();
			varta.mCamera = null;
		}

	}

	public void initTab(HandlerAndResourceOwner haro) {
		// Links the view back to this tab.
		varta.tab = this;
	}

	@Override
	public void onItemClick(AdapterView<?> view, View viewObj, int position,
			long id) {

	}
}
