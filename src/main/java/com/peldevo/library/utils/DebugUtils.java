package com.peldevo.library.utils;

public class DebugUtils {
	public static String convertToHexString(byte[] _buffer, boolean _printSize) {
		return convertToHexString(_buffer, 0, _buffer.length, _printSize);
	}
	
	/**
	 * Masking with 0xFF keeps negative bytes to two digits, e.g. -1 prints "FF". The size suffix
	 * counts the whole buffer, not _len.
	 */
	public static String convertToHexString(byte[] _buffer, int _startIdx, int _len, boolean _printSize) {
		StringBuilder sb = new StringBuilder();
		for(int i = _startIdx; i < _startIdx + _len; ++i) {
			String p = Integer.toHexString(_buffer[i] & 0xFF).toUpperCase();
			// pad with zeros if needed
			while(p.length() < 2)
				p = "0" + p;
			// if more than two digits, keep only the last two
			if(p.length() > 2)
				p = p.substring(p.length() - 2, p.length());
			// space
			if(i > _startIdx)
				sb.append(" ");
			sb.append(p);
		}
		// size
		if(_printSize)
			sb.append(" [" + _buffer.length + " bytes, " + (_buffer.length * 8) + " bits]");
		return sb.toString();
	}
}
