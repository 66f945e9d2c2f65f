/*
 * Opens _url in whichever app handles ACTION_VIEW for it; startActivity throws if no app can
 * handle it.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentTools {
	public static void startUrlViewer(Context _context, String _url) {
		Intent _intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_url));
		_context.startActivity(_intent);
	}
}
