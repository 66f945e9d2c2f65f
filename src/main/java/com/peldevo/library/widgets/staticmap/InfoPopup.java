/*
 * Draws a map callout bubble above an anchor point, shifted by positionVec. The constructor scales
 * sizes by the density factor, builds the paints, measures the texts and sizes the bubble once.
 * draw then paints one of two looks: the background bitmap stretched to that size with the content
 * text, or a translucent rounded box with an optional title band, a pointer triangle and an
 * optional details bitmap. Position and offset can change between draws; text and sizes cannot.
 */
package com.peldevo.library.widgets.staticmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.peldevo.library.utils.YWGUtils;
import com.peldevo.library.view.ViewUtils;

public class InfoPopup {

	private int contentTxtWidth;
	private int contentTxtHeight;
	private int titleTxtWidth;
	private int titleTxtHeight;
	private int strokeWidth;
	private int bubbleContentFullWidth;
	private int bubbleContentFullHeight;
	private int bubbleContentHalfWidth;
	private int bubbleContentHalfHeight;
	private Bitmap bmpDetails = null;
	private Bitmap bmpBackground = null;
	private Point positionVec = null;
	private Point ptBtnDetails = null;
	private String title = null;
	private String contentText = null;
	private Paint paintTitleText = null;
	private Paint paintContentText = null;
	private Paint paintPath = null;
	/**
	 * Corner radii stay in raw pixels, unlike the density-scaled sizes.
	 */
	private int radX = 8;
	private int radY = 8;

	private final float scale;

	private int txtPadding;
	private int triangleSize;
	private int txtNameSize;
	private int txtLocationSize;
	private int lineSpacing;

	private Point position = null;

	public InfoPopup(final Point position, String title, String contentText,
			float dpiScale, Point positionVec, final Bitmap bmpDetails,
			final Bitmap bmpBackground) {
		this.position = position;
		this.bmpDetails = bmpDetails;
		this.title = title;
		this.contentText = contentText;
		this.scale = dpiScale;
		this.positionVec = positionVec;
		this.bmpBackground = bmpBackground;

		paintPath = new Paint();
		paintPath.setStrokeWidth(ViewUtils.getDipFromPx(scale, 2));
		paintPath.setARGB(80, 0, 0, 0);
		paintPath.setStyle(Paint.Style.FILL);

		strokeWidth = ViewUtils.getDipFromPx(scale, 2);
		txtPadding = ViewUtils.getDipFromPx(scale, 10);
		triangleSize = ViewUtils.getDipFromPx(scale, 20);
		txtNameSize = ViewUtils.getDipFromPx(scale, 24);
		txtLocationSize = ViewUtils.getDipFromPx(scale, 20);
		lineSpacing = ViewUtils.getDipFromPx(scale, 2);
		setTxtAttribs();
		setBubbleAttribs();
	}

	private void setTxtAttribs() {
		paintTitleText = new Paint();
		paintTitleText.setColor(Color.WHITE);
		paintTitleText.setStrokeWidth(strokeWidth);
		paintTitleText.setStyle(Paint.Style.FILL);
		paintTitleText.setTextAlign(Paint.Align.LEFT);
		paintTitleText.setAntiAlias(true);
		paintTitleText.setTextSize(txtNameSize);

		paintContentText = new Paint();
		paintContentText.setColor(Color.WHITE);
		paintContentText.setStrokeWidth(strokeWidth);
		paintContentText.setStyle(Paint.Style.FILL);
		paintContentText.setTextAlign(Paint.Align.LEFT);
		paintContentText.setAntiAlias(true);
		paintContentText.setTextSize(txtLocationSize);

		// A null title measures as zero, so the bubble fits the content alone; contentText is
		// measured and drawn without such a check.
		titleTxtHeight = (title!=null)?YWGUtils.getTextHeight(paintTitleText, title):0;
		titleTxtWidth = (title!=null)?YWGUtils.getTextWidth(paintTitleText, title):0;
		contentTxtHeight = YWGUtils
				.getTextHeight(paintContentText, contentText);
		contentTxtWidth = YWGUtils.getTextWidth(paintContentText, contentText);
	}

	private void setBubbleAttribs() {
		int _greaterWidth = Math.max(titleTxtWidth, contentTxtWidth);
		// Padding 10, title 120 by 24 and content 90 by 20 give a 140 by 64 bubble, with halves 70
		// and 32.
		bubbleContentFullWidth = txtPadding * 2 + _greaterWidth;
		bubbleContentFullHeight = titleTxtHeight + contentTxtHeight + txtPadding
				* 2;

		bubbleContentHalfWidth = bubbleContentFullWidth / 2;
		bubbleContentHalfHeight = bubbleContentFullHeight / 2;
	}

	public void draw(Canvas canvas) {
		if (bmpBackground == null) {
			drawWithCustom(canvas);
		} else {
			drawWithImage(canvas);
		}
	}

	private void drawWithImage(Canvas canvas) {
		// Centred horizontally on the anchor with its bottom edge on it, as this mode has no
		// pointer triangle; the title is not drawn.
		int ptX = position.x - bubbleContentHalfWidth
				+ positionVec.x;
		int ptY = position.y - bubbleContentFullHeight
				+ positionVec.y;

		RectF _rectFull = new RectF(ptX, ptY, ptX + bubbleContentFullWidth, ptY
				+ bubbleContentFullHeight);
		// A null source rect stretches the whole bitmap to _rectFull.
		canvas.drawBitmap(bmpBackground, null, _rectFull, null);
		canvas.drawText(contentText, ptX + txtPadding, ptY
				+ bubbleContentHalfHeight + contentTxtHeight / 2,
				paintContentText);
	}

	private void drawWithCustom(Canvas canvas) {
		int ptX = position.x - bubbleContentHalfWidth
				+ positionVec.x;
		// Raised a further triangleSize so the pointer fits between the bubble's bottom and the
		// anchor.
		int ptY = position.y - bubbleContentFullHeight - triangleSize
				+ positionVec.y;

		RectF _rectFull = new RectF(ptX, ptY, ptX + bubbleContentFullWidth, ptY
				+ bubbleContentFullHeight);
		RectF _rectTitle = new RectF(ptX, ptY, ptX + bubbleContentFullWidth, ptY
				+ bubbleContentHalfHeight);

		Paint _pBigRect = new Paint();
		_pBigRect.setARGB(80, 0, 0, 0);
		_pBigRect.setStrokeWidth(strokeWidth);
		_pBigRect.setStyle(Paint.Style.FILL);

		Paint _pSmallRect = new Paint();
		_pSmallRect.setARGB(50, 255, 255, 255);
		_pSmallRect.setStrokeWidth(strokeWidth);
		_pSmallRect.setStyle(Paint.Style.FILL);

		canvas.drawRoundRect(_rectFull, radX, radY, _pBigRect);
		
		if(title!=null){
			canvas.drawRoundRect(_rectTitle, radX, radY, _pSmallRect);
		}

		if(title!=null){
			// Baselines sit a quarter and three quarters down, each lowered by half its text
			// height: height 64 gives 16+12 = 28 for the title and 48+10 = 58 for the content.
			canvas.drawText(title,ptX+txtPadding,ptY+bubbleContentHalfHeight/2+titleTxtHeight/2,paintTitleText);
			canvas.drawText(contentText, ptX + txtPadding, ptY
					+ bubbleContentHalfHeight/2*3 + contentTxtHeight / 2,
					paintContentText);
		}else{
			canvas.drawText(contentText, ptX + txtPadding, ptY
					+ bubbleContentHalfHeight + contentTxtHeight / 2,
					paintContentText);
		}

		// Pointer triangle below the bubble
		int triangleX = position.x + positionVec.x;
		// The tip is at the shifted anchor; the base is 2*triangleSize wide and lies triangleSize
		// higher, on the bubble's bottom edge.
		int triangleY = position.y + positionVec.y;
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(triangleX, triangleY);
		path.lineTo(triangleX - triangleSize, triangleY - triangleSize);
		path.lineTo(triangleX + triangleSize, triangleY - triangleSize);
		path.lineTo(triangleX, triangleY);
		path.close();
		canvas.drawPath(path, paintPath);

		if (bmpDetails != null) {
			// Right-aligned in the bubble, with its top a quarter of the way down.
			ptBtnDetails = new Point(ptX + bubbleContentFullWidth
					- bmpDetails.getWidth(), ptY + bubbleContentHalfHeight / 2);
			canvas.drawBitmap(bmpDetails, ptBtnDetails.x, ptBtnDetails.y, null);
		}

	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public void setPositionVec(Point positionVec) {
		this.positionVec = positionVec;
	}

}
