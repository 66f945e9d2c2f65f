/*
 * Turns a horizontal scroll view into a pager that snaps to multiples of its own width. Each touch
 * goes first to a GestureDetector, whose scroll callback drags the content. Events it leaves
 * unhandled reach the snapping code, which records the scroll position on down and, on up or
 * cancel, picks a page from the drag distance and animates there. Every scroll change, including
 * those animations, is reported to the optional listener.
 */
package com.peldevo.library.widgets.pagescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.peldevo.library.listeners.OnValueChangeListener;

public class SnappingHScroll extends HorizontalScrollView {
	private GestureDetector gestureDetector;
	private int touchOrigin;

	private OnValueChangeListener onValueChangeListener;

	public void initHS() {
		gestureDetector = new GestureDetector(new SHSGestureDetector());
	}

	public SnappingHScroll(Context context) {
		super(context);
		initHS();
	}

	public SnappingHScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHS();
	}

	public SnappingHScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHS();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Move events are consumed by onScroll, so down, up and cancel fall through here;
		// super.onTouchEvent is never called, so the base class's own drag and fling handling
		// never runs.
		if (!gestureDetector.onTouchEvent(event)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchOrigin = getScrollX();
			}
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {

				getXOffset();
				int _pageNum = getPageNum();
				int _displacement = Math.abs(getScrollX() - touchOrigin);

				boolean _isLeftSwipe = getScrollX() > touchOrigin;
				if (_isLeftSwipe) {
					// Width 400, touchOrigin 400, scrollX 520 gives page 1 and displacement 120 >
					// 100, so it snaps to page 2 at 800; scrollX 480 moves only 80 and returns to
					// page 1.
					if (_displacement > getWidth() / 4) {
						smoothScrollToPage(_pageNum + 1);
					} else {
						smoothScrollToPage(_pageNum);
					}
				} else {
					// Width 400, touchOrigin 400, scrollX 280 floors to page 0 with displacement
					// 120, so it snaps to 0; scrollX 320 moves only 80, floors to 0 and snaps back
					// to page 1.
					if (_displacement > getWidth() / 4) {
						smoothScrollToPage(_pageNum);
					} else {
						smoothScrollToPage(_pageNum + 1);
					}
				}
			}
		}
		return true;
	}

	class SHSGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX is the change since the previous callback, positive when the finger moves
			// left, so the content follows the finger.
			smoothScrollBy((int) distanceX, 0);
			return true;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onValueChangeListener != null) {
			onValueChangeListener.onValueChange();
		}
	}

	public void smoothScrollToPage(int _pageNum) {
		smoothScrollTo(getWidth() * _pageNum, 0);
	}

	/**
	 * Before layout getWidth() is 0, and the int modulo here and division below then throw
	 * ArithmeticException.
	 */
	public int getXOffset() {
		return getScrollX() % getWidth();
	}

	public int getPageNum() {
		return getScrollX() / getWidth();
	}

	public void setOnValueChangeListener(
			OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	public OnValueChangeListener getOnValueChangeListener() {
		return onValueChangeListener;
	}

}
