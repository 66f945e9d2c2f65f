package com.belnovo.icity.modules.barcode.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belnovo.kekkh.R;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the camera's framing rectangle, outlines it and
 * draws the laser line across its middle.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(2);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The framing rectangle is in the screen's pixels (the preview fills the screen).
		int[] at = new int[2];
		getLocationOnScreen(at);
		Rect frame = new Rect(CameraManager.get().getFramingRect());
		frame.offset(-at[0], -at[1]);
		int width = getWidth();
		int height = getHeight();
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(laserColor);
		canvas.drawRect(frame.left + 2, frame.centerY() - 1, frame.right - 2, frame.centerY() + 1, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
