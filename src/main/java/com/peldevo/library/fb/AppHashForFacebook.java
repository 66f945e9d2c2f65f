package com.peldevo.library.fb;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.peldevo.library.comm.Base64;
import com.peldevo.library.utils.YWLog;

import java.security.MessageDigest;

/**
 * The key hash Facebook asks for when registering an Android app: the SHA-1 digest of the app's
 * signing certificate, Base64 encoded.
 */
public class AppHashForFacebook {

	public static final String LOG_TAG = "library.fb.AppHashForFacebook";

	/**
	 * Uses the first signature of the package. Returns "" when the package has no signature or it
	 * cannot be read.
	 */
	public static String getHash(Context _context) {
		String _hash = "";
		try {
			PackageInfo _info = _context.getPackageManager().getPackageInfo(
					_context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (_info.signatures != null && _info.signatures.length > 0) {
				Signature _signature = _info.signatures[0];
				MessageDigest _md = MessageDigest.getInstance("SHA");
				_md.update(_signature.toByteArray());
				_hash = Base64.encode(_md.digest());
			}
		}
		catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		}
		return _hash;
	}
}
