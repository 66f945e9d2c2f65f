/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.belnovo.kekkh;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.belnovo.kekkh.permission.C2D_MESSAGE";
	}
}
