package com.belnovo.icity.modules.places.map.data;

/**
 * A point with double coordinates, such as a position within the map image in 0..1 fractions.
 */
public class DoublePoint {
	public double x;
	public double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
