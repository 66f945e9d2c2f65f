/*
 * Converts between map coordinates and pixels on a static map image using a linear transform. Its
 * coefficients come from three corners of the map's LocationRect and the image size. The
 * constructor computes them; getPointFromLocation and getLocationFromPoint apply the transform and
 * its inverse. setMapParams recomputes them through a temporary mapper. With null params every
 * coefficient stays 0, so every location maps to (0, 0). isLocationOnMap is a separate even-odd
 * test over all four corners.
 */
package com.peldevo.library.widgets.staticmap;

import android.graphics.PointF;

import com.peldevo.library.types.Size;
import com.peldevo.library.utils.YWLog;

import java.util.ArrayList;

public class LocationMapper {
	private StaticMapParams mapParams = null;

	private float latDiff1 = 0;
	private float lonDiff1 = 0;

	private float latDiff2 = 0;
	private float lonDiff2 = 0;

	private float latDiff3 = 0;
	private float lonDiff3 = 0;

	private float latDiff4 = 0;
	private float lonDiff4 = 0;

	private float scaleX_X = 0;
	private float scaleX_Y = 0;

	private float scaleXY_X = 0;
	private float scaleXY_Y = 0;

	private float offsetX_X = 0;
	private float offsetX_Y = 0;

	public LocationMapper(StaticMapParams _mapParams) {
		this.mapParams = _mapParams;

		if (this.mapParams != null) {
			LocationRect _locRect = mapParams.getLocationRect();
			Size _imageSize = mapParams.getImageSize();

			// Pair 4 repeats pair 2's expressions, and pair 3 is pair 1 negated.
			latDiff1 = _locRect.getTopRight().getLatitude()
					- _locRect.getTopLeft().getLatitude();
			lonDiff1 = _locRect.getBottomLeft().getLongitude()
					- _locRect.getTopLeft().getLongitude();

			latDiff2 = _locRect.getBottomLeft().getLatitude()
					- _locRect.getTopLeft().getLatitude();
			lonDiff2 = _locRect.getTopRight().getLongitude()
					- _locRect.getTopLeft().getLongitude();

			lonDiff3 = _locRect.getTopLeft().getLongitude()
					- _locRect.getBottomLeft().getLongitude();
			latDiff3 = _locRect.getTopLeft().getLatitude()
					- _locRect.getTopRight().getLatitude();

			lonDiff4 = _locRect.getTopRight().getLongitude()
					- _locRect.getTopLeft().getLongitude();
			latDiff4 = _locRect.getBottomLeft().getLatitude()
					- _locRect.getTopLeft().getLatitude();

			// Top-left (0, 0), top-right lat 2, bottom-left lon 4, image 200 by 400: pairs 2 and 4
			// are 0, so both scales are 100, cross terms and offsets are 0, and lat 1, lon 2 maps
			// to (100, 200). Coinciding corners give float infinity or NaN instead of an
			// exception.
			scaleX_X = _imageSize.getWidth()
					/ (latDiff1 + (latDiff2 * lonDiff4 / lonDiff3));
			scaleX_Y = _imageSize.getHeight()
					/ (lonDiff1 + (lonDiff2 * latDiff4 / latDiff3));

			scaleXY_X = scaleX_X * latDiff2 / lonDiff3;
			scaleXY_Y = scaleX_Y * lonDiff2 / latDiff3;

			offsetX_X = -((_locRect.getTopLeft().getLatitude() * scaleX_X) + (_locRect
					.getTopLeft().getLongitude() * scaleXY_X));
			offsetX_Y = -((_locRect.getTopLeft().getLongitude() * scaleX_Y) + (_locRect
					.getTopLeft().getLatitude() * scaleXY_Y));
		}
	}

	public void debug() {
		// Needs non-null mapParams, which is dereferenced here unchecked.
		mapParams.debug();
		YWLog.d(toString(), "latDiff1 : " + latDiff1);
		YWLog.d(toString(), "lonDiff1 : " + lonDiff1);
		YWLog.d(toString(), "latDiff2 : " + latDiff2);
		YWLog.d(toString(), "lonDiff2 : " + lonDiff2);
		YWLog.d(toString(), "latDiff3 : " + latDiff3);
		YWLog.d(toString(), "lonDiff3 : " + lonDiff3);
		YWLog.d(toString(), "latDiff4 : " + latDiff4);
		YWLog.d(toString(), "lonDiff4 : " + lonDiff4);

		YWLog.d(toString(), "scaleX_X : " + scaleX_X);
		YWLog.d(toString(), "scaleX_Y : " + scaleX_Y);
		YWLog.d(toString(), "scaleXY_X : " + scaleXY_X);
		YWLog.d(toString(), "scaleXY_Y : " + scaleXY_Y);

		YWLog.d(toString(), "offsetX_X : " + offsetX_X);
		YWLog.d(toString(), "offsetX_Y : " + offsetX_Y);
	}

	/**
	 * Maps a coordinate to an image pixel with an affine transformation:
	 * X = scaleX_X.lat + scaleXY_X.lon + offsetX_X,
	 * Y = scaleX_Y.lon + scaleXY_Y.lat + offsetX_Y
	 */
	public PointF getPointFromLocation(LocationPoint _coordinate) {
		float _x = (scaleX_X * _coordinate.getLatitude())
				+ (scaleXY_X * _coordinate.getLongitude()) + offsetX_X;
		float _y = (scaleX_Y * _coordinate.getLongitude())
				+ (scaleXY_Y * _coordinate.getLatitude()) + offsetX_Y;
		return new PointF(_x, _y);
	}

	/**
	 * Inverts the transformation of getPointFromLocation by solving both
	 * equations for longitude and then latitude.
	 */
	public LocationPoint getLocationFromPoint(PointF _point) {

		// For the worked case, (100, 200) gives lon = -200 / -100 = 2, then lat = 100 / 100 = 1.
		float _lon = ((scaleXY_Y / scaleX_X) * (_point.x - offsetX_X)
				+ offsetX_Y - _point.y)
				/ ((scaleXY_Y * scaleXY_X / scaleX_X) - scaleX_Y);
		float _lat = (_point.x - (scaleXY_X * _lon) - offsetX_X) / scaleX_X;

		return new LocationPoint(_lat, _lon);
	}

	public StaticMapParams getMapParams() {
		return mapParams;
	}

	/**
	 * The coefficients are worked out again for the new corners and image size.
	 */
	public void setMapParams(StaticMapParams mapParams) {
		// Building a temporary mapper reuses the constructor's null handling, so null params reset
		// every coefficient to 0.
		LocationMapper _mapper = new LocationMapper(mapParams);
		this.mapParams = mapParams;
		latDiff1 = _mapper.latDiff1;
		lonDiff1 = _mapper.lonDiff1;
		latDiff2 = _mapper.latDiff2;
		lonDiff2 = _mapper.lonDiff2;
		latDiff3 = _mapper.latDiff3;
		lonDiff3 = _mapper.lonDiff3;
		latDiff4 = _mapper.latDiff4;
		lonDiff4 = _mapper.lonDiff4;
		scaleX_X = _mapper.scaleX_X;
		scaleX_Y = _mapper.scaleX_Y;
		scaleXY_X = _mapper.scaleXY_X;
		scaleXY_Y = _mapper.scaleXY_Y;
		offsetX_X = _mapper.offsetX_X;
		offsetX_Y = _mapper.offsetX_Y;
	}

	// Even-odd ray casting over the corners of the rect
	public static boolean isLocationOnMap(float _lat, float _lon,
			LocationRect _locRect) {
		boolean _out = false;

		ArrayList<LocationPoint> _points = new ArrayList<LocationPoint>();
		_points.add(_locRect.getTopLeft());
		_points.add(_locRect.getTopRight());
		_points.add(_locRect.getBottomRight());
		_points.add(_locRect.getBottomLeft());

		int i, j, nvert = _points.size();
		// Scaled by a million and truncated to compare with the corners' E6 values, with latitude
		// as x and longitude as y.
		int x = (int) (_lat * 1E6);
		int y = (int) (_lon * 1E6);
		
		for (i = 0, j = nvert - 1; i < nvert; j = i++) {
			// The first test holds only when the edge's endpoints straddle y, so the divisor is
			// nonzero. The long cast keeps the product of two E6 differences from overflowing int.
			// Each edge crossed toward larger x flips _out, so an odd count means inside.
			if (((_points.get(i).getLongitudeE6() > y) != (_points.get(j)
					.getLongitudeE6() > y))
					&& (x < (_points.get(i).getLatitudeE6() + (long) (_points.get(j)
							.getLatitudeE6() - _points.get(i).getLatitudeE6())
							* (y - _points.get(i).getLongitudeE6())
							/ (_points.get(j).getLongitudeE6() - _points.get(i)
									.getLongitudeE6()))))
				_out = !_out;
		}

		return _out;
	}
}
