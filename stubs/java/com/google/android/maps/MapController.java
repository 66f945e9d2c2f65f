// Stand-in for the Google Maps v1 add-on (MapController), which can't be had: moves a MapView's
// center and sets its zoom level (1..21, each level doubling the scale).
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoomLevel;
	}
}
