package com.peldevo.library.ioscompat;

/**
 * iOS style rectangle: an origin point plus a size, in float units.
 */
public class CGRect {

	public static class CGPoint {
		private float x;
		private float y;

		public CGPoint(float _x, float _y) {
			this.x = _x;
			this.y = _y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public static class CGSize {
		private float width;
		private float height;

		public CGSize(float _width, float _height) {
			this.width = _width;
			this.height = _height;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}
	}

	private CGPoint origin;
	private CGSize size;

	public CGRect(float _x, float _y, float _width, float _height) {
		this.origin = new CGPoint(_x, _y);
		this.size = new CGSize(_width, _height);
	}

	public CGPoint getOrigin() {
		return origin;
	}

	public CGSize getSize() {
		return size;
	}
}
