package com.belnovo.icity.start;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's Activity with removeDialog and getCurrentFocus as Android has them: Robolectric's
 * removeDialog only forgets the managed dialog, Android's also dismisses it (a progress dialog that
 * the app removed stayed on screen); Robolectric's getCurrentFocus answers only what a test set,
 * Android's the window's focused view (leaving the places search after typing threw).
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog d = getDialogById(id);
		if (d != null) d.dismiss();
		super.removeDialog(id);
	}

	@Implementation
	@Override
	protected View getCurrentFocus() {
		return real.getWindow() != null ? real.getWindow().getCurrentFocus() : null;
	}
}
