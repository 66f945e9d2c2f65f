// Stand-in for the Google Maps v1 add-on (MapView), a renderer that can't be had: it draws no map
// tiles, only its overlays, on a plain ground whose colour tells the map type. Its projection is a
// real Web Mercator mapping around the center and zoom that its controller sets, so overlays land
// where a map would put them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final int TILE_SIZE = 256;
	private static final double MAX_LATITUDE = 85.05112878;

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	// Until the controller moves it, the view is centered on 0,0 at zoom 1, where the whole world
	// is 512 px wide.
	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = 1;
	private boolean satellite;

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return new MapController(this);
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				double world = TILE_SIZE << zoomLevel;
				double x = worldX(in, world) - worldX(center, world) + getWidth() / 2.0;
				double y = worldY(in, world) - worldY(center, world) + getHeight() / 2.0;
				out.set((int) Math.round(x), (int) Math.round(y));
				return out;
			}
		};
	}

	private static double worldX(GeoPoint p, double world) {
		return (p.getLongitudeE6() / 1e6 + 180.0) / 360.0 * world;
	}

	private static double worldY(GeoPoint p, double world) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1e6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(satellite ? 0xFF3A4A32 : 0xFFE8E4D8);
		// A copy, so an overlay may remove itself while drawing.
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (Overlay o : list)
			o.draw(canvas, this, true);
		for (Overlay o : list)
			o.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The topmost (last added) overlay is asked first. Like a real map, the view keeps every
		// gesture (it would pan), so overlays see the whole down/up sequence.
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; --i) {
			if (list.get(i).onTouchEvent(event, this))
				break;
		}
		return true;
	}
}
