package com.belnovo.icity.modules.places.map.control;

import android.graphics.drawable.BitmapDrawable;

import com.belnovo.icity.modules.places.core.data.Place;

/**
 * A place on the image map: its position within the image in 0..1 fractions and its pin.
 */
public class FakeItem {
	public Place place;
	public double xpos;
	public double ypos;
	public BitmapDrawable pin;

	public FakeItem(Place place) {
		this.place = place;
	}
}
