/*
 * Lazily creates one shared holder of three typefaces loaded from the app's assets and hands them
 * out along with their asset file names. The first getInstance call loads all three fonts using
 * that call's Context; later calls ignore their Context and return the same object.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontMgr {
	/* Constants
	****************************************/
	/*
	 * Singleton
	 * =========
	 */
	private static FontMgr instance = null;
	
	/* Members
	****************************************/
	private String fntHelveticaNLTC_Lt_File = "HelveticaNeueLTCom-Lt.ttf";
	private String fntHelveticaNLTC_Blk_File = "HelveticaNeueLTCom-Blk.ttf";
	private String fntHelveticaNLTC_Cn_File = "HelveticaNeueLTCom-Cn.ttf";
	private Typeface fntHelveticaNLTC_Lt = null;
	private Typeface fntHelveticaNLTC_Blk = null;
	private Typeface fntHelveticaNLTC_Cn = null;
	
	/* Constructor
	****************************************/
	private FontMgr(Context _context) {
		// Typeface.createFromAsset throws when the asset file is missing, so the first getInstance
		// fails in that case.
		fntHelveticaNLTC_Lt = Typeface.createFromAsset(_context.getAssets(), fntHelveticaNLTC_Lt_File);
		fntHelveticaNLTC_Blk = Typeface.createFromAsset(_context.getAssets(), fntHelveticaNLTC_Blk_File);
		fntHelveticaNLTC_Cn = Typeface.createFromAsset(_context.getAssets(), fntHelveticaNLTC_Cn_File);
	}
	
	/* Public methods
	****************************************/
	/*
	 * Singleton
	 * =========
	 */
	public static FontMgr getInstance(Context _context) {
		// Only the first call's Context is used, and it is not stored; only the typefaces are
		// kept.
		if(instance == null)
			instance = new FontMgr(_context);
		return instance;
	}
	
	/*
	 * Getters
	 * =======
	 */
	public Typeface getFntHelveticaNLTC_Lt() {
		return fntHelveticaNLTC_Lt;
	}
	
	public Typeface getFntHelveticaNLTC_Blk() {
		return fntHelveticaNLTC_Blk;
	}
	
	public Typeface getFntHelveticaNLTC_Cn() {
		return fntHelveticaNLTC_Cn;
	}
	
	public String getFntHelveticaNLTC_Lt_File() {
		return fntHelveticaNLTC_Lt_File;
	}
	
	public String getFntHelveticaNLTC_Blk_File() {
		return fntHelveticaNLTC_Blk_File;
	}
	
	public String getFntHelveticaNLTC_Cn_File() {
		return fntHelveticaNLTC_Cn_File;
	}
}
