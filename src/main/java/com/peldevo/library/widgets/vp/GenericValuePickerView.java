/*
 * Implements a horizontal value picker whose position is an integer pixel displacement over a row
 * of markers spaced markerDistance apart. Touch drags shift the displacement directly, and on
 * release the speed of the last movement starts a timed roll that slows down. When no touch or
 * roll is active, doCalcPickedValue clamps the picked marker to the UnitMapper range, or snaps to
 * a marker, by starting an animated roll toward a target displacement. Both rolls run as Runnables
 * reposted on one Handler, and each has a flag that isInMotion reads to hold off snapping until
 * movement stops. Drawing is handed cell by cell to an OnDrawCellListener, while value changes
 * play a click and notify listeners.
 */
package com.peldevo.library.widgets.vp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.peldevo.library.listeners.OnCenterTapListener;
import com.peldevo.library.listeners.OnDrawCellListener;
import com.peldevo.library.listeners.OnMotionListener;
import com.peldevo.library.listeners.OnScrollListener;
import com.peldevo.library.listeners.OnValueChangeListener;
import com.peldevo.library.snd.YWSoundNg;
import com.peldevo.library.utils.SysLog;
import com.peldevo.library.widgets.vp.um.UnitMapper;

public abstract class GenericValuePickerView extends View {
	/** Handler that runs the timed callbacks for all value changes when user is not actively interacting with widget. */
	private Handler     _handler;
	
	/** Different listeners */
	private OnValueChangeListener _onValueChangeListener;
	private OnScrollListener      _onScrollListener;
	private OnDrawCellListener    _onDrawCellListener;
	private OnMotionListener      _onMotionListener;
	private OnCenterTapListener   _onCenterTapListener;
	/** UI related */
	protected int pickerWidth;
	protected int pickerHeight;
	protected int pickerHalfWidth;
	
	/** Flags to further determine what we are doing with this picker  */
	private boolean isTouched = false;
	private boolean isRollingWithVelocity = false;
	private boolean isRollingToMarker = false;
	
	/** The UnitMapper tells us how we are going to present the marker values */
	protected UnitMapper unitMapper;
	private boolean pickerSnapsToCenter = true;
	private boolean pickerSnapsToMarker = false;
	
	/** How many markers beyond the min/max marker the velocity roll may continue */
	private int scrollEdgeTh = 10;
	
	/** Temporal handling */
	private long lastLastTime;
	private long lastTime;
	private int lastLastCoordinate;
	private int lastCoordinate;
	
	/** Delays in milliseconds between timed roll updates */
	private static final int rollWVSpeed = 10;
	private static final int rollTVSpeed = 10;
	/**
	 * Pixel spacing between markers; setMarkerDistance scales its argument by screen density, but
	 * this default of 20 is not scaled.
	 */
	protected int markerDistance            = 20; 
	
	/** Control System */
	protected int pickedMarker              = 0; 
	private int lastPickedMarker            = 0; 
	/** how much pixels we've moved (horizontal direction) */
	protected int displacement              = 0;
	/**
	 * Displacement that taskRollToValue moves toward; set only through rollToMarker.
	 */
	private int targetDisplacement          = 0;
	
	/**
	 * Horizontal speed in pixels per millisecond, signed like the drag direction.
	 */
	private float dragVelocity              = 0.0f;
	
	protected float screenDensity;
	
	/** drawing tools */
	protected Rect _markerRect = new Rect();
	
	protected YWSoundNg soundNg;
	
	private Context context;
	
	private SysLog sysLog;
	
	private GestureDetector gestureDetector;
	
	public GenericValuePickerView(Context context, UnitMapper unitMapper) {

		super(context);
		
		this.context = context;
		
		screenDensity = context.getResources().getDisplayMetrics().density;
		
		sysLog = new SysLog(context, toString());
		
		this._handler = new Handler();
		
		setBackgroundColor(Color.BLACK);
		
		this.unitMapper  = unitMapper;
		
		gestureDetector = new GestureDetector( new VPGestureDetector () );
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int parentWidth  = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		this.pickerWidth     = parentWidth;
		this.pickerHeight    = parentHeight;
		
		this.pickerHalfWidth = parentWidth / 2;
		
	}
	
	/**
	 * Timestamps for measuring the real time between velocity roll ticks, since posted delays are
	 * not exact.
	 */
	private long _currentTS;
	private long _lastUpdateTS;
	
	/**
	 * Use this function to make the picker roll with a little inertia after touch release
	 */
	private void startRollWithVelocity() {
		sysLog.doLogDebug("startRollWithVelocity");
		
		// Reset before posting so the first tick measures from now rather than from an old
		// timestamp.
		this._lastUpdateTS = System.currentTimeMillis();
		
		invalidateAllTimers();
		initRollWithVelocity();
		doNotifyOnScrollStart();
		doNotifyOnMotionStart();
	}
	
	/**
	 * To stop a previous invoked startRollWithVelocity call.
	 */
	private void stopRollWithVelocity() {
		
		invalidateRollWithVelocity();
		doNotifyOnScrollEnd();
		
	}
	
	/**
	 * Call me to stop timer controlled movement.
	 */
	public void invalidateAllTimers() {
		invalidateRollToMarker();
		invalidateRollWithVelocity();
	}
	
	/**
	 * The main function to update picker movement when moving without touching.
	 *
	 */
	private void updateRollWithVelocityPhysics(int _timeDelta) {
		final double EPSILON    = 0.02;
		final double ACCELERATION = 0.01;
		
		final float absVelocity = Math.abs(dragVelocity);
		if ( absVelocity < EPSILON ) {
			
			dragVelocity = 0;
			
		} else {
			final float _distanceToMove = (float)dragVelocity * _timeDelta;
			displacement += _distanceToMove;
			if ( dragVelocity < 0 ) {
				dragVelocity += ACCELERATION;
			} else {
				dragVelocity -= ACCELERATION;
			}
		}
		
	}
	
	/**
	 * Task runnable for handling move with velocity
	 */
	private Runnable taskRollWithVelocity = new Runnable() {
		public void run() {
			
			// Keeps rolling while there is speed and the picked marker is within scrollEdgeTh
			// markers beyond either end of the mapper's range.
			if ( dragVelocity != 0 
					&& pickedMarker >= unitMapper.getMinPickedMarker() - scrollEdgeTh
					&& pickedMarker <= unitMapper.getMaxPickedMarker() + scrollEdgeTh) {
				// update _timeDelta
				_currentTS = System.currentTimeMillis();
				final int _timeDelta = (int) (_currentTS - _lastUpdateTS);
				updateRollWithVelocityPhysics(_timeDelta);
				reDrawByDistance(0);
				_handler.postDelayed(this, rollWVSpeed);
				_lastUpdateTS = _currentTS;
			} else {
				// The flag is cleared before the redraw, so doCalcPickedValue no longer sees
				// motion and can clamp or snap the result.
				stopRollWithVelocity();
				reDrawByDistance(0);
			}
			
		}
		
	};
	
	/**
	 * Task runnable for handling move to value
	 */
	private Runnable taskRollToValue = new Runnable() {
		public void run() {
			// Exact equality ends the roll; updateRollToMarkerPhysics never steps past the target,
			// so this is always reached.
			if ( displacement == targetDisplacement ) {
				// Stopping first clears isRollingToMarker, so the redraw reaches the motion-end
				// notification when the position is on its snap point.
				stopRollToMarker();
				reDrawByDistance(0);
			} else {
				updateRollToMarkerPhysics();
				reDrawByDistance(0);
				_handler.postDelayed(this, rollTVSpeed);
			}
		}
	};
	
	/**
	 * Initialize rollWithVelocity action.
	 * With this you can have velocity from a touch event release.
	 */
	public void initRollWithVelocity() {
		isRollingWithVelocity = true;
		if (! _handler.post(taskRollWithVelocity) ) {
			sysLog.doLogError("Failed to post 'taskRollWithVelocity' task.");
		}
	}
	
	/**
	 * Use this function to make the picker roll to a specified value.
	 */
	public void initRollToMarker() {
		isRollingToMarker = true;
		if (! _handler.post(taskRollToValue) ) {
			sysLog.doLogError("Failed to post 'taskRollToValue' task.");
		}
	}
	
	/**
	 * To stop a previous invoked initRollWithVelocity call.
	 */
	public void invalidateRollWithVelocity() {
		isRollingWithVelocity = false;
		_handler.removeCallbacks(taskRollWithVelocity);
	}
	
	/**
	 * To stop a previous invoked initRollToMarker call.
	 */
	public void invalidateRollToMarker() {
		isRollingToMarker = false;
		_handler.removeCallbacks(taskRollToValue);
	}
	
	/**
	 * In case you want to animate moving to a value.
	 */
	public void rollToMarker(int _value) {
		// The target is computed before startRollToMarker cancels timers; any roll already running
		// is replaced.
		targetDisplacement = getDisplacementFromMarker(_value);
		startRollToMarker(_value);
	}
	
	/**
	 * Use this function to make the picker roll to a specified value.
	 */
	private void startRollToMarker(int _value) {
		this._lastUpdateTS = System.currentTimeMillis();
		invalidateAllTimers();
		initRollToMarker();
		doNotifyOnScrollStart();
		doNotifyOnMotionStart();
	}
	
	private void stopRollToMarker() {
		invalidateRollToMarker();
		doNotifyOnScrollEnd();
	}
	
	/**
	 * Steps half the remaining distance while it exceeds one marker, then fixed steps of 10, 5 and
	 * 1 px. With markerDistance 20, going from -100 to 0: -50, -25, -13, -3, -2, -1, 0. Each step
	 * is at most the remaining distance, so there is no overshoot.
	 */
	private void updateRollToMarkerPhysics(){
		
		int _distance = Math.abs(targetDisplacement - displacement);
		int _jumpStep = 0;
		if ( _distance > markerDistance ) {
			_jumpStep = _distance / 2;
		} else {
			if ( _distance > 10 ) {
				_jumpStep = 10;
			} else if ( _distance > 5 ) {
				_jumpStep = 5;
			} else {
				_jumpStep = 1;
			}
		}
		if ( targetDisplacement > displacement ) {
			displacement+= _jumpStep;
		} else {
			displacement-= _jumpStep;
		}
		
	}
	
	/**
	 * Located some position to a value without triggered an animation.
	 */
	public void jumpToMarker(int _marker){
		displacement = getDisplacementFromMarker(_marker);
		reDrawByDistance(0);
	}
	
	/**
	 * Sets the position to a marker without an animation and without notifying listeners.
	 */
	public void setToMarker(int _marker) {
		// Just set the position.
		displacement = getDisplacementFromMarker(_marker);
		
		// Passing false suppresses the value-change and motion-end notifications, but a click
		// still plays if the marker changes.
		reDrawByDistance(0, false);
	}
	
	/**
	 * Displacement at which the given marker is picked.
	 */
	public int getDisplacementFromMarker(int _value) {
		int retDisp = 0;
		if ( pickerSnapsToCenter ) {
			retDisp = ( -_value * markerDistance ) - ( markerDistance / 2 );
		} else {
			retDisp = ( -_value * markerDistance );
		}
		return retDisp;
	}
	
	public void debugSize() {
		sysLog.doLogDebug("w:" + getWidth() + "_h:" + getHeight());
	}
	
	/**
	 * The main function to update picker movement triggered by both touches or timer.
	 *
	 * @param _distance The pixels
	 */
	private void reDrawByDistance(int _distance) {
		// Besides redrawing, this is where snapping and clamping start once motion has stopped,
		// because doCalcPickedValue may call rollToMarker.
		displacement += _distance;
		doCalcPickedValue(true);
		if ( lastPickedMarker != pickedMarker ) {
			doNotifyOnValueChange();
			playSoundClick();
		}
		invalidate();
	}
	
	private void reDrawByDistance(int _distance, boolean shouldNotify) {
		displacement += _distance;
		doCalcPickedValue(shouldNotify);
		if ( lastPickedMarker != pickedMarker ) {
			if ( shouldNotify ) {
				doNotifyOnValueChange();
			}
			playSoundClick();
		}
		invalidate();
	}
	
	public boolean onTouchEvent(final MotionEvent event) {
		boolean _ret = false;
		
		// When the gesture detector reports the event as handled, it is consumed without the drag
		// logic below.
		if (!gestureDetector.onTouchEvent(event)) {
		
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouched = true;
				
				if ( isRollingToMarker || isRollingWithVelocity ) {
					// A touch cancels any running roll and reports the end of that scroll.
					invalidateAllTimers();
					doNotifyOnScrollEnd();
				}
				// Both samples are set to the down position, so a release with no move measures
				// velocity from where the finger went down.
				lastTime                    = System.currentTimeMillis();
				lastLastTime                = lastTime;
				lastCoordinate              = (int) event.getX();
				lastLastCoordinate          = lastCoordinate;
				doNotifyOnMotionStart();
				
				_ret = true;
			} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
				int currentCoordinate = (int) event.getX();
				// The drag is relative to the previous sample, so the picker follows the finger
				// pixel for pixel.
				int _distance = currentCoordinate - lastCoordinate;
				reDrawByDistance(_distance);
				
				lastLastTime                = lastTime;
				lastLastCoordinate          = lastCoordinate;
				lastTime                    = System.currentTimeMillis();
				lastCoordinate              = currentCoordinate;
				_ret = true;
			} else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
				isTouched = false;
				int currentCoordinate = (int) event.getX();
				// Velocity uses the sample two events back to smooth a jittery last move: 60 px
				// over 40 ms gives 1.5 px/ms.
				int _distance = currentCoordinate - lastLastCoordinate;
				//TODO We may need to consider vertical movement too.
				final long _lastDeltaTime = System.currentTimeMillis() - lastLastTime;
				dragVelocity = _lastDeltaTime > 0 ? (float)_distance / _lastDeltaTime : 0;
				if ( dragVelocity != 0 ) {
					startRollWithVelocity();
				} else {
					// With isTouched already false, this redraw lets doCalcPickedValue snap or
					// clamp the resting position.
					reDrawByDistance(0);
				}
				
				_ret = true;
			}

			
		} else {
			_ret = true;
		}
		
		return _ret;
	}
	
	/**
	 * Internal function for handling displacement to marker calculation.
	 */
	private void doCalcPickedValue(boolean shouldNotify) {
		// Set old pickedValue on lastPickedValue
		lastPickedMarker        = pickedMarker;
		pickedMarker            = getPickedMarkerFromDisplacement(displacement);
		
		// Clamping and snapping run only when nothing is moving, so they never fight a drag or an
		// active roll; the order of checks makes range limits win over snapping.
		if ( ! isInMotion() ) {
			
			if ( unitMapper.isMarkerValueTooSmall(pickedMarker) ) {
				rollToMarker(unitMapper.getMinPickedMarker());
			} else if ( unitMapper.isMarkerValueTooBig(pickedMarker) ) {
				rollToMarker(unitMapper.getMaxPickedMarker());
			} else if ( pickerSnapsToCenter && displacement != -pickedMarker * markerDistance - (markerDistance/2) ) {
				rollToMarker(pickedMarker);
			} else if ( !pickerSnapsToCenter && pickerSnapsToMarker && displacement !=  -pickedMarker * markerDistance ) {
				rollToMarker(pickedMarker);
			} else if ( shouldNotify ) {
				doNotifyOnMotionEnd();
			}
			
		}
		
	}
	
	/**
	 * Integer division truncates toward zero, so positive displacements get an extra -1: d = 15
	 * with spacing 20 gives -1, and d = -70 gives 3.
	 */
	protected int getPickedMarkerFromDisplacement(int d){
		
		int ret = 0;
		if ( d > 0 ) {
			ret = (-d / markerDistance) - 1;
		} else {
			ret = (-d / markerDistance);
		}
		return ret;
	}
	
	protected int getPickedMarkerFromDisplacementForDisplay(int markerOffset){
		int _markerDisplacement = getDisplacementFromXCoord(markerOffset);
		int ret = (-_markerDisplacement / markerDistance);
		return ret;
	}
	
	/**
	 * Converts a screen x into the displacement that would put that point at the centre; a point
	 * right of centre gives a smaller value.
	 */
	protected int getDisplacementFromXCoord(int _xp) {
		return displacement + (pickerHalfWidth - _xp);
	}
	
	protected void onDraw(Canvas canvas) {
		// The first cell offset lies at or left of the view's left edge; Java's remainder keeps
		// the sign, so with half width 100, displacement -70 and spacing 20 it is 10 - 20 = -10.
		int _markerLeftMost = (pickerHalfWidth + displacement) % markerDistance - markerDistance;
		
		// Cells continue one spacing past the right edge so partly visible cells at both ends are
		// drawn.
		for(int _markerOffset = _markerLeftMost; _markerOffset < pickerWidth + markerDistance; _markerOffset+= markerDistance) {
			final int _valueOfMarker = getPickedMarkerFromDisplacementForDisplay(_markerOffset);
			if ( _onDrawCellListener != null ) {
				_onDrawCellListener.onDrawCell(canvas, _markerOffset, _valueOfMarker);
			}
		}
		
	}
	
	private int playSoundClick(){
		if ( soundNg == null ) {
			// The sound player is fetched lazily on the first click.
			soundNg = YWSoundNg.getInstance(context);
		}
		return soundNg.playSoundClick();
	}
	
	public int getPickedMarker() {
		return pickedMarker;
	}
	
	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this._onValueChangeListener = listener;
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		this._onScrollListener = listener;
	}
	
	public void setOnMotionListener(OnMotionListener _onMotionListener) {
		this._onMotionListener = _onMotionListener;
	}
	
	public void setOnDrawCellListener(OnDrawCellListener _onDrawCellListener) {
		this._onDrawCellListener = _onDrawCellListener;
	}
	
	public void setOnCenterTapListener(OnCenterTapListener _onCenterTapListener) {
		this._onCenterTapListener = _onCenterTapListener;
	}
	
	private void doNotifyOnValueChange(){
		if ( _onValueChangeListener != null ) {
			_onValueChangeListener.onValueChange();
		}
	}
	
	private void doNotifyOnScrollStart(){
		if ( _onScrollListener != null ) {
			_onScrollListener.onScrollStart();
		}
	}
	
	private void doNotifyOnScrollEnd(){
		if ( _onScrollListener != null ) {
			_onScrollListener.onScrollEnd();
		}
	}
	
	private void doNotifyOnMotionStart(){
		if ( _onMotionListener != null ) {
			_onMotionListener.onMotionStart();
		}
	}
	
	private void doNotifyOnMotionEnd(){
		if ( _onMotionListener != null ) {
			_onMotionListener.onMotionEnd();
		}
	}
	
	private void doNotifyOnCenterTap(){
		if ( _onCenterTapListener != null ) {
			_onCenterTapListener.onCenterTap();
		}
	}
	
	public boolean isInMotion() {
		return ( isTouched || isRollingToMarker || isRollingWithVelocity );
	}
	
	public UnitMapper getUnitMapper() {
		return unitMapper;
	}
	
	/**
	 * Use to reset the marker value to default value.
	 */
	public void jumpToDefaultValue() {
		jumpToMarker(unitMapper.getDefaultPickedMarker());
	}
	
	public void jumpToMaxValue() {
		jumpToMarker(unitMapper.getMaxPickedMarker());
	}
	
	public int getMarkerDistance() {
		return markerDistance;
	}
	
	/**
	 * Scales density-independent units to pixels: 20 at density 2 becomes 40, truncated to int.
	 */
	public void setMarkerDistance(int markerDistance) {
		this.markerDistance = (int) (markerDistance * screenDensity);
	}
	
	public boolean isPickerSnapsToCenter() {
		return pickerSnapsToCenter;
	}
	
	public void setPickerSnapsToCenter(boolean isPickerCentered) {
		this.pickerSnapsToCenter = isPickerCentered;
	}
	
	public int getScrollEdgeTh() {
		return scrollEdgeTh;
	}
	
	public void setScrollEdgeTh(int scrollEdgeTh) {
		this.scrollEdgeTh = scrollEdgeTh;
	}
	
	public void setPickerSnapsToMarker(boolean pickerSnapsToMarker) {
		this.pickerSnapsToMarker = pickerSnapsToMarker;
	}
	
	public boolean isPickerSnapsToMarker() {
		return pickerSnapsToMarker;
	}
	
	class VPGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			final int _xp = (int) e.getX();
			// A tap counts as a centre tap only strictly within half a marker spacing of the
			// horizontal centre.
			final int _markerDistanceLeftBound  = pickerHalfWidth - markerDistance/2;
			final int _markerDistanceRightBound = pickerHalfWidth + markerDistance/2;
			if ( _xp > _markerDistanceLeftBound && _xp < _markerDistanceRightBound ) {
				doNotifyOnCenterTap();
			} else {
				// Elsewhere the tapped point is converted to a marker and rolled to; with
				// displacement -70, half width 100 and spacing 20, x = 150 gives -120 and marker
				// 6.
				final int _d = getDisplacementFromXCoord(_xp);
				rollToMarker(getPickedMarkerFromDisplacement(_d));
			}
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			final int _xp = (int) e.getX();
			
			// The left half jumps to the minimum marker and the right half, including the exact
			// centre, to the maximum, with no animation.
			int marker = _xp < pickerHalfWidth ? unitMapper.getMinPickedMarker() : unitMapper.getMaxPickedMarker();
			
			jumpToMarker(marker);
			
			return super.onDoubleTap(e);
		}
	}
}
