package com.belnovo.icity.start;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's Activity with removeDialog as Android has it: Robolectric's only forgets the managed
 * dialog, Android's also dismisses it (a progress dialog that the app removed stayed on screen).
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(Activity.class)
public class RemoveDialogShadow extends ShadowActivity {
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog d = getDialogById(id);
		if (d != null) d.dismiss();
		super.removeDialog(id);
	}
}
