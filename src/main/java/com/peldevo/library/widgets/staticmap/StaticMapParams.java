/*
 * Bundles the pixel size of a map image with its geographic corners. StaticMapView.setMap builds
 * one and hands it to a LocationMapper.
 */
package com.peldevo.library.widgets.staticmap;

import com.peldevo.library.types.Size;

public class StaticMapParams {
	
	/**
	 * Both fields must be non-null, and the rect must have all four corners set.
	 */
	public void debug() {
		this.imageSize.debug();
		this.locationRect.debug();
	}

	private Size imageSize = null;
	
	private LocationRect locationRect = null;
	
	public StaticMapParams(Size _imageSize, LocationRect _locationRect) {
		super();
		this.imageSize = _imageSize;
		this.locationRect = _locationRect;
	}

	public Size getImageSize() {
		return imageSize;
	}

	public void setImageSize(Size imageSize) {
		this.imageSize = imageSize;
	}

	public LocationRect getLocationRect() {
		return locationRect;
	}

	public void setLocationRect(LocationRect locationRect) {
		this.locationRect = locationRect;
	}
	
	

}
