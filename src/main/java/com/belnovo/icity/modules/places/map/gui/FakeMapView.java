/*
 * Shows a static map image that can be panned and zoomed, with place pins drawn over it and an
 * info bubble for the selected pin. Latitude and longitude become fractions of the image through
 * four corner coordinates that init reads from MessageCenter. init must run first because it
 * creates the image object; the first onDraw then sizes and places it, since only then are the
 * view's width and height known. refreshPins rebuilds the pin list and asks for a redraw. Touches
 * go to MultiTouchController, which asks getDraggableObjectAtPoint for a target; that method
 * handles bubble and pin taps itself, and otherwise hands back the image for dragging.
 */
package com.belnovo.icity.modules.places.map.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.icity.modules.places.map.control.FakeItem;
import com.belnovo.icity.modules.places.map.data.DoublePoint;
import com.zalmerel.AppManager;

import java.util.Vector;

import org.metalev.multitouch.controller.MultiTouchController;
import org.metalev.multitouch.controller.MultiTouchController.PointInfo;
import org.metalev.multitouch.controller.MultiTouchController.PositionAndScale;

/**
 * The view acts as its own multi-touch canvas, and Img is the only object that can be dragged or
 * scaled.
 */
public class FakeMapView extends View implements MultiTouchController.MultiTouchObjectCanvas<FakeMapView.Img> {

	/**
	 * pins and pinNames are parallel caches: the drawable at index j was loaded for the name at
	 * index j. Both only grow, in refreshPins, so each pin resource is loaded once.
	 */
	Vector<BitmapDrawable> pins;
	Vector<String> pinNames;

	/**
	 * These are fractions of a pin's intrinsic size. The 0.5/0.5 hotspot puts the pin's center on
	 * the place's point. The tap area and the bubble anchor use only the left 80% of the width.
	 * Example: a 40x60 pin anchors its bubble at left+16, top+30.
	 */
	private static final double PIN_HEAD = 0.5d, PIN_AREA_WO_SHADOW = 0.8d,
			PIN_HOTSPOT_X = 0.5d, PIN_HOTSPOT_Y = 0.5d;

	/**
	 * items stays sorted by xpos+ypos ascending, and selected is null or one of its elements.
	 * bubbleActionTime stamps the last selection or bubble action, so taps within 250 ms of it are
	 * ignored.
	 */
	Vector<FakeItem> items;
	public FakeItem selected;
	boolean selectedPressed;
	long bubbleActionTime;
	Rect lastBubbleRect; // used for touch test
	/**
	 * This is the lower bound on the starting scale that is passed to Img.init.
	 */
	float initial_scale;

	/**
	 * The image is set up here rather than in init because Img.init reads the view's size, which
	 * is known only after layout. The jump target is used only on this first set-up.
	 */
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImag != null) {
			if (!mImag.inited) {
				mImag.init(getContext().getResources(), this, initial_scale, false);
				if (jump_to_target) {
					DoublePoint dp = latLonToXY(target_lat, target_lon, this.ctlx, this.ctly,
							this.ctrx, this.ctry, this.cblx, this.cbly, this.cbrx, this.cbry);
					// jumpCenterTo expects pixels from the image's own left and top edge, so the
					// fraction is multiplied by the scaled image size. Example: an image spanning
					// 2000 px with dp.x=0.25 gives 500.
					this.mImag.jumpCenterTo(
							(float) ((this.mImag.maxX - this.mImag.minX) * dp.x), (float) ((this.mImag.maxY - this.mImag.minY) * dp.y));
				}
			}
			if (mImag.inited) this.mImag.draw(canvas);
		}

		// Pins are drawn in list order, so later, lower pins overlap earlier ones. The bubble
		// comes after all pins so it lies on top.
		Rect selectedPinRect = null;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				FakeItem item = (FakeItem) items.elementAt(i);
				if (item.pin == null) continue;
				Rect pinRect = pinRectForItem(item);
				item.pin.setBounds(pinRect);
				item.pin.draw(canvas);
				if (selected == item) selectedPinRect = pinRect;
			}
		}

		if (selectedPinRect != null) {
			// For a pin rect of left=100 and width 40, the anchor x is 100+round(40*0.8/2)=116.
			int cx = selectedPinRect.left
					+ (int) Math
							.round((double) (selectedPinRect.right - selectedPinRect.left) * (PIN_AREA_WO_SHADOW) / 2d);
			int cy = selectedPinRect.top
					+ (int) Math.round((double) (selectedPinRect.bottom - selectedPinRect.top) * PIN_HEAD);
			// The returned rect is kept so that getDraggableObjectAtPoint can hit-test the bubble
			// that was last drawn.
			lastBubbleRect = BubbleDrawer.draw(cx, cy, selectedPressed, BubbleDrawer.MODE_FULL, selected.place, canvas, getContext());
		}

		if (this.mShowDebugInfo) {
			drawMultitouchDebugMarks(canvas);
		}
	}

	/**
	 * Maps an item's 0..1 position onto the image's current screen bounds, then offsets by the
	 * hotspot. Example: minX=-100, maxX=1900, xpos=0.5 give x=900, and a 40 px pin spans 880..920.
	 */
	private Rect pinRectForItem(FakeItem i) {
		double x = mImag.minX + (mImag.maxX - mImag.minX) * i.xpos;
		double y = mImag.minY + (mImag.maxY - mImag.minY) * i.ypos;
		int w = i.pin.getIntrinsicWidth();
		int h = i.pin.getIntrinsicHeight();
		x -= (double) w * PIN_HOTSPOT_X;
		y -= (double) h * PIN_HOTSPOT_Y;
		Rect res = new Rect((int) Math.round(x), (int) Math.round(y),
				(int) Math.round(x) + w, (int) Math.round(y) + h);
		return res;
	}

	/**
	 * These are set by refreshPins and read only while the image is not yet initialised.
	 */
	boolean jump_to_target;
	double target_lat;
	double target_lon;

	/**
	 * These are the corner coordinates, x being longitude and y latitude, for the top-left,
	 * top-right, bottom-left and bottom-right corners.
	 */
	double ctlx;
	double ctly;
	double ctrx;
	double ctry;
	double cblx;
	double cbly;
	double cbrx;
	double cbry;

	/**
	 * The top-left and bottom-right corners are read directly. The other two are optional: any
	 * exception while reading them falls back to an axis-aligned rectangle, so top-right becomes
	 * (bottom-right longitude, top-left latitude).
	 */
	public void init(Object bitmapOrAssetName, float inital_scale) {
		initial_scale = inital_scale;

		ctlx = ((Double) MessageCenter.getInstance()
				.requestInfo("FMAP_TOP_LEFT_LONGITUDE", null)).doubleValue();
		ctly = ((Double) MessageCenter.getInstance()
				.requestInfo("FMAP_TOP_LEFT_LATITUDE", null)).doubleValue();
		cbrx = ((Double) MessageCenter.getInstance()
				.requestInfo("FMAP_BOTTOM_RIGHT_LONGITUDE", null)).doubleValue();
		cbry = ((Double) MessageCenter.getInstance()
				.requestInfo("FMAP_BOTTOM_RIGHT_LATITUDE", null)).doubleValue();
		try {
			this.ctrx = ((Double) MessageCenter.getInstance()
					.requestInfo("FMAP_TOP_RIGHT_LONGITUDE", null)).doubleValue();
			this.ctry = ((Double) MessageCenter.getInstance()
					.requestInfo("FMAP_TOP_RIGHT_LATITUDE", null)).doubleValue();
		} catch (Exception e) {
			this.ctrx = cbrx;
			this.ctry = ctly;
		}
		try {
			this.cblx = ((Double) MessageCenter.getInstance()
					.requestInfo("FMAP_BOTTOM_LEFT_LONGITUDE", null)).doubleValue();
			this.cbly = ((Double) MessageCenter.getInstance()
					.requestInfo("FMAP_BOTTOM_LEFT_LATITUDE", null)).doubleValue();
		} catch (Exception e) {
			this.cblx = ctlx;
			this.cbly = cbry;
		}

		// The image is created only on the first call. Later calls refresh the corners and the
		// scale but keep the first image source.
		if (mImag == null) {
			if (bitmapOrAssetName instanceof Bitmap)
				mImag = new Img((Bitmap) bitmapOrAssetName);
			else mImag = new Img((String) bitmapOrAssetName);
			mLinePaintTouchPointCircle.setColor(Color.YELLOW);
			mLinePaintTouchPointCircle.setStrokeWidth(5);
			mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
			mLinePaintTouchPointCircle.setAntiAlias(true);
		}
	}

	/**
	 * Rebuilds items from the full place list. It keeps only places of desiredType and, for
	 * original places, only enabled categories. Each pin becomes a fraction of the image.
	 * lastBubbleRect is cleared so a stale bubble cannot be hit before the next draw.
	 */
	public void refreshPins(boolean jump_to, double lat, double lon, int desiredType, MapTabSettings mapSettings) {
		AppManager.log("desired place type: " + desiredType);
		this.lastBubbleRect = null;
		this.jump_to_target = jump_to;
		this.target_lat = lat;
		this.target_lon = lon;

		if (pins == null) pins = new Vector<BitmapDrawable>();

		if (pinNames == null) pinNames = new Vector<String>();

		items = new Vector<FakeItem>();
		try {
			Vector<Place> places = Place.getVector(false, null, true);

			for (int i = 0; i < places.size(); i++) {
				Place p = places.elementAt(i);

				if (p.type != desiredType) continue;

				if (p.type == Place.TYPE_ORIGINAL && !mapSettings.isCatEnabled(p.category_id)) continue;

				FakeItem item = new FakeItem(p);
				DoublePoint dp = latLonToXY(item.place.latitude, item.place.longitude, this.ctlx,
						this.ctly, this.ctrx, this.ctry, this.cblx, this.cbly,
						this.cbrx, this.cbry);
				if (dp != null) {
					item.xpos = dp.x;
					item.ypos = dp.y;

					// Fractions outside 0..1 lie off the image, so those places get no pin.
					if (!(item.xpos >= 0d && item.xpos <= 1d && item.ypos >= 0d && item.ypos <= 1d)) { // outside of this image
						AppManager.log(item.place.id + " place is outside of the fake map image.");
						continue;
					}

					BitmapDrawable pin = null;
					// The pin resource name is "pin_" plus the category color, "pin_default" when
					// the category is not found, or "pin_event" for other place types.
					// getIdentifier returns 0 for a missing name, and a place without a pin is
					// never added to items.
					String color = "default";
					if (item.place.type == Place.TYPE_ORIGINAL) {
						PlaceCategory cat = PlaceCategory
								.findCategoryWithId(item.place.category_id);
						if (cat != null) color = cat.color;
					} else color = "event";
					String pinName = "pin_" + color;
					int j = this.pinNames.indexOf(pinName);
					if (j != -1) pin = (BitmapDrawable) this.pins.elementAt(j);
					else {
						int rid = getContext().getResources().getIdentifier(pinName, "drawable", AppManager.MAIN_PACKAGE);
						if (rid != 0) {
							pin = (BitmapDrawable) getContext().getResources().getDrawable(rid);
							if (pin != null) {
								this.pins.add(pin);
								this.pinNames.add(pinName);
							}
						}
					}

					if (pin != null) {
						item.pin = pin;
						// Selection is matched by place id because the rebuilt list holds new
						// FakeItem objects. This check covers items that get inserted, and the one
						// below covers items that get appended.
						if (this.selected != null && this.selected.place.id == item.place.id) selected = item;
						// keep items sorted by xpos + ypos so the lower pins are drawn on top
						int t = 0;
						// This is an insertion step: the item goes before the first element with a
						// larger sum, so equal sums keep arrival order. Example: sums 0.3, 0.8 and
						// a new 0.5 give index 1. Setting item to null ends the loop and skips the
						// append.
						while (item != null && t < items.size())
							if (items.elementAt(t).xpos + items.elementAt(t).ypos > item.xpos + item.ypos) {
								items.insertElementAt(item, t);
								item = null;
							} else t++;

						if (item != null) {
							items.add(item);

							// same place, different object
							if (this.selected != null && this.selected.place.id == item.place.id)
							{
								selected = item;
							}
						}
					}
				}
			}
			AppManager.log("number of items: " + items.size());
		} catch (Exception e) {
			// On an exception the items built so far remain and are still drawn.
			AppManager.log(e);
		}
		invalidate();
	}

	/**
	 * Centers the image on the place and selects the list item with the same id. The search is
	 * linear; selected becomes null when the place was filtered out or lies off the image.
	 */
	public void jumpTo(Place place) {
		DoublePoint dp = this.latLonToXY(place.latitude, place.longitude, this.ctlx, this.ctly, this.ctrx, this.ctry, this.cblx, this.cbly, this.cbrx, this.cbry);
		this.mImag.jumpCenterTo((float) ((this.mImag.maxX - this.mImag.minX) * dp.x), (float) ((this.mImag.maxY - this.mImag.minY) * dp.y));
		FakeItem item = null;
		int t = 0;
		while (item == null && t < items.size()) {
			item = (FakeItem) items.elementAt(t);
			if (item.place.id != place.id) {
				item = null;
				t++;
			}
		}
		AppManager.log(item == null ? "selected item not found" : "");
		selected = item;
		this.invalidate();
	}

	/**
	 * Finds the latitude's fraction along the left and right edges and the longitude's fraction
	 * along the top and bottom edges. It then intersects the two resulting lines in the unit
	 * square, which handles a skewed quadrilateral. For a rectangle top=bottom=u and left=right=v,
	 * so denom is -1 and the result is (u,v). Example: ctlx=10, ctrx=20, longitude 12.5 gives
	 * u=0.25. It returns null when denom is 0.
	 */
	private DoublePoint latLonToXY(double latitude, double longitude, double ctlx, double ctly, double ctrx, double ctry, double cblx, double cbly, double cbrx, double cbry) {
		DoublePoint res = null;
		double left = (latitude - ctly) / (cbly - ctly);
		double right = (latitude - ctry) / (cbry - ctry);
		double top = (longitude - ctlx) / (ctrx - ctlx);
		double bottom = (longitude - cblx) / (cbrx - cblx);

	    /*
		Line 1 goes between (top,0) and (bottom,1)
		Line 2 goes between (0,left) and (1,right)
		Calculate intersection of two lines, by calculating intersection of two lines from resepctive begin and end pairs
			*/
		double x1 = top, y1 = 0d, x2 = bottom, y2 = 1d, x3 = 0d, y3 = left, x4 = 1d, y4 = right;
		double xr = 0d, yr = 0d; // result (intersection) coordinate
		double denom = ((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4));
		if (denom != 0d) // lines are not parallel
		{
			xr = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3
					* y4 - y3 * x4))
					/ denom;
			yr = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3
					* y4 - y3 * x4))
					/ denom;
			res = new DoublePoint(xr, yr);
		}
		return res;
	}

	/**
	 * This is the largest scale factor that a gesture may reach.
	 */
	private static final double MAX_ZOOM = 8;

	private Img mImag;

	/** Handles multi-touch input events. */
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(
			this);

	/** Pointinfo and info for multi-touch dragging override. */
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

	/**
	 * When true, onDraw adds yellow circles at the touch points.
	 */
	private boolean mShowDebugInfo = false;
	private Paint mLinePaintTouchPointCircle = new Paint();

	public FakeMapView(final Context context) {
		this(context, null);
	}

	public FakeMapView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FakeMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only repaints; no selection or movement happens here.
	 */
	public void trackballClicked() {
		invalidate();
	}

	private void drawMultitouchDebugMarks(Canvas canvas) {
		// At most two touch points are marked, each with a radius of 50 plus pressure*80, and a
		// line joins them when both are down.
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
						mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
						mLinePaintTouchPointCircle);
		}
	}

	// ---------------------------------------------------------
	// Img inner class
	class Img {

		/**
		 * Holds one of three sources. init prefers bmp, then resId, then assetName. width and
		 * height are unscaled pixels, while min/max are screen coordinates of the scaled image's
		 * edges.
		 */
		private Bitmap bmp;
		private int resId;

		private boolean inited;
		private String assetName;
		private Drawable drawable;
		private int width, height;
		private float centerX, centerY;
		private float scaleX, scaleY;
		private float angle;
		private float minX, maxX, minY, maxY;
		private int displayWidth, displayHeight;

		public Img(int resId, float initial_scale) {
			this.resId = resId;
			this.assetName = null;
			this.bmp = null;
			inited = false;
		}

		public Img(String assetName) {
			this.resId = 0;
			this.assetName = assetName;
			this.bmp = null;
			inited = false;
		}

		public Img(Bitmap bmp) {
			this.resId = 0;
			this.assetName = null;
			this.bmp = bmp;
			inited = false;
		}

		private void getMetrics(View v) {
			// Called from init, so the bounds checks in setPos use the view size at that moment.
			displayWidth = v.getWidth();
			displayHeight = v.getHeight();
		}

		/**
		 * Loads the image and sets its position and scale.
		 */
		public void init(Resources res, View v, float initial_scale,
				boolean forceReload) {

			// Load the image(s) if we haven't already

			if (drawable == null || forceReload) {
				// The drawable is built only once unless forceReload is set, and the intrinsic
				// size is read from it.
				if (this.bmp != null) drawable = new BitmapDrawable(this.bmp);
				else if (this.resId != 0) drawable = res.getDrawable(resId);
				else if (this.assetName != null) try {
					Bitmap bmp = AppManager
								.getBitmapFromAsset(this.assetName);
					if (bmp != null) drawable = new BitmapDrawable(bmp);
				} catch (Exception ex) {
					AppManager.log(ex);
				}

				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();
			}

			float x, y, sx, sy;

			if (!inited || forceReload) {
				getMetrics(v);
				// The starting position is centered in the view, scaled to
				// cover the whole view

				x = displayWidth / 2;
				// The start position centers the image in the view. The scale makes the image
				// cover the view with 5% to spare, and is never below initial_scale. Example: a
				// 480x800 view and a 1000x1000 image give max(0.48,0.8)*1.05=0.84, raised to 1
				// when initial_scale is 1.
				y = displayHeight / 2;

				sx = Math.max(Math.max(displayWidth / (float) width,
						displayHeight / (float) height) * 1.05f, initial_scale);
				sy = sx;
				inited = true;
			} else {
				x = centerX;
				y = centerY;
				sx = scaleX;
				sy = scaleY;
			}

			// The first call runs while scaleX is still 0, so the zoom-out check in setPos cannot
			// fire, and checkBounds=false skips the zoom cap.
			setPos(x, y, sx, sy, 0.0f, false); // This also sets minX, maxX,
												// minY, maxY
		}

		/**
		 * This drops the drawable, so the next init must rebuild it.
		 */
		public void unload() {
			// Free up pointers here...
			drawable = null;
		}

		/**
		 * Gestures use one uniform scale for both axes and always check bounds.
		 */
		public boolean setPos(PositionAndScale newImgPosAndScale) {
			return setPos(newImgPosAndScale.getXOff(),
					newImgPosAndScale.getYOff(), newImgPosAndScale.getScale(),
					newImgPosAndScale.getScale(), newImgPosAndScale.getAngle(),
					true); // this will call back to the other setPos(...)
		}

		/**
		 * @return true if position was legal (or was made legal); false if
		 *         position was illegal and could not be made legal.
		 */
		private boolean setPos(float newCenterX, float newCenterY,
				float newScaleX, float newScaleY, float newAngle,
				boolean checkBounds) {

			// width/2 is integer division before the scale is applied. The proposed edges are
			// computed first and committed only after the checks below.
			float ws = (width / 2 * newScaleX), hs = (height / 2 * newScaleY);

			// Don't let the object get too small or too large.

			float newMinX = newCenterX - ws, newMinY = newCenterY - hs, newMaxX = newCenterX
					+ ws, newMaxY = newCenterY + hs;

			// When zooming out leaves part of the view uncovered, the call retries at the current
			// scale. That retry cannot shrink, so it recurses at most once.
			if ((newScaleX < this.scaleX || newScaleY < this.scaleY)
					&& !(Math.round(newMinX) <= 0 && Math.round(newMinY) <= 0
							&& Math.round(newMaxX) >= displayWidth - 1 && Math
							.round(newMaxY) >= displayHeight - 1))
			// zooming out --it doesn't cover the whole screen anymore
			return setPos(newCenterX, newCenterY, this.scaleX, this.scaleY,
					newAngle, true);

			// Zooming in past MAX_ZOOM is refused during gestures. The false return reaches
			// setPositionAndScale, which then skips the redraw.
			if ((newScaleX > this.scaleX || newScaleY > this.scaleY)
					&& (newScaleX > MAX_ZOOM || newScaleY > MAX_ZOOM)
					&& checkBounds)
			// zooming in --it's reached the max
			return false;

			this.scaleX = newScaleX;
			this.scaleY = newScaleY;

			// move along an axis only if the image still covers the view on
			// that axis

			if (Math.round(newMinX) <= 0 && Math.round(newMaxX) >= displayWidth - 1) {
				this.centerX = newCenterX;
				this.minX = newMinX;
				this.maxX = newMaxX;
			}
			if (Math.round(newMinY) <= 0 && Math.round(newMaxY) >= displayHeight - 1) {
				this.centerY = newCenterY;
				this.minY = newMinY;
				this.maxY = newMaxY;
			}

			// The angle is reset on every call, so gesture rotation never shows.
			this.angle = 0f;

			return true;
		}

		/**
		 * Shifts the image so that the target pixel of the image lands at the view center. Each
		 * axis is clamped so no image edge leaves its view edge. Example: minX=-500, width 2000,
		 * display 480 give a current center of 740; a target of 1000 moves minX to -760. Returns
		 * true if either axis moved without clamping.
		 */
		public boolean jumpCenterTo(float tarcx, float tarcy) {
			boolean rx, ry;
			rx = ry = false;
			float sx = (this.maxX - this.minX), sy = (this.maxY - this.minY);
			float curcx = -this.minX + this.displayWidth / 2;
			float curcy = -this.minY + this.displayHeight / 2;

			float diffx = tarcx - curcx, diffy = tarcy - curcy;
			if (this.minX - diffx > 0) {
				this.minX = 0;
				this.maxX = this.minX + sx;
			} else if (this.maxX - diffx < this.displayWidth - 1) {
				this.maxX = this.displayWidth;
				this.minX = this.maxX - sx;
			} else {
				this.minX = this.minX - diffx;
				this.maxX = this.minX + sx;
				rx = true;
			}
			if (this.minY - diffy > 0) {
				this.minY = 0;
				this.maxY = this.minY + sy;
			} else if (this.maxY - diffy < this.displayHeight - 1) {
				this.maxY = this.displayHeight;
				this.minY = this.maxY - sy;

			} else {
				this.minY = this.minY - diffy;
				this.maxY = this.minY + sy;
				ry = true;
			}
			centerX = (minX + maxX) / 2;
			centerY = (minY + maxY) / 2;
			return (rx || ry);
		}

		/**
		 * The point is in screen coordinates and the edges count as inside.
		 */
		public boolean containsPoint(float scrnX, float scrnY) {
			return (scrnX >= this.minX) && (scrnX <= this.maxX)
					&& (scrnY >= this.minY) && (scrnY <= this.maxY);
		}

		public void draw(Canvas canvas) {
			canvas.save();

			// Translate and rotate the canvas, according to the
			// position and attributes of the dragged Img

			float dx = (maxX + minX) / 2;
			float dy = (maxY + minY) / 2;

			// The bounds are truncated to int, so they can differ from pinRectForItem's rounding
			// by a pixel.
			this.drawable.setBounds((int) minX, (int) minY, (int) maxX,
					(int) maxY);

			canvas.translate(dx, dy);
			canvas.rotate(this.angle * 180.0f / (float) Math.PI);
			canvas.translate(-dx, -dy);

			this.drawable.draw(canvas);
			canvas.restore();
		}

		public Drawable getDrawable() {
			return this.drawable;
		}

		public int getWidth() {
			return this.width;
		}

		public int getHeight() {
			return this.height;
		}

		public float getCenterX() {
			return this.centerX;
		}

		public float getCenterY() {
			return this.centerY;
		}

		public float getScaleX() {
			return this.scaleX;
		}

		public float getScaleY() {
			return this.scaleY;
		}

		public float getAngle() {
			return this.angle;
		}

		public float getMinX() {
			return this.minX;
		}

		public float getMaxX() {
			return this.maxX;
		}

		public float getMinY() {
			return this.minY;
		}

		public float getMaxY() {
			return this.maxY;
		}

	}

	// /callbacks from MultiTouchController

	@Override
	public Img getDraggableObjectAtPoint(PointInfo pt) {
		// Taps within 250 ms of the last action are ignored. A bubble tap in its right eighth and
		// upper half deselects (for a 200 px wide bubble, within 25 px of the right edge). Any
		// other bubble tap toggles the pressed look; when pressed, after 150 ms it sends
		// SHOW_PLACE with the place, or SHOW_EVENT with the negated id. Returning null means no
		// drag starts.
		float x = pt.getX(), y = pt.getY();
		if((System.currentTimeMillis()-this.bubbleActionTime) > 250){
			if(this.selected!=null && this.lastBubbleRect!=null && this.lastBubbleRect.contains(Math.round(x), Math.round(y))){
				if(this.lastBubbleRect.right - x< (this.lastBubbleRect.right - this.lastBubbleRect.left)/8 && (y- this.lastBubbleRect.top)< (this.lastBubbleRect.bottom - this.lastBubbleRect.top)/2 ){
					this.selected = null;
					invalidate();
					this.bubbleActionTime = System.currentTimeMillis();
				}
				else{
					this.selectedPressed = !selectedPressed;
					invalidate();
					
					if(selectedPressed){
						final Handler handler = new Handler();
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override public void run() {
									selectedPressed = false;
									invalidate();
									bubbleActionTime = System.currentTimeMillis();
									if (selected!= null){
										if (selected.place.type == Place.TYPE_ORIGINAL) MessageCenter.getInstance()
													.sendMessage("SHOW_PLACE",
													selected.place, false);
										else MessageCenter.getInstance()
													.sendMessage("SHOW_EVENT",
													Long.valueOf(-1*selected.place.id), false);
									}
	
								}
							}, 150);
						}

					}
				}
				return null;
			}
			
			FakeItem item = null;
			// The search runs from last to first because later items are drawn on top, so the
			// visible pin wins. The hit area is the pin's full height but only the left 80% of its
			// width.
			if (items != null) for (int i = items.size() - 1; i >= 0 && item == null; i--) {
					item = (FakeItem) items.elementAt(i);
					if (item.pin == null){
						item= null;
						continue;
					}
					Rect pinRect = pinRectForItem(item);
					
					if (x < pinRect.left || y < pinRect.top
							|| x > pinRect.left+ (pinRect.right - pinRect.left) * PIN_AREA_WO_SHADOW
							|| y > pinRect.bottom
					) item = null;
				}
			
			// Tapping the selected pin deselects it, and tapping another pin selects it with an
			// unpressed bubble.
			if (item != null)
			{
				if (this.selected != item) {
					this.selected = item;
					this.selectedPressed = false;
					invalidate();
					this.bubbleActionTime = System.currentTimeMillis();
				}
				else{
					this.selected = null;
					invalidate();
					this.bubbleActionTime = System.currentTimeMillis();
				}
				return null;
			}
			if (mImag != null && mImag.containsPoint(x, y)) return mImag;
		}
		return null;
	}

	/**
	 * The touch point is stored only for the debug marks.
	 */
	@Override
	public void selectObject(Img img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		invalidate();
	}

	/**
	 * The controller gets the center, the mean of the two scales and the angle. By the library's
	 * argument order, the flags allow uniform scaling but not separate x/y scaling or rotation.
	 */
	@Override
	public void getPositionAndScale(Img img,
			PositionAndScale objPosAndScaleOut) {
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), true,
				(img.getScaleX() + img.getScaleY()) / 2, false, img.getScaleX(),
				img.getScaleY(), false, img.getAngle());
	}

	/**
	 * The new position goes through setPos's bounds and zoom checks. The result tells the
	 * controller whether it was accepted, and only an accepted change is redrawn.
	 */
	@Override
	public boolean setPositionAndScale(Img img,
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok) invalidate();
		return ok;
	}

	// --Events---------------------------------------------------

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Let the controller act on the events for the correct image
		return multiTouchController.onTouchEvent(event);
	}

}
