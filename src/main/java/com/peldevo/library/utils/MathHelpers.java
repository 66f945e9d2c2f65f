/*
 * Rounds up to a power of two by smearing bits: 5 gives 8, 8 stays 8, and inputs below 1 give 1.
 */
package com.peldevo.library.utils;

public class MathHelpers {
	public static int roundToNextPowerOfTwo(int _num) {
		int ret = 1;
		if(_num < 1)
			ret = 1;
		else {
			_num--;
		    _num |= _num >> 1;
		    _num |= _num >> 2;
		    _num |= _num >> 4;
		    _num |= _num >> 8;
		    _num |= _num >> 16;
		    ret = _num + 1;
		}
		return ret;
	}
}
