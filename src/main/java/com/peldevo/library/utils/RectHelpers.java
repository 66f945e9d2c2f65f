package com.peldevo.library.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectHelpers
{	
	public static final String LOG_TAG = RectHelpers.class.getSimpleName();
	
	/**
	 * Moves every edge inward by _px, so width and height each drop by 2*_px: (0,0,100,50) shrunk
	 * by 10 gives (10,10,90,40). A _px over half the width or height leaves left past right or top
	 * past bottom, and the result is not sorted; a negative _px grows the rect.
	 */
	public static RectF getRectFShrunk(RectF _rectOrig, float _px)
	{
		RectF _rect = new RectF( 
			_rectOrig.left + _px, 
			_rectOrig.top + _px, 
			_rectOrig.right - _px, 
			_rectOrig.bottom - _px);	
		return _rect;		
	}
	
	/**
	 * Same rule as getRectFShrunk, with int coordinates.
	 */
	public static Rect getRectShrunk(Rect _rectOrig, int _px)
	{
		Rect _rect = new Rect( 
			_rectOrig.left + _px, 
			_rectOrig.top + _px, 
			_rectOrig.right - _px, 
			_rectOrig.bottom - _px);	
		return _rect;		
	}
	
	public static RectF getRectFDisplaced(RectF _rectOrig, PointF _dispVec)
	{
		RectF _rect = new RectF( 
			_rectOrig.left + _dispVec.x, 
			_rectOrig.top + _dispVec.y, 
			_rectOrig.right + _dispVec.x, 
			_rectOrig.bottom + _dispVec.y);	
		return _rect;		
	}
	
	public static Rect getRectFromRectF( RectF _rectF )
	{
		Rect _rect = new Rect();
		// Each edge is rounded to the nearest integer.
		_rectF.round(_rect);	
		return _rect;		
	}
	
	/**
	 * Create a new Rect based on an existing rect and some other information, that of an offset x and y
	 * 
	 * @param _rect		The existing rect that has the coordinates in it.
	 * @param _offsetX 		An x offset.
	 * @param _offsetY		An y offset.
	 * @return				A new instance of Rect with the offset values.
	 */
	public static Rect getRectOffset(Rect _rect, int _offsetX, int _offsetY)
	{
		Rect _newRect = new Rect(
			_rect.left + _offsetX,
			_rect.top + _offsetY,
			_rect.right + _offsetX,
			_rect.bottom + _offsetY);			
		
		return _newRect;
	}
	
	/**
	 * Create a new RectF based on an existing rect and some other information, that of an offset x and y
	 * 
	 * @param _rect		The existing rect that has the coordinates in it.
	 * @param _offsetX 		An x offset.
	 * @param _offsetY		An y offset.
	 * @return				A new instance of RectF with the offset values.
	 */
	public static RectF getRectfOffset(RectF _rect, float _offsetX, float _offsetY)
	{
		RectF _newRect = new RectF(
				_rect.left + _offsetX,
				_rect.top + _offsetY,
				_rect.right + _offsetX,
				_rect.bottom + _offsetY);			
		
		return _newRect;
	}
	
	public static RectF getRectFFromRect(Rect rect)
	{
		RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
		return rectF;
	}

	/**
	 * Scales a RectF from one coordinate system size to another.
	 * 
	 * Both RectF must have the top,left corner at 0,0 in their coordinate systems.
	 * 
	 * @param _context
	 * @param _rect		- RectF in the original coordinate system
	 * @param _newWidth	- new width
	 * @param _newHeight - new height
	 * @param _origWidth - original coordinate system width
	 * @param _origHeight - original coordinate system height
	 * @return RectF in the new coordinate system.
	 */
	public static RectF getRectFScaleKeepRatio(
		Context _context,
		RectF _rect, 
		float _newWidth, 
		float _newHeight,
		float _origWidth,
		float _origHeight
	)
	{
		/* Find new ratios */
		float _wr = _newWidth / _origWidth;
		// A zero original width or height gives infinite or NaN coordinates.
		float _hr = _newHeight / _origHeight;
		
		/* Scale values */
		float _left = _wr * _rect.left;
		float _top = _hr * _rect.top;
		float _right = _wr * _rect.right;
		float _bottom = _hr * _rect.bottom;
		
		// X and Y are scaled separately, so the aspect ratio holds only when both ratios match:
		// (10,20,50,60) taken from 100x200 to 200x100 uses ratios 2 and 0.5 and gives
		// (20,10,100,30).
		RectF _rectFNew = new RectF(_left, _top, _right, _bottom);
		
		return _rectFNew;		
	}

}
