/*
 * Converts an origin-plus-size rectangle into Android left, top, right, bottom rectangles.
 */
package com.peldevo.library.ioscompat;

import android.graphics.Rect;
import android.graphics.RectF;

public class IOSHelpers {

	public static RectF getRectfFromCGRect(CGRect rect)
	{
		RectF ret = new RectF(rect.getOrigin().getX(), rect.getOrigin().getY(), 
							  rect.getOrigin().getX() + rect.getSize().getWidth(), rect.getOrigin().getY() + rect.getSize().getHeight());
		
		return ret;
	}
	
	/**
	 * Each part is truncated before adding, so origin x 10.7 with width 20.6 gives left 10 and
	 * right 10+20=30, not 31.
	 */
	public static Rect getRectFromCGRect(CGRect rect)
	{
		Rect ret = new Rect((int)(rect.getOrigin().getX()), (int)(rect.getOrigin().getY()), 
				  			(int)(rect.getOrigin().getX()) + (int)(rect.getSize().getWidth()), (int)(rect.getOrigin().getY()) + (int)(rect.getSize().getHeight()));
		
		return ret;
	}
}
