/*
 * Draws an info bubble on a map for one geographic point: a translucent rounded box with a name
 * line and a locality line, a triangle pointing down to the marker, and a details bitmap at its
 * right edge. The constructor scales sizes by the density factor and measures the texts once. Each
 * draw recomputes the bubble's screen position from the map projection and records where the
 * details button went. Single taps pass through a GestureDetector: a tap near that recorded button
 * runs the listener, and any other tap removes the overlay from the map's list and redraws the
 * map. A tap is handled using the button position set by the most recent draw.
 */
package com.peldevo.library.widgets.mapkit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.peldevo.library.utils.YWGUtils;
import com.peldevo.library.view.ViewUtils;

import java.util.List;

/**
 * Map overlay drawing an info bubble above a marker, with a details button.
 */
public class BubbleOverlay extends Overlay {

    private Paint paintNameText;
    private Paint paintLocationText;
    private int txtNameHeight;
    private int txtLocationHeight;
    private Paint paintPath;
    private int strokeWidth;
    private int txtPadding;
    private int txtNameWidth;
    private int triangleSize;
    private int bubbleContentFullHeight;
    private int bubbleContentFullWidth;
    private int txtNameSize;
    private int txtLocationSize;
    private int markerSize;
    private final float scale;
    private Bitmap bmpDetails = null;
    /**
     * Width and height in pixels of the marker graphic; the width is added to the bubble content
     * width and the height lifts the bubble above the marker.
     */
    private Camera.Size markerRectSize = null;
    private List<Overlay> mapOverlayList = null;
    private MapView mapView = null;
    private GeoPoint geoPoint = null;
    private Point ptBtnDetails = null;
    private String userName = null;
    private String userLocality = null;

    private GestureDetector gestureDetector = null;

    /**
     * Corner radii of the rounded rectangles, in raw pixels.
     */
    private int radX = 8;
    private int radY = 8;

    private BubbleCallbackListener callBackListener = null;

    /**
     * BubbleOverlay basic constructor.
     */
    public BubbleOverlay(List<Overlay> mapOverlayList, MapView mapView,
            GeoPoint ptPos, String sUsername, String sUserLocality, float scale,
            Camera.Size markerRectSize, int markerSize, Bitmap bmpDetails) {
        this.bmpDetails = bmpDetails;
        this.markerSize = markerSize;
        this.mapOverlayList = mapOverlayList;
        this.mapView = mapView;
        this.geoPoint = ptPos;
        this.userName = sUsername;
        this.userLocality = sUserLocality;

        gestureDetector = new GestureDetector(new VPGestureDetector());
        this.scale = scale;
        this.markerRectSize = markerRectSize;

        paintPath = new Paint();
        // getDipFromPx multiplies by scale and rounds half up: with scale 1.5, the values 2, 10,
        // 20 and 24 become 3, 15, 30 and 36.
        paintPath.setStrokeWidth(ViewUtils.getDipFromPx(scale, 2));
        // The same translucent black as the bubble body, so the triangle reads as part of it.
        paintPath.setARGB(80, 0, 0, 0);
        paintPath.setStyle(Paint.Style.FILL);
        strokeWidth = ViewUtils.getDipFromPx(scale, 2);
        txtPadding = ViewUtils.getDipFromPx(scale, 10);
        triangleSize = ViewUtils.getDipFromPx(scale, 20);
        txtNameSize = ViewUtils.getDipFromPx(scale, 24);
        txtLocationSize = ViewUtils.getDipFromPx(scale, 20);

        setTxtAttributes();
    }

    /**
     * Sets the text paint attributes and measures the bubble content.
     */
    private void setTxtAttributes() {

        paintNameText = new Paint();
        paintNameText.setColor(Color.WHITE);
        paintNameText.setStrokeWidth(strokeWidth);
        paintNameText.setStyle(Paint.Style.FILL);
        paintNameText.setTextAlign(Paint.Align.LEFT);
        paintNameText.setAntiAlias(true);
        paintNameText.setTextSize(txtNameSize);

        paintLocationText = new Paint();
        paintLocationText.setColor(Color.WHITE);
        paintLocationText.setStrokeWidth(strokeWidth);
        paintLocationText.setStyle(Paint.Style.FILL);
        paintLocationText.setTextAlign(Paint.Align.LEFT);
        paintLocationText.setAntiAlias(true);
        paintLocationText.setTextSize(txtLocationSize);

        // Sizes are measured once here, so they match only the name and locality passed to the
        // constructor.
        txtNameHeight = YWGUtils.getTextHeight(paintNameText, userName);
        txtNameWidth = YWGUtils.getTextWidth(paintNameText, userName);

        txtLocationHeight = YWGUtils.getTextHeight(paintLocationText,
                userLocality);

        // The wider of the name and locality texts is used. Padding on both sides and
        // markerRectSize.width are added to it.
        int txtLocationWidth = YWGUtils.getTextWidth(paintLocationText, userLocality);
        // Example: a name 200 px wide, a locality 150 px wide, padding 15 and marker width 40 give
        // 200 + 30 + 40 = 270.
        bubbleContentFullWidth = (int) (Math.max(txtNameWidth, txtLocationWidth) + txtPadding * 2
                + (markerRectSize.width));
        // Height stacks both lines, with padding above and below.
        bubbleContentFullHeight = (int) (txtNameHeight + txtLocationHeight + txtPadding * 2);

    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        // The bubble is drawn only in the non-shadow pass.
        if (shadow) {
            return;
        }

        // The bubble is at least half the canvas wide and a tenth as tall, growing to fit the
        // measured content. Example: a 480 by 800 canvas starts at 240 by 80, and content 270 wide
        // widens it to 270.
        int bubbleWidth = canvas.getWidth() / 2;
        int bubbleHeight = canvas.getHeight() / 10;

        // Adjust bubble width to fit the content
        if (bubbleContentFullWidth > bubbleWidth) {
            bubbleWidth = bubbleContentFullWidth;
        }

        // Adjust bubble height to fit the content
        if (bubbleContentFullHeight > bubbleHeight) {
            bubbleHeight = bubbleContentFullHeight;
        }

        int bubbleHalfWidth = bubbleWidth / 2;
        int bubbleHalfHeight = bubbleHeight / 2;

        // Set position
        Point coordPt = new Point();
        mapView.getProjection().toPixels(geoPoint, coordPt);
        // Centered horizontally on the point; the bottom edge sits markerRectSize.height plus
        // triangleSize above it, leaving room for the marker and the triangle.
        int ptX = coordPt.x - bubbleHalfWidth;
        int ptY = coordPt.y - bubbleHeight - markerRectSize.height
                - triangleSize;

        // Prepare rectangles
        RectF _bigRect = new RectF(ptX, ptY, ptX + bubbleWidth, ptY
                + bubbleHeight);
        // Covers the upper half of the bubble, giving a lighter band over the dark body.
        RectF _smallRect = new RectF(ptX, ptY, ptX + bubbleWidth, ptY
                + bubbleHeight / 2);

        Paint _pBigRect = new Paint();
        _pBigRect.setARGB(80, 0, 0, 0);
        _pBigRect.setStrokeWidth(strokeWidth);
        _pBigRect.setStyle(Paint.Style.FILL);

        Paint _pSmallRect = new Paint();
        _pSmallRect.setARGB(50, 255, 255, 255);
        _pSmallRect.setStrokeWidth(strokeWidth);
        _pSmallRect.setStyle(Paint.Style.FILL);

        // Draw them
        canvas.drawRoundRect(_bigRect, radX, radY, _pBigRect);
        // Drawn after the body so the highlight shows over it. The texts come next so they sit on
        // top of both; each baseline is half a text height below a guide line, a quarter of the
        // bubble height down for the name and three quarters down for the locality.
        canvas.drawRoundRect(_smallRect, radX, radY, _pSmallRect);

        // Title text
        canvas.drawText(userName, txtPadding + ptX, ptY + bubbleHeight / 4
                + txtNameHeight / 2, paintNameText);

        // Locality text
        canvas.drawText(userLocality, txtPadding + ptX, ptY + (bubbleHeight / 4)
                * 3 + txtLocationHeight / 2, paintLocationText);

        // Triangle
        int triangleX = coordPt.x;
        // The apex is at the top of the marker and the base lies triangleSize higher, on the
        // bubble's bottom edge.
        int triangleY = coordPt.y - markerRectSize.height;
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(triangleX, triangleY);
        path.lineTo(triangleX - triangleSize, triangleY - triangleSize);
        path.lineTo(triangleX + triangleSize, triangleY - triangleSize);
        path.lineTo(triangleX, triangleY);
        path.close();

        canvas.drawPath(path, paintPath);

        // Details button
        ptBtnDetails = new Point(ptX + bubbleWidth - bmpDetails.getWidth(),
                ptY + (int) (bubbleHalfHeight / 2));
        // The button is right-aligned inside the bubble, its top a quarter of the bubble height
        // below the bubble top, for example 20 px for an 80 px bubble. ptBtnDetails keeps this
        // screen position for hit testing until the next draw.
        canvas.drawBitmap(bmpDetails, ptBtnDetails.x, ptBtnDetails.y, null);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // Events are fed to the detector, which calls onSingleTapConfirmed once a tap is known not
        // to start a double tap.
        return gestureDetector.onTouchEvent(event);
    }

    public void setGeoPoint(GeoPoint ptNewPos) {
        // Takes effect at the next draw; nothing here triggers a redraw.
        geoPoint = ptNewPos;

    }

    public void setCallBackListener(BubbleCallbackListener callBackListener) {
        // May stay null; a tap on the button then runs no callback.
        this.callBackListener = callBackListener;

    }

    // A tap on the details button fires the callback; a tap elsewhere closes the bubble.
    private class VPGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            Point touchPosition = new Point((int) event.getX(),
                    (int) event.getY());
            // The hit area is a square of half-side markerSize around the button's center from the
            // last draw, with strict bounds, so a tap exactly markerSize away misses. Example:
            // center (300, 120) with markerSize 30 accepts x from 271 to 329.
            Point ptBtnDetailsCenter = new Point(ptBtnDetails.x
                    + bmpDetails.getWidth() / 2, ptBtnDetails.y
                    + bmpDetails.getHeight() / 2);

            boolean didTouch = false;
            if (ViewUtils.checkPositionMarkerCollision(touchPosition,
                    ptBtnDetailsCenter, markerSize)) {
                didTouch = true;
                if (callBackListener != null) {
                    callBackListener.doCallback();
                }

            } else {
                // Removing the overlay from the list shared with the map hides the bubble;
                // invalidate makes the map redraw without it.
                mapOverlayList.remove(BubbleOverlay.this);
                mapView.invalidate();
            }

            return didTouch;
        }

    }

}
