/*
 * Groups the four geographic corners of a map image. StaticMapView.setMap fills it from an
 * SMapObj's parsed strings and wraps it in StaticMapParams for a LocationMapper. Each corner is
 * stored on its own, so nothing here requires the corners to line up as a true rectangle.
 */
package com.peldevo.library.widgets.staticmap;

public class LocationRect {

	/**
	 * Every corner starts null; the no-argument constructor and the setters leave it that way
	 * until a point is assigned.
	 */
	private LocationPoint topLeft = null;
	
	private LocationPoint topRight = null;
	
	private LocationPoint bottomLeft = null;
	
	private LocationPoint bottomRight = null;
	
	public LocationRect() {
		super();
	}
	
	/**
	 * Stores the given point references, so a later change to a LocationPoint also changes this
	 * rect.
	 */
	public LocationRect(LocationPoint _topLeft, LocationPoint _topRight, LocationPoint _bottomLeft, LocationPoint _bottomRight) {
		super();
		this.topLeft = _topLeft;
		this.topRight = _topRight;
		this.bottomLeft = _bottomLeft;
		this.bottomRight = _bottomRight;
	}
	
	public void debug() {

		// Dereferences every corner, so all four must be set before calling; logs in the order
		// top-left, top-right, bottom-right, bottom-left.
		this.topLeft.debug();
		this.topRight.debug();
		this.bottomRight.debug();
		this.bottomLeft.debug();
		
	}

	public LocationPoint getTopLeft() {
		return topLeft;
	}

	public void setTopLeft(LocationPoint topLeft) {
		this.topLeft = topLeft;
	}

	public LocationPoint getTopRight() {
		return topRight;
	}

	public void setTopRight(LocationPoint topRight) {
		this.topRight = topRight;
	}

	public LocationPoint getBottomLeft() {
		return bottomLeft;
	}

	public void setBottomLeft(LocationPoint bottomLeft) {
		this.bottomLeft = bottomLeft;
	}

	public LocationPoint getBottomRight() {
		return bottomRight;
	}

	public void setBottomRight(LocationPoint bottomRight) {
		this.bottomRight = bottomRight;
	}

}
