/*
 * Draws a map info bubble for a place onto a canvas and returns the rectangle the bubble
 * background covers. The bubble is centred horizontally on the given point, and its bottom edge
 * sits on that point. The single static draw method loads the two nine-patch backgrounds and the
 * close icon from resources on first use into static fields that later calls share. It also caches
 * category arrow drawables by resource name in two parallel vectors. Small mode draws a shortened
 * title and a coloured arrow, full mode draws title, subtitle and a close icon, and sizes in both
 * scale with the shorter canvas side.
 */
package com.belnovo.icity.modules.places.map.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.util.Vector;

public class BubbleDrawer {

	/**
	 * Loaded once from resources, the first time draw receives a non-null context, then reused by
	 * every later call.
	 */
	public static NinePatchDrawable bubble = null;
	public static NinePatchDrawable bubbleSelected = null;
	public static BitmapDrawable close = null;
	/**
	 * Parallel caches: the name at index i in arrowNames identifies the drawable at index i in
	 * arrows, so both are always appended together.
	 */
	private static Vector<Drawable> arrows = null;
	private static Vector<String> arrowNames = null;

	public final static int MODE_SMALL = 0;
	public final static int MODE_FULL = 1;

	private final static int SMALL_ARROW_SIZE_HEIGHT_IN_PERCENT = 100;
	private final static int FULL_CLOSE_SIZE_HEIGHT_IN_PERCENT = 40;

	private final static int SMALL_PLUS_RELATIVE_PADDING_LEFT_PERCENT = 0;
	private final static int SMALL_PLUS_RELATIVE_PADDING_RIGHT_PERCENT = 0;
	private final static int SMALL_PLUS_RELATIVE_PADDING_TOP_PERCENT = 3;
	private final static int SMALL_PLUS_RELATIVE_PADDING_BOTTOM_PERCENT = 3;

	private final static int FULL_PLUS_RELATIVE_PADDING_LEFT_PERCENT = 3;
	private final static int FULL_PLUS_RELATIVE_PADDING_RIGHT_PERCENT = 2;
	private final static int FULL_PLUS_RELATIVE_PADDING_TOP_PERCENT = 6;
	private final static int FULL_PLUS_RELATIVE_PADDING_BOTTOM_PERCENT = 6;

	/**
	 * Bubble width is a percentage of the shorter canvas side, and bubble height is a percentage
	 * of that width, not of the canvas.
	 */
	public final static int SMALL_BUBBLE_HEIGHT_IN_PERCENT = 24;
	public final static int SMALL_BUBBLE_WIDTH_IN_PERCENT = 66;

	private final static int SMALL_FONT_SIZE_IN_PERCENT = 60;
	private final static int FULL_TITLE_FONT_SIZE_IN_PERCENT = 40;
	private final static int FULL_SUBTITLE_FONT_SIZE_IN_PERCENT = 30;

	private final static int FULL_BUBBLE_HEIGHT_IN_PERCENT = 35;
	private final static int FULL_BUBBLE_WIDTH_IN_PERCENT = 66;
	private final static int FULL_SPACE_BETWEEN_LINES = 10;
	/**
	 * Added on top of the percentage-based bottom padding in both modes.
	 */
	private final static int FIX_PADDING_BOTTOM_PX = 30;

	private final static int FIX_PADDING_LEFT_PX = 6;
	private final static int FIX_PADDING_RIGHT_PX = 6;
	private final static int FIX_PADDING_TOP_PX = 6;

	/**
	 * Applied after the percentage sizing, so small canvases still get a bubble at least this
	 * large.
	 */
	private final static int MIN_BUBBLE_WIDTH_IN_PIXELS = 200;
	private final static int MIN_BUBBLE_HEIGHT_IN_PIXELS = 58;

	private final static int FULL_SUBTITLE_COLOR = Color.GRAY;
	private final static int TITLE_COLOR = Color.BLACK;

	/**
	 * Returns null when the canvas is null, no background could be loaded, the canvas has zero
	 * width or height, or the mode is neither MODE_SMALL nor MODE_FULL.
	 */
	public static Rect draw(int horizontalCenterOnScreen, int verticalCenterOnScreen, boolean selected, int mode,
			Place place, Canvas canvas, Context context) {
		if (arrows == null) {
			arrows = new Vector<Drawable>();
		}
		if (arrowNames == null) {
			arrowNames = new Vector<String>();
		}
		Rect bubbleRect = null;
		if (canvas != null) {
			if (context != null) {
				// Without a context on the first call, both backgrounds stay null, bubbleToDraw is
				// null, and nothing is drawn.
				if (bubble == null) {
					bubble = (NinePatchDrawable) context.getResources().getDrawable(
							R.drawable.balloon_overlay_unfocused);
				}
				if (bubbleSelected == null) {
					bubbleSelected = (NinePatchDrawable) context.getResources().getDrawable(
							R.drawable.balloon_overlay_focused);
				}
			}

			NinePatchDrawable bubbleToDraw = selected ? bubbleSelected : bubble;

			if (bubbleToDraw != null) {
				int displayWidth = canvas.getWidth();
				int displayHeight = canvas.getHeight();
				int bubbleWidthPx;
				int bubbleHeightPx;

				if ((displayWidth > 0) && (displayHeight > 0)) {
					Paint textPaint = new Paint();
					textPaint.setAntiAlias(true);
					textPaint.setTextAlign(Paint.Align.LEFT);

					int paddingLeft;
					int paddingRight;
					int paddingTop;
					int paddingBottom;

					// An unrecognised mode falls through the switch, leaving bubbleRect null.
					switch (mode) {
						case MODE_SMALL: {
							// bubble size
							bubbleWidthPx = Math.min(displayWidth, displayHeight) * SMALL_BUBBLE_WIDTH_IN_PERCENT / 100;
							// Example on a 480x800 canvas: width = 480*66/100 = 316 and height =
							// 316*24/100 = 75, both already above the pixel minimums.
							bubbleHeightPx = bubbleWidthPx * SMALL_BUBBLE_HEIGHT_IN_PERCENT / 100;
							bubbleWidthPx = Math.max(bubbleWidthPx, MIN_BUBBLE_WIDTH_IN_PIXELS);
							bubbleHeightPx = Math.max(bubbleHeightPx, MIN_BUBBLE_HEIGHT_IN_PIXELS);
							// paddings
							paddingLeft = bubbleWidthPx * SMALL_PLUS_RELATIVE_PADDING_LEFT_PERCENT / 100 + FIX_PADDING_LEFT_PX;
							paddingTop = bubbleHeightPx * SMALL_PLUS_RELATIVE_PADDING_TOP_PERCENT / 100 + FIX_PADDING_TOP_PX;
							paddingRight = bubbleWidthPx * SMALL_PLUS_RELATIVE_PADDING_RIGHT_PERCENT / 100 + FIX_PADDING_RIGHT_PX;
							paddingBottom = bubbleHeightPx * SMALL_PLUS_RELATIVE_PADDING_BOTTOM_PERCENT / 100
									+ FIX_PADDING_BOTTOM_PX;
							// bubble rect
							bubbleRect = new Rect(horizontalCenterOnScreen - (bubbleWidthPx / 2), verticalCenterOnScreen
									- bubbleHeightPx, horizontalCenterOnScreen + (bubbleWidthPx / 2), verticalCenterOnScreen);
							// draw bubble
							bubbleToDraw.setBounds(bubbleRect);
							// Integer halving means an odd width loses one pixel; width 316 spans
							// the centre minus 158 to the centre plus 158.
							bubbleToDraw.draw(canvas);
							// Continuing the example: paddings are left 6, top 75*3/100+6 = 8,
							// right 6 and bottom 2+30 = 32, so the usable height is 75-8-32 = 35.
							int usableHeightPx = bubbleHeightPx - paddingTop - paddingBottom;
							// arrow
							int arrowSizeHeight = usableHeightPx * SMALL_ARROW_SIZE_HEIGHT_IN_PERCENT / 100;
							// The arrow is drawn square, so its height (35 in the example) is also
							// reserved as width on the right, leaving 316-6-35-6 = 269 for text.
							int usableWidthPx = bubbleWidthPx - paddingLeft - arrowSizeHeight - paddingRight;

							// title
							int titleTextSizePx = usableHeightPx * SMALL_FONT_SIZE_IN_PERCENT / 100;
							textPaint.setTypeface(Typeface.DEFAULT);
							textPaint.setColor(TITLE_COLOR);
							textPaint.setTextSize(titleTextSizePx);
							String title = place.title;
							// Each pass removes three characters and appends two dots, a net
							// shortening of one character. The loop stops at three characters even
							// if the text is still too wide; for example, "Central Park" becomes
							// "Central P.." after one pass.
							while ((title.length() > 3) && (textPaint.measureText(title) > usableWidthPx)) {
								title = title.substring(0, title.length() - 3) + "..";
							}
							int fixAdjust = titleTextSizePx / 5;
							// Centres a box the height of the text size within the usable height
							// and lifts the baseline by a fifth of that size. With size 21 and
							// adjust 4, the baseline is top + 8 + 7 + 21 - 4 = top + 32.
							canvas.drawText(title, bubbleRect.left + paddingLeft, bubbleRect.top + paddingTop
									+ ((usableHeightPx - titleTextSizePx) / 2) + titleTextSizePx - fixAdjust, textPaint);
							// arrow
							String drawableIdentifier = null;
							// The arrow resource name comes from the category colour, so a place
							// whose category is not found gets no arrow.
							PlaceCategory pc = PlaceCategory.findCategoryWithId(place.category_id);
							if (pc != null) {
								drawableIdentifier = "arrow_" + pc.color;
							}
							Drawable arrowImg = null;
							if (drawableIdentifier != null) {
								// arrow drawables are cached by their resource name
								int index = arrowNames.indexOf(drawableIdentifier);
								// On a cache miss the drawable is looked up by name in
								// AppManager.MAIN_PACKAGE. A result of 0 means no such resource
								// and caches nothing, so the lookup is repeated on the next draw.
								if (index != -1) {
									arrowImg = arrows.elementAt(index);
								} else if (context != null) {
									int resId = context.getResources().getIdentifier(drawableIdentifier, "drawable",
											AppManager.MAIN_PACKAGE);
									if (resId != 0) {
										arrowImg = context.getResources().getDrawable(resId);
										if (arrowImg != null) {
											arrows.add(arrowImg);
											arrowNames.add(drawableIdentifier);
										}
									}
								}
							}

							if (arrowImg != null) {
								// Square arrow, right-aligned inside the right padding and
								// vertically centred in the usable height.
								Rect arrowRect = new Rect(bubbleRect.right - paddingRight - arrowSizeHeight, bubbleRect.top
										+ paddingTop + ((usableHeightPx - arrowSizeHeight) / 2), bubbleRect.right - paddingRight,
										bubbleRect.top + paddingTop + ((usableHeightPx - arrowSizeHeight) / 2) + arrowSizeHeight);
								arrowImg.setBounds(arrowRect);
								arrowImg.draw(canvas);
							}

						}
							break;
						case MODE_FULL: {
							// bubble size
							bubbleWidthPx = Math.min(displayWidth, displayHeight) * FULL_BUBBLE_WIDTH_IN_PERCENT / 100;
							// Same 480x800 example: 316 by 110, paddings 15/12/12/36, usable
							// height 62, close icon 24, usable text width 265, title 24, line gap
							// 6, subtitle 18.
							bubbleHeightPx = bubbleWidthPx * FULL_BUBBLE_HEIGHT_IN_PERCENT / 100;
							bubbleWidthPx = Math.max(bubbleWidthPx, MIN_BUBBLE_WIDTH_IN_PIXELS);
							bubbleHeightPx = Math.max(bubbleHeightPx, MIN_BUBBLE_HEIGHT_IN_PIXELS);
							// paddings
							paddingLeft = bubbleWidthPx * FULL_PLUS_RELATIVE_PADDING_LEFT_PERCENT / 100 + FIX_PADDING_LEFT_PX;
							paddingTop = bubbleHeightPx * FULL_PLUS_RELATIVE_PADDING_TOP_PERCENT / 100 + FIX_PADDING_TOP_PX;
							paddingRight = bubbleWidthPx * FULL_PLUS_RELATIVE_PADDING_RIGHT_PERCENT / 100 + FIX_PADDING_RIGHT_PX;
							paddingBottom = bubbleHeightPx * FULL_PLUS_RELATIVE_PADDING_BOTTOM_PERCENT / 100
									+ FIX_PADDING_BOTTOM_PX;
							// bubble rect
							bubbleRect = new Rect(horizontalCenterOnScreen - (bubbleWidthPx / 2), verticalCenterOnScreen
									- bubbleHeightPx, horizontalCenterOnScreen + (bubbleWidthPx / 2), verticalCenterOnScreen);
							// draw bubble
							bubbleToDraw.setBounds(bubbleRect);
							bubbleToDraw.draw(canvas);
							int usableHeightPx = bubbleHeightPx - paddingTop - paddingBottom;
							// close button
							int closeSize = usableHeightPx * FULL_CLOSE_SIZE_HEIGHT_IN_PERCENT / 100;
							int usableWidthPx = bubbleWidthPx - paddingLeft - closeSize - paddingRight;
							// With a null place only the background is drawn, and the bubble
							// rectangle is still returned.
							if (place != null) {
								int titleTextSizePx = usableHeightPx * FULL_TITLE_FONT_SIZE_IN_PERCENT / 100;
								int lineSpacePx = usableHeightPx * FULL_SPACE_BETWEEN_LINES / 100;
								int subtitleTextSizePx = usableHeightPx * FULL_SUBTITLE_FONT_SIZE_IN_PERCENT / 100;
								// title
								textPaint.setTypeface(Typeface.DEFAULT);
								textPaint.setColor(TITLE_COLOR);
								textPaint.setTextSize(titleTextSizePx);
								String text = place.title;
								while ((text.length() > 3) && (textPaint.measureText(text) > usableWidthPx)) {
									text = text.substring(0, text.length() - 3) + "..";
								}
								// The title baseline is top padding plus the title size, for
								// example top + 12 + 24 = top + 36.
								canvas.drawText(text, bubbleRect.left + paddingLeft, bubbleRect.top + paddingTop
										+ titleTextSizePx, textPaint);
								// subtitle
								textPaint.setColor(FULL_SUBTITLE_COLOR);
								textPaint.setTextSize(subtitleTextSizePx);
								text = place.subtitle;
								while ((text.length() > 3) && (textPaint.measureText(text) > usableWidthPx)) {
									text = text.substring(0, text.length() - 3) + "..";
								}
								// The subtitle baseline is the title size plus the line gap plus
								// the subtitle size below the top padding, for example top + 12 +
								// 24 + 6 + 18 = top + 60.
								canvas.drawText(text, bubbleRect.left + paddingLeft, bubbleRect.top + paddingTop
										+ titleTextSizePx + lineSpacePx + subtitleTextSizePx, textPaint);
								// close
								if (context != null && close == null) {
									close = (BitmapDrawable) context.getResources().getDrawable(
											R.drawable.balloon_overlay_close);
								}
								if (close != null) {
									// Square icon pinned to the top-right corner of the padded
									// area, level with the title.
									Rect closeRect = new Rect(bubbleRect.right - paddingRight - closeSize, bubbleRect.top
											+ paddingTop, bubbleRect.right - paddingRight, bubbleRect.top + paddingTop
											+ closeSize);
									close.setBounds(closeRect);
									close.draw(canvas);
								}
							}
						}
							break;
					}

				}
			}
		}
		// Bounds of the drawn background, or null in the cases where nothing was drawn.
		return bubbleRect;
	}

}
