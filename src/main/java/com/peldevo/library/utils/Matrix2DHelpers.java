/*
 * Maps an integer Point through a Matrix and truncates the float result toward zero, so 2.9
 * becomes 2 and -2.9 becomes -2.
 */
package com.peldevo.library.utils;

import android.graphics.Matrix;
import android.graphics.Point;

public class Matrix2DHelpers {

	/* Public methods
	****************************************/
	/*
	 * Matrix
	 * ======
	 */
	public static Point applyMatrixToPoint(Matrix _matrix, Point _point) {
		float[] _tmpPoint = {_point.x, _point.y};
		_matrix.mapPoints(_tmpPoint);
		return new Point((int)_tmpPoint[0], (int)_tmpPoint[1]);
	}
}
