/*
 * Interpolates linearly between two points: (0,0) to (10,20) at 0.25 gives (2.5,5), and values
 * beyond 0..1 extrapolate.
 */
package com.peldevo.library.animationfw;

import android.graphics.PointF;

public class AnimationHelpers
{
	public static PointF findPointOnLineAtTime( PointF _fromPt, PointF _toPt, float _interpolatedValue )
	{
		float x,y;
		
		x = _fromPt.x + ( ( _toPt.x - _fromPt.x ) * _interpolatedValue );
		y = _fromPt.y + ( ( _toPt.y - _fromPt.y ) * _interpolatedValue );
		
		return new PointF(x,y);
	}
}
