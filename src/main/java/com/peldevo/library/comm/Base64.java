package com.peldevo.library.comm;

/**
 * Standard Base64 (RFC 4648 alphabet) with '=' padding and no line breaks.
 */
public class Base64 {

	private static final char[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Every 3 bytes become 4 characters; a last group of 1 or 2 bytes is padded with "==" or "=".
	 * For example "Man" gives "TWFu" and "M" gives "TQ==".
	 */
	public static String encode(byte[] _data) {
		if (_data == null)
			return null;

		StringBuilder _sb = new StringBuilder(((_data.length + 2) / 3) * 4);
		for (int i = 0; i < _data.length; i += 3) {
			int _left = _data.length - i;
			int _b0 = _data[i] & 0xff;
			int _b1 = _left > 1 ? _data[i + 1] & 0xff : 0;
			int _b2 = _left > 2 ? _data[i + 2] & 0xff : 0;

			_sb.append(ALPHABET[_b0 >> 2]);
			_sb.append(ALPHABET[((_b0 & 0x03) << 4) | (_b1 >> 4)]);
			_sb.append(_left > 1 ? ALPHABET[((_b1 & 0x0f) << 2) | (_b2 >> 6)] : '=');
			_sb.append(_left > 2 ? ALPHABET[_b2 & 0x3f] : '=');
		}
		return _sb.toString();
	}
}
