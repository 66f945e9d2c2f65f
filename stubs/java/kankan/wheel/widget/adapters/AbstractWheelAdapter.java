// Stand-in for the wheel widget library (kankan.wheel), which no registry serves: gives the wheel
// its items, a view each.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {
	public abstract int getItemsCount();

	/** The view of item index; cachedView is a view this adapter gave before, to reuse, or null. */
	public abstract View getItem(int index, View cachedView, ViewGroup parent);
}
