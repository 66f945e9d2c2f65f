/*
 * Holds the state of one marker on a StaticMapView. The app sets the id, name, type and
 * coordinates. The view fills in the rest: setPins and addPin derive position and bitmap, drawPins
 * records the drawn bounds in rect, and taps or showInfoPopupForPin attach or clear the popup.
 */
package com.peldevo.library.widgets.staticmap;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.peldevo.library.utils.YWLog;

public class MapPin {

	public void debug() {
		
		YWLog.d(this.toString(), "id : " + this.id);
		YWLog.d(this.toString(), "bitmap : " + this.bitmap);
		YWLog.d(this.toString(), "name : " + this.name);
		YWLog.d(this.toString(), "latitude : " + this.latitude);
		YWLog.d(this.toString(), "longitude : " + this.longitude);
		YWLog.d(this.toString(), "pinType : " + this.pinType);
		YWLog.d(this.toString(), "position : " + this.position);
		YWLog.d(this.toString(), "rect : " + this.rect);
		YWLog.d(this.toString(), "infoPopup : " + this.infoPopup);
		YWLog.d(this.toString(), "infoPopupBackground : " + this.infoPopupBackground);

	}
	
	/**
	 * Matched by showInfoPopupForPin(long) and passed to MapObjectMapper.getPinBitmap together
	 * with pinType.
	 */
	private long id;
	
	/**
	 * Overwritten by the mapper's bitmap whenever a mapper is set; drawPins substitutes the
	 * default pin bitmap if it is still null.
	 */
	private Bitmap bitmap;
	
	private float latitude;
	
	private float longitude;
	
	/**
	 * Pixel point within the map image, derived from latitude and longitude; it stays null until a
	 * location mapper exists.
	 */
	private PointF position;
	
	/**
	 * Bounds of the bitmap as last drawn, used for tap hit-testing and to anchor the popup; it is
	 * null before the first draw.
	 */
	private RectF rect;
	
	/**
	 * A non-null value means the popup is shown, and clearing it to null hides the popup.
	 */
	private InfoPopup infoPopup;
	
	private Bitmap infoPopupBackground;
	
	/**
	 * A popup is only created when this is non-null.
	 */
	private String name;
	
	/**
	 * a type designation by which pins can be grouped
	 */
	private int pinType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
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

	public PointF getPosition() {
		return position;
	}

	public void setPosition(PointF position) {
		this.position = position;
	}

	public RectF getRect() {
		return rect;
	}

	public void setRect(RectF rect) {
		this.rect = rect;
	}

	public InfoPopup getInfoPopup() {
		return infoPopup;
	}

	public void setInfoPopup(InfoPopup infoPopup) {
		this.infoPopup = infoPopup;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getPinType() {
		return pinType;
	}

	public void setPinType(int pinType) {
		this.pinType = pinType;
	}

	public void setInfoPopupBackground(Bitmap infoPopupBackground) {
		this.infoPopupBackground = infoPopupBackground;
	}

	public Bitmap getInfoPopupBackground() {
		return infoPopupBackground;
	}

	
}
