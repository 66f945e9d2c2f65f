// Stand-in for the wheel widget library (kankan.wheel), which no registry serves: a wheel that
// shows its current item, and turns through its items when scrolled from code, telling its
// listeners that the scroll started, each change of item, and that it finished. Touch turning is
// left out (the app only turns wheels from code). Must be used from the UI thread, like any view.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class WheelView extends LinearLayout {

	private AbstractWheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
		adapter = viewAdapter;
		showItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range indexes wrap round on a cyclic wheel and are ignored on another. */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic)
			index = ((index % count) + count) % count;
		if (index < 0 || index >= count || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		showItem();
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, currentItem);
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Turns the wheel by itemsToScroll items (negative: the other way) in time ms. */
	public void scroll(final int itemsToScroll, int time) {
		final int start = currentItem;
		for (OnWheelScrollListener l : scrollingListeners)
			l.onScrollingStarted(this);
		ValueAnimator animator = ValueAnimator.ofInt(0, itemsToScroll);
		animator.setDuration(time);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setCurrentItem(start + (Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				setCurrentItem(start + itemsToScroll);
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingFinished(WheelView.this);
			}
		});
		animator.start();
	}

	private void showItem() {
		View cached = getChildCount() > 0 ? getChildAt(0) : null;
		View item = adapter.getItem(currentItem, cached, this);
		if (item != cached) {
			removeAllViews();
			addView(item);
		}
	}
}
