/*
 * Describes one map image and its geographic extent, all as text. StaticMapView.setMap passes id
 * to MapObjectMapper.getMapBitmap. Once a bitmap is returned, it parses the eight corner strings
 * with Float.parseFloat into a LocationRect. A null corner string then throws
 * NullPointerException, and a non-numeric one throws NumberFormatException. Surrounding whitespace
 * is accepted.
 */
package com.peldevo.library.widgets.staticmap;

import com.peldevo.library.utils.YWLog;

public class SMapObj {
	
	/**
	 * An int, unlike the long ids on MapPin; it is the key handed to getMapBitmap.
	 */
	private int id;

	private String source;

	/**
	 * Pairs with longitudeLeftTop to form the top-left LocationPoint; the other three corners pair
	 * the same way.
	 */
	private String latitudeLeftTop;

	private String longitudeLeftTop;

	private String latitudeRightTop;

	private String longitudeRightTop;

	private String latitudeLeftBottom;

	private String longitudeLeftBottom;

	private String latitudeRightBottom;

	private String longitudeRightBottom;
	
	/**
	 * Kept as text only; setMap takes the image size from the bitmap's own width and height
	 * instead.
	 */
	private String width;
	
	private String height;

	/**
	 * String concatenation prints null fields as "null", so this never throws on unset fields.
	 */
	public void debug() {
		
		YWLog.d(this.toString(), "id : " + this.id);
		YWLog.d(this.toString(), "source : " + this.source);
		YWLog.d(this.toString(), "latitudeLeftTop : " + this.latitudeLeftTop);
		YWLog.d(this.toString(), "longitudeLeftTop : " + this.longitudeLeftTop);
		YWLog.d(this.toString(), "latitudeRightTop : " + this.latitudeRightTop);
		YWLog.d(this.toString(), "longitudeRightTop : " + this.longitudeRightTop);
		YWLog.d(this.toString(), "latitudeLeftBottom : " + this.latitudeLeftBottom);
		YWLog.d(this.toString(), "longitudeLeftBottom : " + this.longitudeLeftBottom);
		YWLog.d(this.toString(), "latitudeRightBottom : " + this.latitudeRightBottom);
		YWLog.d(this.toString(), "longitudeRightBottom : " + this.longitudeRightBottom);
		YWLog.d(this.toString(), "width : " + this.width);
		YWLog.d(this.toString(), "height : " + this.height);

	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLatitudeLeftTop() {
		return latitudeLeftTop;
	}

	public void setLatitudeLeftTop(String latitudeLeftTop) {
		this.latitudeLeftTop = latitudeLeftTop;
	}

	public String getLongitudeLeftTop() {
		return longitudeLeftTop;
	}

	public void setLongitudeLeftTop(String longitudeLeftTop) {
		this.longitudeLeftTop = longitudeLeftTop;
	}

	public String getLatitudeRightTop() {
		return latitudeRightTop;
	}

	public void setLatitudeRightTop(String latitudeRightTop) {
		this.latitudeRightTop = latitudeRightTop;
	}

	public String getLongitudeRightTop() {
		return longitudeRightTop;
	}

	public void setLongitudeRightTop(String longitudeRightTop) {
		this.longitudeRightTop = longitudeRightTop;
	}

	public String getLatitudeLeftBottom() {
		return latitudeLeftBottom;
	}

	public void setLatitudeLeftBottom(String latitudeLeftBottom) {
		this.latitudeLeftBottom = latitudeLeftBottom;
	}

	public String getLongitudeLeftBottom() {
		return longitudeLeftBottom;
	}

	public void setLongitudeLeftBottom(String longitudeLeftBottom) {
		this.longitudeLeftBottom = longitudeLeftBottom;
	}

	public String getLatitudeRightBottom() {
		return latitudeRightBottom;
	}

	public void setLatitudeRightBottom(String latitudeRightBottom) {
		this.latitudeRightBottom = latitudeRightBottom;
	}

	public String getLongitudeRightBottom() {
		return longitudeRightBottom;
	}

	public void setLongitudeRightBottom(String longitudeRightBottom) {
		this.longitudeRightBottom = longitudeRightBottom;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	
	

}
