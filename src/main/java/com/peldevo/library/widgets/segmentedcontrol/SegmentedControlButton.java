/*
 * Draws a radio button as one segment of a segmented control: a vertical gradient chosen by the
 * checked state, the label centred in the matching text paint, and a black rectangular border.
 * Setup builds the paints and scales the text padding by display density. onSizeChanged centres
 * the label horizontally and shrinks both text paints together until the label fits the padded
 * bounds. onDraw uses those results and does not call the base class drawing.
 */
package com.peldevo.library.widgets.segmentedcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.peldevo.library.utils.SysLog;
import com.peldevo.library.utils.YWGUtils;
import com.peldevo.library.view.ViewUtils;

public class SegmentedControlButton extends RadioButton {
	private SysLog sysLog = null;
	private GradientDrawable gradChecked = null;
	private GradientDrawable gradDefault = null;
	/**
	 * Read only when onDraw rebuilds the drawables, so a gradient colour change shows on the next
	 * redraw; the setters do not invalidate the view.
	 */
	private int colorGradCheckedFrom = Color.argb(255, 220, 220, 220);
	private int colorGradCheckedTo = Color.argb(255, 17, 17, 17);
	private int colorGradNormalFrom = Color.argb(255, 165, 165, 165);
	private int colorGradNormalTo = Color.argb(255, 0, 0, 0);
	private int colorTextChecked = Color.WHITE;
	private int colorTextNormal = Color.LTGRAY;

	private float mX;
	private int pickerWidth;
	private int pickerHeight;

	private Paint segCtrlTextNormalPaint = null;
	private Paint segCtrlTextCheckedPaint = null;
	/**
	 * The initial 4 goes through ViewUtils.getDipFromPx with the density during setup, but a value
	 * passed to setSegCtrlTextPadding is stored unconverted and is used from the next
	 * onSizeChanged.
	 */
	private int segCtrlTextPadding = 4;
	private float segCtrlTextMinSize = 5;
	private float scale = 0;
	private Paint segCtrlBorderPaint = null;

	public SegmentedControlButton(Context context) {
		super(context);
		initSCB();
	}

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSCB();
	}

	public SegmentedControlButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initSCB();
	}

	private void initSCB() {
		sysLog = new SysLog(getContext(), toString());
		segCtrlBorderPaint = new Paint();
		segCtrlBorderPaint.setColor(Color.BLACK);
		segCtrlBorderPaint.setStyle(Paint.Style.STROKE);

		segCtrlTextNormalPaint = new Paint();
		segCtrlTextNormalPaint.setAntiAlias(true);
		segCtrlTextNormalPaint.setColor(colorTextNormal);
		segCtrlTextNormalPaint.setTextAlign(Paint.Align.CENTER);

		segCtrlTextCheckedPaint = new Paint();
		segCtrlTextCheckedPaint.setAntiAlias(true);
		segCtrlTextCheckedPaint.setColor(colorTextChecked);
		segCtrlTextCheckedPaint.setTextAlign(Paint.Align.CENTER);

		scale = getContext().getResources().getDisplayMetrics().density;
		segCtrlTextPadding = ViewUtils.getDipFromPx(scale, segCtrlTextPadding);
	}

	@Override
	public void onDraw(Canvas canvas) {
		gradChecked = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				colorGradCheckedFrom, colorGradCheckedTo });
		gradDefault = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				colorGradNormalFrom, colorGradNormalTo });

		String text = getText().toString();
		if (isChecked()) {
			gradChecked.setBounds(getRectOfControl());
			gradChecked.draw(canvas);
		} else {
			gradDefault.setBounds(getRectOfControl());
			gradDefault.draw(canvas);
		}

		// Both paints always share one size, so measuring with the normal paint serves both
		// states. The baseline sits half the text height below the middle: height 40 and text
		// height 12 give y = 26.
		float _h = YWGUtils.getTextHeight(segCtrlTextNormalPaint, text);
		float _y = getHeight() / 2 + _h / 2;
		canvas.drawText(text, mX, _y, (isChecked()) ? segCtrlTextCheckedPaint
				: segCtrlTextNormalPaint);
		// Drawn last so the border sits over the gradient and the text.
		canvas.drawRect(getRectOfControl(), segCtrlBorderPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		mX = w * .5f;

		// ---> Shrink the text size until the text fits inside the padded rect

		String _text = getText().toString();
		float _textSize = getTextSize();

		Rect _currentRect = getRectOfControl();
		Rect _targetRect = new Rect(_currentRect.left + segCtrlTextPadding,
				_currentRect.top + segCtrlTextPadding, _currentRect.right
						- segCtrlTextPadding, _currentRect.bottom
						- segCtrlTextPadding);
		segCtrlTextCheckedPaint.setTextSize(_textSize);
		segCtrlTextNormalPaint.setTextSize(_textSize);
		// Sizes drop by one from the view's text size until the normal paint fits or the next step
		// falls below segCtrlTextMinSize. Starting at 12 with minimum 5 and no fit, sizes 12 down
		// to 5 are tried and the paints keep 5, even though the text still overflows.
		while (!YWGUtils.doesTextFitInRect(_targetRect, segCtrlTextNormalPaint,
				_text)) {
			_textSize--;
			if (_textSize < segCtrlTextMinSize)
				break;
			segCtrlTextCheckedPaint.setTextSize(_textSize);
			segCtrlTextNormalPaint.setTextSize(_textSize);
		}
	}

	private Rect getRectOfControl() {
		// Whole view bounds in local coordinates, shared by the fill, the border and the fitting
		// rect.
		return new Rect(0, 0, getWidth(), getHeight());
	}

	public int getColorGradCheckedFrom() {
		return colorGradCheckedFrom;
	}

	public void setColorGradCheckedFrom(int colorGradCheckedFrom) {
		this.colorGradCheckedFrom = colorGradCheckedFrom;
	}

	public int getColorGradCheckedTo() {
		return colorGradCheckedTo;
	}

	public void setColorGradCheckedTo(int colorGradCheckedTo) {
		this.colorGradCheckedTo = colorGradCheckedTo;
	}

	public int getColorGradNormalFrom() {
		return colorGradNormalFrom;
	}

	public void setColorGradNormalFrom(int colorGradNormalFrom) {
		this.colorGradNormalFrom = colorGradNormalFrom;
	}

	public int getColorGradNormalTo() {
		return colorGradNormalTo;
	}

	public void setColorGradNormalTo(int colorGradNormalTo) {
		this.colorGradNormalTo = colorGradNormalTo;
	}

	public int getColorTextChecked() {
		return colorTextChecked;
	}

	public void setColorTextChecked(int colorTextChecked) {
		// Unlike the gradient setters, this updates the paint at once.
		this.colorTextChecked = colorTextChecked;
		segCtrlTextCheckedPaint.setColor(colorTextChecked);
	}

	public int getColorTextNormal() {
		return colorTextNormal;
	}

	public void setColorTextNormal(int colorTextNormal) {
		this.colorTextNormal = colorTextNormal;
		segCtrlTextNormalPaint.setColor(colorTextNormal);
	}

	public Paint getSegCtrlBorderPaint() {
		return segCtrlBorderPaint;
	}

	public Paint getSegCtrlTextNormalPaint() {
		return segCtrlTextNormalPaint;
	}

	public Paint getSegCtrlTextCheckedPaint() {
		return segCtrlTextCheckedPaint;
	}

	public int getSegCtrlTextPadding() {
		return segCtrlTextPadding;
	}

	public void setSegCtrlTextPadding(int segCtrlTextPadding) {
		this.segCtrlTextPadding = segCtrlTextPadding;
	}

	public float getSegCtrlTextMinSize() {
		return segCtrlTextMinSize;
	}

	public void setSegCtrlTextMinSize(float segCtrlTextMinSize) {
		this.segCtrlTextMinSize = segCtrlTextMinSize;
	}

}
