/*
 * Holds one geographic coordinate as a float latitude and longitude. StaticMapView builds these
 * from a pin's coordinates or from a map's parsed corner strings and passes them to a
 * LocationMapper. The E6 getters turn a coordinate into a scaled integer.
 */
package com.peldevo.library.widgets.staticmap;

import com.peldevo.library.utils.YWLog;

import java.io.Serializable;

public class LocationPoint implements Serializable{

	/**
	 * Fixed serialization id, so stored instances stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 388645735050296572L;

	public void debug() {
		YWLog.d(this.toString(), "serialVersionUID: " + LocationPoint.serialVersionUID);
		YWLog.d(this.toString(), "latitude: " + this.latitude);
		YWLog.d(this.toString(), "longitude: " + this.longitude);
	}

	private float latitude;
	
	private float longitude;
	
	public LocationPoint(float _latitude, float _longitude) {
		this.latitude = _latitude;
		this.longitude = _longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Scales by one million and casts, which truncates toward zero instead of rounding: 0.0000019
	 * gives 1, and -0.0000019 gives -1.
	 */
	public int getLongitudeE6() {
		return (int) (this.longitude * 1E06);
	}
	
	public int getLatitudeE6() {
		return (int) (this.latitude * 1E06);
	}
	
}
