// Stand-in for the wheel widget library (kankan.wheel), which no registry serves: told when a
// scroll of the wheel starts and when it ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
