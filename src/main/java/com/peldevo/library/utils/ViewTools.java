package com.peldevo.library.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldevo.library.lists.ItemListAdapter;

/**
 * Tools for Android Views.
 */
public class ViewTools
	{
	//<editor-fold defaultstate="collapsed" desc="Static members">
	public static final String LOG_TAG = "ViewTools";
	public static boolean DEBUG = false;
	//</editor-fold>

	public static View getView(Context _context, ViewGroup _parent, int _resourceId,
		boolean _attachToRoot)
		{
		LayoutInflater _inflater =
			( LayoutInflater ) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With _attachToRoot true, inflate returns _parent rather than the newly inflated view.
		View _view = _inflater.inflate(_resourceId, _parent, _attachToRoot);

		return _view;
		}

	public static void doRemoveSoftInputFromView(Context _context, View _view)
		{
		InputMethodManager imm =
			( InputMethodManager ) _context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Flag 0 hides the keyboard even if it was opened explicitly.
		imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
		}

	public static void doSetImageButtonBrightness(ImageButton _view, int _brightnessLevel)
		{
		// _brightnessLevel is expected in 0 to 255. The multiply colour is white, so the source
		// colours are kept and this grey is added to each channel, while alpha is
		// kept.
		int _brightness = Color.rgb(_brightnessLevel, _brightnessLevel, _brightnessLevel);
		LightingColorFilter _lightingColorFilter =
			new LightingColorFilter(0xFFFFFFFF, _brightness);

		_view.setColorFilter(_lightingColorFilter);
		}

	public static void doSetImageViewBrightness(ImageView _view, int _brightnessLevel)
		{
		int _brightness = Color.rgb(_brightnessLevel, _brightnessLevel, _brightnessLevel);
		LightingColorFilter _lightingColorFilter =
			new LightingColorFilter(0xFFFFFFFF, _brightness);

		_view.setColorFilter(_lightingColorFilter);
		}

	public static <T> void doReloadViewsInViewGroupUsingAdapter(ViewGroup _vg,
		ItemListAdapter< T > _adapter, T[] _itemList)
		{
		// The lock only excludes other code that synchronizes on the same ViewGroup.
		synchronized (_vg)
			{
			_vg.removeAllViews();
			_adapter.setItemList(_itemList);

			// A null list still clears the group and hands null to the adapter. Each item view is
			// built fresh with a null convertView.
			if (_itemList != null)
				{
				for (int i = 0; i < _adapter.getCount(); i++)
					{
					View _programCellView = _adapter.getView(i, null, _vg);
					_vg.addView(_programCellView);
					}
				}
			}
		}

	public static void doSetWindowDithering(Activity _activity)
		{
		// A 32-bit window format together with FLAG_DITHER reduces banding in gradients.
		_activity.getWindow().setFormat(PixelFormat.RGBA_8888);
		_activity.getWindow()
			.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		}

	/**
	 * Return the center coordinates of a View as an integer array.
	 *
	 * @param view the view
	 * @return the coordinates of the center x,y
	 */
	public static int[] getCenterOfView(View view)
		{
		// getLeft and getTop are relative to the parent, so the centre is in parent coordinates.
		// For example, left 100 and width 50 give x 125.
		int x = view.getLeft() + view.getWidth() / 2;
		int y = view.getTop() + view.getHeight() / 2;

		final int[] pos = { x, y };

		return pos;
		}

	/**
	 * Determine the views location on Screen as an integer array.
	 *
	 * @param view the view
	 * @return the x,y location on screen
	 */
	public static int[] getViewLocationOnScreen(View view)
		{
		int loc[] = new int[2];
		view.getLocationOnScreen(loc);
		return loc;
		}

	public int[] getViewLocationInWindow(View view)
		{
		int loc[] = new int[2];
		view.getLocationInWindow(loc);
		return loc;
		}

	public static void moveViewInsideRelativeLayoutWithEvent(View view, MotionEvent event)
		{
		float[] xy = getViewAbsoluteTopLeftPositionWithPointInCenter(view, event.getRawX(),
			event.getRawY()
			);

		// The view must carry RelativeLayout.LayoutParams, or this cast throws.
		RelativeLayout.LayoutParams lp = ( RelativeLayout.LayoutParams ) view.getLayoutParams();
		lp.leftMargin = ( int ) xy[0];
		lp.topMargin = ( int ) xy[1];

		view.setLayoutParams(lp);
		}

	/**
	 * Get an absolute position of a view with source reference
	 * raw zero position being the absolute equivalent of
	 * relative ( 0,0 ) ( taking the view parent reference position into
	 * account as well.
	 *
	 * @param view the View in question
	 * @param rawX absolute X position
	 * @param rawY absolute Y position
	 * @return the abs top left pos. of this View on screen.
	 */
	public static float[] getViewAbsoluteTopLeftPositionWithPointInCenter(View view,
		float rawX, float rawY)
		{
		int absParentLoc[] = getViewLocationOnScreen(( View ) view.getParent());
		// Width and height are halved with integer division. For example, raw x 300, width 100 and
		// parent at screen x 40 give a left margin of 210, which places the touch point at the
		// view's centre.
		float[] pos = { rawX - view.getWidth() / 2 - absParentLoc[0],
			rawY - view.getHeight() / 2 - absParentLoc[1] };
		return pos;
		}

	/**
	 * Get the drawing rectangle of a view on the Screen. Takes World coordinates in account.
	 *
	 * @param view the view
	 * @return the World drawing rectangle
	 */
	public static Rect getViewDrawingRectOnScreen(View view)
		{
		int[] locXY = getViewLocationOnScreen(view);
		Rect rect = new Rect();

		// getDrawingRect is in local coordinates. Its left and top are replaced by the screen
		// position, and right and bottom are shifted by it. For an unscrolled 200x100 view at
		// screen (50, 80), this gives (50, 80, 250, 180).
		view.getDrawingRect(rect);

		rect.left = locXY[0];
		rect.top = locXY[1];

		rect.right += rect.left;
		rect.bottom += rect.top;
		return rect;
		}

	/**
	 * Checks on the Screen, if the drawing rectangles of two views are intersecting.
	 *
	 * @param view1 the first view.
	 * @param view2 the second view.
	 * @return true if the drawing rectangles are intersecting.
	 */
	public static boolean checkIfViewsIntersectOnScreen(View view1, View view2)
		{
		Rect view1Rect = getViewDrawingRectOnScreen(view1);
		Rect view2Rect = getViewDrawingRectOnScreen(view2);

		// intersect() also shrinks view1Rect to the overlap. It is a local copy, so no caller sees
		// the change.
		return view1Rect.intersect(view2Rect);
		}

	/**
	 * The drawing rectangle of a view.
	 *
	 * @param view the view
	 * @return the drawing rectangle of a view.
	 */
	public static Rect getDrawingRectOfView(View view)
		{
		Rect rect = new Rect();
		view.getDrawingRect(rect);
		return rect;
		}

	/**
	 * Set the layout parameters of a view with a RectF object as the source.
	 *
	 * @param _view the view.
	 * @param _rect the RectF object.
	 */
	public static void setViewLayoutParamsToRect(final View _view, final RectF _rect)
		{
		// Only RelativeLayout or LinearLayout params and their subclasses are updated; any other
		// type leaves the view unchanged. Fractions are truncated toward zero.
		if (RelativeLayout.LayoutParams.class.isAssignableFrom
			(
			_view.getLayoutParams()
			.getClass()
			))
			{
			RelativeLayout.LayoutParams _lp = ( RelativeLayout.LayoutParams )
				_view.getLayoutParams();
			_lp.leftMargin = (int) _rect.left;
			_lp.topMargin = (int) _rect.top;
			_lp.width = (int) _rect.width();
			_lp.height = (int) _rect.height();
			_view.setLayoutParams(_lp);
			}
		else if (LinearLayout.LayoutParams.class.isAssignableFrom(
			_view.getLayoutParams().
				getClass()
			))
			{
			LinearLayout.LayoutParams _lp = ( LinearLayout.LayoutParams )
				_view.getLayoutParams();
			_lp.leftMargin = (int) _rect.left;
			_lp.topMargin = (int) _rect.top;
			_lp.width = (int) _rect.width();
			_lp.height = (int) _rect.height();
			_view.setLayoutParams(_lp);
			}
		}
	}
