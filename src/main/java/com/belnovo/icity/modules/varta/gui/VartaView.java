/*
 * A flashlight screen: it inflates the varta layout, places a CSTSlider against the right edge,
 * vertically centred, and turns slider releases into a visible glow and the camera torch. The
 * slider's callback passes lightSwitch to setSwitch. setSwitch shows or hides the varta_light
 * image and, when haveCamera is set, switches the flash mode through mCamera. The owning tab fills
 * and clears mCamera and haveCamera, and close also releases the camera. onMeasure and onLayout
 * both call cst.rescale so the slider's geometry follows every layout pass.
 */
package com.belnovo.icity.modules.varta.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

public class VartaView extends LinearLayout implements ViewForVTab {

	VTab tab;
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	public Camera mCamera;
	boolean haveCamera = false;
	public CSTSlider cst = null;

	

	public VartaView(HandlerAndResourceOwner haro, String caption, VTab parent) {
		super(haro.getApplication());

		this.haro = haro;

		mContext = AppManager.getApplicationContext();

		// Get custom view
		FrameLayout layout = (FrameLayout) AppManager.inflate(R.layout.varta,
				null, false);
		this.addView(layout);

		ImageView iLight = (ImageView)findViewById(R.id.varta_light);
		// The glow starts hidden, matching the slider's initial bottom (off) position.
		iLight.setAlpha(0);
		
		RelativeLayout contentLayout = (RelativeLayout) layout.findViewById(R.id.content_layout);
		
		
		// Width WRAP_CONTENT, track height 230dp, knob 50dp and a 5dp top offset, all converted to
		// pixels.
		cst = new CSTSlider(mContext, LayoutParams.WRAP_CONTENT, inDp(230) , 0, 0, inDp(50), inDp(5));
		
		// Replaces the slider's logging default so that each release drives the glow and the
		// torch.
		cst.callback = new SwitchCallback()
		{

			@Override
			public void onSwitch() {
				Log.d("TST", "Callback3 onSwitch:" + cst.lightSwitch);
				setSwitch(cst.lightSwitch);				
			}
			
		};
		
		contentLayout.addView(cst);
		// The params are read after addView, when the parent has given the slider RelativeLayout
		// params, which is what makes this cast and the alignment rules work.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cst.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		DisplayMetrics metrics = new DisplayMetrics();
		final DisplayMetrics dm = getResources().getDisplayMetrics(); 
		cst.setLayoutParams(lp);
		contentLayout.setFocusable(true);
	}

	public int inDp(int num)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, num, 
		                               getResources().getDisplayMetrics());
	}

	private void processOffClick() {
		if (mCamera != null) {
			// Exceptions from getting or applying parameters are swallowed, so a device that
			// rejects the mode leaves the flash as it was, without an error.
			Camera.Parameters params = mCamera.getParameters();
			try {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			} catch (Exception e) {

			}
		}
	}

	private void processOnClick() {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			try {
				// Torch mode keeps the LED lit continuously rather than firing it once.
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

				mCamera.setParameters(params);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		// Keeps the slider's cached track geometry in step with each layout pass.
		cst.rescale();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Runs after measuring as well, so the slider's geometry is updated before its first touch
		// even if no layout pass has happened yet.
		cst.rescale();
	}

	// ============= Implementation of the Interface ===============

	@Override
	public void open(VTab tab) {

	}

	@Override
	public void close(VTab tab) {
		// ===============close Camera
		if (mCamera != null) {
			// Releases the camera and nulls the handle, as the tab's willHide does, so later
			// switches do not touch a released camera.
			mCamera.release();
			mCamera = null;
		}
	}

	// =============================================================

	@Override
	public View getView(VTab tab) {
		// Returns no separate view.
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	public void setSwitch(int lightSwitch)
	{
		int changeVal = 1 - lightSwitch;
			ImageView iLight = (ImageView)findViewById(R.id.varta_light);

			// 1 gives alpha 255 (fully opaque) and 0 gives alpha 0 (transparent).
			iLight.setAlpha(lightSwitch * 0xFF);
			// With haveCamera set but no open camera, both flash helpers return without doing
			// anything.
			if (haveCamera == true) {
				if (lightSwitch != 0) {
					processOnClick();
				
				} else {
					processOffClick();
				}
		}
	}
	
}
