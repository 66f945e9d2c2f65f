package com.peldevo.library.widgets.staticmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peldevo.library.types.Size;
import com.peldevo.library.widgets.imgscrollview.ImgScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides simple means of showing a scrolling area of map content. Allows touch events to select map objects (pins)
 * 
 *
 */
public class StaticMapView  extends ImgScrollView {
	
	private SMapObj map = null;
	
	/**
	 * The caller's list is stored as is, so later changes the caller makes to it appear on the
	 * next draw.
	 */
	private List<MapPin> pins = null;
	
	private Bitmap defaultPinBitmap = null;
	
	private Bitmap infoPopupBackground = null;
	
	private GestureDetector gestureDetector = null;
	
	private OnPinTouchListener onObjectTouchListener = null;
	
	/**
	 * Null until setMap obtains a bitmap. While null, pins get no positions and drawPins draws
	 * nothing.
	 */
	private LocationMapper locationMapper = null;
	
	private MapObjectMapper mapObjectMapper = null;

	public StaticMapView(Context context) {
		super(context);
	}

	public StaticMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must be called from the user in order to make StaticMapView operate.
	 * 
	 * @param _context
	 * @param _mapId
	 * @param _defaultPinBitmap
	 */
	public void doInitMap(Context _context, int _mapId, Bitmap _defaultPinBitmap) {

		this.defaultPinBitmap = _defaultPinBitmap;
		if(this.image != null) {
			sysLog.log("xxxxxxxxxxxx image bitmap width : " + this.image.getWidth());
			sysLog.log("xxxxxxxxxxxx image bitmap height : " + this.image.getHeight());
		}
		if(this.defaultPinBitmap != null) {
			sysLog.log("xxxxxxxxxxxx pin image bitmap width : " + this.defaultPinBitmap.getWidth());
			sysLog.log("xxxxxxxxxxxx pin image bitmap height : " + this.defaultPinBitmap.getHeight());
		}
		
		// onTouchEvent dereferences this, so doInitMap must run before any touch arrives.
		this.gestureDetector = new GestureDetector(
				new SMGestureDetector());

	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Pins are drawn after the map image so they sit on top of it.
		drawPins(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Draws individual pins on the map and positions and draws their InfoPopups.
	 * 
	 * @param _canvas
	 */
	public void drawPins(Canvas _canvas) {
		
		if(this.pins == null) {
			return;
		}
		
		if(this.locationMapper == null) {
			return;
		}
		
		// Two passes: all pin bitmaps first, then all popups, so every popup is drawn over every
		// pin.
		for(MapPin _pin : this.pins) {
			if(_pin.getBitmap() == null) {
				// The default bitmap is stored on the pin, so it sticks until setPins or addPin
				// assign a new one.
				_pin.setBitmap(defaultPinBitmap);
			}
			
			PointF _displacementVec = new PointF(0, 0);
			if(this.mapObjectMapper != null) {
				// The offset is added to the pin position. For example, position (100,200) with
				// displacement (-8,-32) draws at (92,168). The mapper must not return null.
				_displacementVec = this.mapObjectMapper.getPinDisplacementFromLocation(_pin);  
			}
			
			// Needs getPosition non-null, so the pin must have been added after setMap set up the
			// location mapper.
			RectF _imageRect = drawBitmap(_canvas, _pin.getPosition().x + _displacementVec.x, _pin.getPosition().y + _displacementVec.y, _pin.getBitmap());
			_pin.setRect(_imageRect);
		}
		
		for(MapPin _pin : this.pins) {
			if(_pin.getInfoPopup() != null) {
				// The popup is re-anchored to the drawn rect's top left on every draw.
				_pin.getInfoPopup().setPosition(new Point((int) _pin.getRect().left, (int) _pin.getRect().top));
				_pin.getInfoPopup().draw(_canvas);
			}
		}
		

	}
	
	/**
	 * Sets the pins to be displayed on the map. Any location sensitive attributes are calculated
	 * through the location mapper so that we can specify the pins by latitude and longitude without
	 * the app keeping track of the corresponding x y values.
	 * 
	 * @param _pins
	 */
	public void setPins(List<MapPin> _pins) {
		
		// The list is kept even without a location mapper, but positions are then left uncomputed.
		this.pins = _pins;
		
		if(_pins == null) {
			return;
		}
		
		if(this.locationMapper == null) {
			return;
		}
		
		for(MapPin _pin : _pins) {
			LocationPoint _lp = new LocationPoint(_pin.getLatitude(), _pin.getLongitude());
			_pin.setPosition(this.locationMapper.getPointFromLocation(_lp));
			if(this.mapObjectMapper != null) {
				// The mapper's bitmap replaces any bitmap already on the pin. A null result falls
				// back to the default in drawPins.
				_pin.setBitmap(this.mapObjectMapper.getPinBitmap(_pin.getPinType(), _pin.getId()));
			}
			if(this.infoPopupBackground != null) {
				_pin.setInfoPopupBackground(this.infoPopupBackground);
			}
		}

	}
	
	/**
	 * Adds the specified pin to a collection of pins to be used for display iwthin the map
	 * 
	 * @param _pin
	 */
	public void addPin(MapPin _pin) {
		
		if(this.pins == null) {
			this.pins = new ArrayList<MapPin>();
		}
		
		if(_pin == null) {
			return;
		}
		
		// Unlike setPins, a pin arriving without a location mapper is not added at all.
		if(this.locationMapper == null) {
			return;
		}
		

			LocationPoint _lp = new LocationPoint(_pin.getLatitude(), _pin.getLongitude());
			_pin.setPosition(this.locationMapper.getPointFromLocation(_lp));
			if(this.mapObjectMapper != null) {
				_pin.setBitmap(this.mapObjectMapper.getPinBitmap(_pin.getPinType(), _pin.getId()));
			}
			if(this.infoPopupBackground != null) {
				_pin.setInfoPopupBackground(this.infoPopupBackground);
			}

			this.pins.add(_pin);

	}
	
	/**
	 * Gets the pins that this map is currently managing
	 * 
	 * @return
	 */
	public List<MapPin> getPins() {
		return pins;
	}
	
	public SMapObj getMap() {
		return map;
	}

	/**
	 * Sets the current map to be displayed. The map bitmap is obtained through the
	 * assigned MapObjectMapper.
	 * 
	 * @param map
	 */
	public void setMap(SMapObj map) {
		this.map = map;
		// Dropping the old image before fetching the new one lets it be collected first; System.gc
		// is only a request.
		this.image = null;
		System.gc();
		if(this.mapObjectMapper != null) {
			// map must be non-null when a mapper is set.
			this.image = this.mapObjectMapper.getMapBitmap(map.getId());
		}
		

		// Without a bitmap, the previous location mapper stays in place and pins already set keep
		// their positions. With a bitmap, pins already set are positioned by the new mapper.
		if(this.image != null) {
			
			
			Size _imgSize = new Size(this.image.getWidth(), this.image.getHeight());
	
			LocationPoint _topLeft = new LocationPoint(Float.parseFloat(map.getLatitudeLeftTop()), Float.parseFloat(map.getLongitudeLeftTop()));
			LocationPoint _topRight = new LocationPoint(Float.parseFloat(map.getLatitudeRightTop()), Float.parseFloat(map.getLongitudeRightTop()));
			LocationPoint _bottomLeft = new LocationPoint(Float.parseFloat(map.getLatitudeLeftBottom()), Float.parseFloat(map.getLongitudeLeftBottom()));
			LocationPoint _bottomRight = new LocationPoint(Float.parseFloat(map.getLatitudeRightBottom()), Float.parseFloat(map.getLongitudeRightBottom()));
	
			LocationRect _locRect = new LocationRect(_topLeft, _topRight, _bottomLeft, _bottomRight);
	
			StaticMapParams _mapParams = new StaticMapParams(_imgSize, _locRect);
			this.locationMapper = new LocationMapper(_mapParams);
			setPins(this.pins);
		}

	}
	
	/**
	 * Indicates which pin currently has an InfoPopup associated with it.
	 * 
	 * @return -1 if there is no such pin, the id of the first such pin otherwise 
	 */
	public long getInfoPopupPinId() {
		// -1 means no popup, so a pin whose id is -1 cannot be told apart.
		long infoPopupPinId = -1;
		
		if(this.pins == null) {
			return infoPopupPinId;
		}
		
		for(MapPin _pin : this.pins) {
			if(_pin.getInfoPopup() != null) {
				infoPopupPinId = _pin.getId();
				break;
			}
		}
		
		return infoPopupPinId;

	}
	
	/**
	 * Shows the InfoPopup for the specified pin
	 * 
	 * @param _pin
	 */
	public void showInfoPopupForPin(MapPin _pin) {
		// Needs the pin's position. Unlike the id overload, this leaves other pins' popups
		// untouched.
		Point _position = new Point((int) _pin.getPosition().x, (int) _pin.getPosition().y);
		Point _displacementVec = new Point(0, 0);
		if(this.mapObjectMapper != null) {
			_displacementVec = this.mapObjectMapper.getInfoPopupDisplacementFromLocation(_pin);  
		}
		// A pin without a name keeps whatever popup it already had.
		if(_pin.getName() != null) {
			_pin.setInfoPopup(new InfoPopup(_position, null, _pin.getName(), (float) 1.0, _displacementVec, null, _pin.getInfoPopupBackground()));
		}
		invalidate();
	}
	
	/**
	 * Forces the InfoPopup for the specified pin and closes the infoPopups associated
	 * with all other pins
	 * 
	 * @param _pinId
	 */
	public void showInfoPopupForPin(long _pinId) {
		// Every pin with a matching id gets a popup and recenters the view, so the last match
		// decides the center.
		if(this.pins == null) {
			return;
		}
		for(MapPin _pin : this.pins) {
			if(_pin.getId() == _pinId) {
				Point _position = new Point((int) _pin.getPosition().x, (int) _pin.getPosition().y);
				Point _displacementVec = new Point(0, 0);
				if(this.mapObjectMapper != null) {
					_displacementVec = this.mapObjectMapper.getInfoPopupDisplacementFromLocation(_pin);  
				}
				if(_pin.getName() != null) {
					_pin.setInfoPopup(new InfoPopup(_position, null, _pin.getName(), (float) 1.0, _displacementVec, null, _pin.getInfoPopupBackground()));
					this.setCenter(_pin.getPosition());
				}
			}
			else {
				_pin.setInfoPopup(null);
			}
		}
		invalidate();
	}
	
	/**
	 * Cull the information poups for all pins
	 */
	public void hideInfoPopupsForAllPins() {
		if(pins == null) {
			return;
		}
		for(MapPin pin : pins) {
			pin.setInfoPopup(null);
		}
		invalidate();
	}

	/**
	 * Cull the information poups for the specified pin type
	 */
	public void hideInfoPopupsForAllPinsOfPinType(int _pinType) {
		if(pins == null) {
			return;
		}
		for(MapPin _pin : pins) {
			if(_pin.getPinType() == _pinType) {
				_pin.setInfoPopup(null);
			}
		}
		invalidate();
	}
	
	/**
	 * Removes pins of the given type from the current collection of pins in this map view
	 * 
	 * @param _pinType
	 */
	public void removePinsOfType(int _pinType) {
		
		if(this.pins == null) {
			return;
		}
		
		List<MapPin> _toCull = new ArrayList<MapPin>();
		
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// would throw ConcurrentModificationException.
		synchronized (pins) {
			for(MapPin _pin : this.pins) {
				if(_pin.getPinType() == _pinType) {
					_toCull.add(_pin);
				}
			}
			
			for(MapPin _pin : _toCull) {
				this.pins.remove(_pin);
			}
			
		}
	}
	
	/**
	 * Gets the location corresponding to the center of the map view expressed in latitude and longitude
	 * 
	 * @return the center position expressed as a latitude and longitude
	 */
	public LocationPoint getCenterLocation() {
		// Needs setMap to have created the location mapper.
		LocationPoint res = this.locationMapper.getLocationFromPoint(getCenter());
		return res;
	}
	
	public void setCenterLocation(LocationPoint _coordinate) {
		PointF _pt = this.locationMapper.getPointFromLocation(_coordinate);
		this.setCenter(_pt);
	}

	public OnPinTouchListener getOnObjectTouchListener() {
		return onObjectTouchListener;
	}

	public void setOnObjectTouchListener(OnPinTouchListener onObjectTouchListener) {
		this.onObjectTouchListener = onObjectTouchListener;
	}
	
	public MapObjectMapper getMapObjectMapper() {
		return mapObjectMapper;
	}

	public void setMapObjectMapper(MapObjectMapper mapObjectMapper) {
		this.mapObjectMapper = mapObjectMapper;
	}

	/**
	 * Gesture detector for handling touch events on pins.
	 * 
	 *
	 */
	private class SMGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {

			PointF _hitPoint = new PointF(event.getX(), event.getY());

			if(pins == null) {
				return true;
			}
			
			// only the first hit pin gets a popup; every other pin loses its popup
			boolean _gotOne = false;
			for (MapPin _pin : pins) {
				// Every pin needs a rect, i.e. has been drawn at least once. Only the first pin
				// hit gets the popup and the listener call.
				if (_pin.getRect().contains(_hitPoint.x, _hitPoint.y) && !_gotOne) {
					showInfoPopupForPin(_pin);
					if(onObjectTouchListener != null) {
						onObjectTouchListener.onPinTouch(_pin);
					}
					_gotOne = true;
				}
				else {
					_pin.setInfoPopup(null);
				}
			}
			invalidate();

			return true;

		}

	}
	
	/**
	 * Interface for responding to MapPin touch events.
	 * 
	 *
	 */
	public interface OnPinTouchListener {
		
		public void onPinTouch (MapPin _pin);
		
	}
	
	/**
	 * Supplies bitmaps and offsets. The displacement results are used directly, so they must be
	 * non-null.
	 */
	public interface MapObjectMapper {
		
		public Bitmap getMapBitmap(int _mapId);
		
		public Bitmap getPinBitmap(int _pinType, long _objectId);
		
		public PointF getPinDisplacementFromLocation(MapPin _mapPin);
		
		public Point getInfoPopupDisplacementFromLocation(MapPin _mapPin);
		
	}
	
	public void setInfoPopupBackground(Bitmap infoPopupBackground) {
		this.infoPopupBackground = infoPopupBackground;
	}

	public Bitmap getInfoPopupBackground() {
		return infoPopupBackground;
	}

}
