package com.peldevo.library.types;

import com.peldevo.library.utils.YWLog;

/**
 * Width and height in pixels.
 */
public class Size {

	private int width;
	private int height;

	public Size(int _width, int _height) {
		this.width = _width;
		this.height = _height;
	}

	public void debug() {
		YWLog.d(this.toString(), "width: " + this.width);
		YWLog.d(this.toString(), "height: " + this.height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
