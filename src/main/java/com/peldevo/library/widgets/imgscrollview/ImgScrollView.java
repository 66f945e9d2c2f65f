/*
 * Shows a bitmap larger than the view and lets the user drag and fling it, keeping it clamped so
 * no gap appears past the image's edges. displacementVec is the shared state: the image's top-left
 * offset in view pixels. Touch moves, the fling runnable and setCenter all change it, and onDraw
 * pulls it back into range before each draw. On release, the speed over the last two samples, in
 * pixels per millisecond, starts a main-thread Handler loop that moves the image and shrinks the
 * speed each tick until it falls below a threshold. Subclasses set image and can place extra
 * bitmaps in image coordinates through drawBitmap.
 */
package com.peldevo.library.widgets.imgscrollview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldevo.library.utils.SysLog;

public class ImgScrollView extends View {

    private Context context = null;
    protected SysLog sysLog = null;
    private Handler handlerMain = null;

    private boolean isTouched = false;

    private int pickerWidth = 0;
    private int pickerHeight = 0;
    private int pickerHalfWidth = 0;
    private int pickerHalfHeight = 0;

    /*
     * Touch handling.
     */
    private long lastTime = 0;
    /**
     * The lastLast fields hold the sample before the latest one, so the release velocity spans two
     * move steps rather than only the final, often tiny, step.
     */
    private long lastLastTime = 0;
    private Point lastCoordinate = null;
    private Point lastLastCoordinate = null;
    /**
     * Offset at which the image's top-left corner is drawn; after onDraw's clamp it lies between
     * (view size minus image size) and 0 on each axis.
     */
    protected PointF displacementVec = null;

    /*
     * Physics.
     */
    private PointF velocityVec = null;
    /**
     * tsLastUpdate is the time of the previous fling tick, so each tick moves by velocity times
     * the real elapsed milliseconds rather than assuming the 10 ms delay.
     */
    private long tsLastUpdate;
    private long tsCurrent;
    private long tsRollStart;
    /**
     * True while the fling runnable is scheduled; a touch down reads it to cancel the fling.
     */
    private boolean isRollingWithVelocity = false;

    /*
     * Debug modes.
     */
    protected boolean drawDebugRect = false;
    private Paint debugPaint = null;

    private BitmapDrawable imageDrawable = null;

    /*
     * Derived/overloaded views should use these for drawing.
     */
    protected Bitmap image = null;

    public ImgScrollView(Context context) {
        super(context);

        doInitialize(context);
    }

    public ImgScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        doInitialize(context);
    }

    public ImgScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        doInitialize(context);
    }

    /**
     * Shared by all three constructors. The Handler is created without a Looper, so it binds to
     * the thread running the constructor, and fling ticks run there alongside touch events and
     * drawing.
     */
    protected void doInitialize(Context context) {
        this.context = context;

        displacementVec = new PointF(0, 0);
        velocityVec = new PointF(0, 0);

        debugPaint = new Paint();
        debugPaint.setColor(Color.BLACK);
        debugPaint.setStrokeWidth(1);
        debugPaint.setStyle(Paint.Style.STROKE);

        sysLog = new SysLog(context, this.toString());

        handlerMain = new Handler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are taken as the view size whatever the measure mode, and the halves feed
        // getCenter and setCenter.
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        pickerWidth = parentWidth;
        pickerHeight = parentHeight;
        pickerHalfWidth = parentWidth / 2;
        pickerHalfHeight = parentHeight / 2;

        sysLog.log(String.format("map width:height -> %d:%d", pickerWidth,
                pickerHeight));

        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a subclass assigns image; the clamp reads the image size, so it
        // runs only once image is known to be non-null.
        if (image != null) {

            // Clamp displacement to the image bounds.
            hasReachedEdge();

            // Map itself.
            canvas.drawBitmap(image, displacementVec.x, displacementVec.y, null);
        }
    }

    /**
     * Whether the picker reached some edge of the map.
     * 
     * @return True if has reached at least one edge, false otherwise.
     */
    private boolean hasReachedEdge() {
        boolean hasReachedEdge = false;

        // Lower bounds are checked before upper ones, so when the image is smaller than the view
        // on an axis, the value is first raised to a positive bound and then reset to 0, pinning
        // the image to the left or top. Example: an image 1000 wide in a 400 wide view allows x
        // from -600 to 0, and x of -700 becomes -600.
        if (displacementVec.x < (-image.getWidth() + pickerWidth)) {
            displacementVec.x = -image.getWidth() + pickerWidth;
            hasReachedEdge = true;
        }
        if (displacementVec.y < (-image.getHeight() + pickerHeight)) {
            displacementVec.y = -image.getHeight() + pickerHeight;
            hasReachedEdge = true;
        }
        if (displacementVec.x > 0) {
            displacementVec.x = 0;
            hasReachedEdge = true;
        }
        if (displacementVec.y > 0) {
            displacementVec.y = 0;
            hasReachedEdge = true;
        }

        return hasReachedEdge;
    }

    /**
     * Moves the view contents by the given distance and redraws it.
     */
    private void reDrawByDistance(PointF _distanceVec) {
        // Only shifts the offset; the clamp happens in the onDraw that invalidate schedules, so
        // callers passing a zero vector use this just to force a redraw.
        displacementVec.x = displacementVec.x + _distanceVec.x;
        displacementVec.y = displacementVec.y + _distanceVec.y;
        invalidate();
    }

    public PointF getCenter() {
        // Center of the view in image coordinates. Example: offset (-200, -100) in a 400 by 300
        // view gives (400, 250).
        final PointF _pt = new PointF(-displacementVec.x + pickerHalfWidth,
                -displacementVec.y + pickerHalfHeight);

        sysLog.logg(String.format("getCenter() : %f:%f", _pt.x, _pt.y));
        return _pt;
    }

    public void setCenter(PointF _distanceVec) {
        // Inverse of getCenter, so passing (400, 250) to a 400 by 300 view sets offset (-200,
        // -100). Out-of-range centers are clamped at the next draw, after which getCenter can
        // return a different point.
        displacementVec.x = -_distanceVec.x + pickerHalfWidth;
        displacementVec.y = -_distanceVec.y + pickerHalfHeight;

        sysLog.logg(String.format("setCenter() : %f:%f", _distanceVec.x,
                _distanceVec.y));

        reDrawByDistance(new PointF(0, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouched = true;

            // A touch down halts a running fling so the finger grabs the image where it is.
            if (isRollingWithVelocity) {
                invalidateAllTimers();
                doNotifyOnScrollEnd();
            }

            lastTime = System.currentTimeMillis();
            // Both samples start at the down point, so an up with no move in between measures from
            // here.
            lastLastTime = lastTime;
            lastCoordinate = new Point((int) event.getX(), (int) event.getY());
            lastLastCoordinate = lastCoordinate;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Map movement.
            final Point _currentCoordinate = new Point((int) event.getX(),
                    (int) event.getY());
            // Moves by the step since the previous event, not since the down, so the image follows
            // the finger one increment at a time.
            final int _distanceX = _currentCoordinate.x - lastCoordinate.x;
            final int _distanceY = _currentCoordinate.y - lastCoordinate.y;
            final PointF _distanceVec = new PointF(_distanceX, _distanceY);

            reDrawByDistance(_distanceVec);

            // The sample pair shifts forward before the new sample is stored.
            lastLastTime = lastTime;
            lastLastCoordinate = lastCoordinate;
            lastTime = System.currentTimeMillis();
            lastCoordinate = _currentCoordinate;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouched = false;

            // Check if we should jump.
            final Point _currentCoordinate = new Point((int) event.getX(),
                    (int) event.getY());
            // Distance and time are measured from the older sample to the release point, covering
            // the last move step plus any motion in the up event itself. Example: 30 px over 10 ms
            // gives 3 px/ms.
            final int _distanceX = _currentCoordinate.x
                    - lastLastCoordinate.x;
            final int _distanceY = _currentCoordinate.y
                    - lastLastCoordinate.y;
            final PointF _distanceVec = new PointF(_distanceX, _distanceY);

            // At least 1 ms, so two events with the same timestamp do not divide by zero.
            final long timeElapsed = Math.max(1, System.currentTimeMillis() - lastLastTime);
            final float _velocityX = _distanceVec.x / timeElapsed;
            final float _velocityY = _distanceVec.y / timeElapsed;

            velocityVec = new PointF(_velocityX, _velocityY);

            /*
             * Initiate "rolling".
             */
            if (velocityVec.x == 0.0f && velocityVec.y == 0.0f) {
                // Since the time is at least 1 ms, zero velocity means zero distance, so this only
                // redraws.
                reDrawByDistance(_distanceVec);
            } else {
                startRollWithVelocity();
            }
        } else {
            // Other actions are not consumed.
            return false;
        }

        return true;
    }

    /**
     * Starts rolling the map with velocity physics.
     */
    private void startRollWithVelocity() {
        // Taken just before the first post, so the first tick's time delta is close to 0 and the
        // first step barely moves.
        tsLastUpdate = System.currentTimeMillis();
        tsRollStart = System.currentTimeMillis();

        // Removing any pending tick first keeps a single tick chain running.
        invalidateAllTimers();
        initRollWithVelocity();
        doNotifyOnScrollStart();
    }

    /**
     * Invalidates all running timers.
     */
    private void invalidateAllTimers() {
        invalidateRollWithVelocity();
    }

    /**
     * Kills map roll with velocity.
     */
    private void invalidateRollWithVelocity() {
        isRollingWithVelocity = false;
        // Pending ticks are dropped, so none runs after a stop or a new touch down.
        handlerMain.removeCallbacks(taskRollWithVelocity);
    }

    /**
     * Starts map roll with velocity.
     */
    private void initRollWithVelocity() {
        isRollingWithVelocity = true;

        // The first tick runs as soon as the main thread is free; later ticks reschedule
        // themselves.
        if (!handlerMain.post(taskRollWithVelocity)) {
            sysLog.doLogError("Failed to post 'taskRollWithVelocity' task.");
        }
    }

    /**
     * Stops rolling.
     */
    private void stopRollWithVelocity() {
        invalidateRollWithVelocity();
        doNotifyOnScrollEnd();
    }

    /**
     * Rolls the map with velocity physics.
     */
    private void updateRollWithVelocityPhysics(int _timeDelta) {
        // Speeds below 0.01 px/ms on an axis snap to 0 so the decay ends; the runnable stops once
        // both are 0.
        final float absVelocityX = Math.abs(velocityVec.x);
        final float absVelocityY = Math.abs(velocityVec.y);
        if (absVelocityX < 0.01)
            velocityVec.x = 0.0f;
        if (absVelocityY < 0.01)
            velocityVec.y = 0.0f;

        if (velocityVec.x != 0 || velocityVec.y != 0) {
            float _distanceToMoveX = velocityVec.x * (_timeDelta);
            float _distanceToMoveY = velocityVec.y * (_timeDelta);

            // Position is not clamped here. The clamp in onDraw pulls it back each frame, so
            // reaching an edge does not end the roll before the speed decays.
            displacementVec.x = displacementVec.x + _distanceToMoveX;
            displacementVec.y = displacementVec.y + _distanceToMoveY;

            // Each tick keeps 92% of the speed whatever the tick length. Example: 3 px/ms needs 69
            // ticks to drop under 0.01, since 3 × 0.92^69 is about 0.0095.
            velocityVec.x = velocityVec.x * 0.92f;
            velocityVec.y = velocityVec.y * 0.92f;
        }
    }

    private Runnable taskRollWithVelocity = new Runnable() {

        @Override
        public void run() {
            // Both speeds reach exactly zero only through the threshold in the physics step, so
            // this branch ends the roll.
            if (velocityVec.x == 0.0f && velocityVec.y == 0.0f) {
                stopRollWithVelocity();

                // Redraw at the final position.
                reDrawByDistance(new PointF(0f, 0f));
            } else {
                tsCurrent = System.currentTimeMillis();
                // Real elapsed time since the previous tick, which can exceed the 10 ms delay when
                // the thread is busy.
                final int _timeDelta = (int) (tsCurrent - tsLastUpdate);

                updateRollWithVelocityPhysics(_timeDelta);
                reDrawByDistance(new PointF(0, 0));

                // Reposts itself 10 ms later; invalidateRollWithVelocity removes it to stop the
                // chain.
                handlerMain.postDelayed(this, 10);

                tsLastUpdate = tsCurrent;
            }
        }
    };

    private static final int rollWVSpeed = 10;
    
    private void doNotifyOnScrollStart() {
    }
    
    private void doNotifyOnScrollEnd() {
    }

    /**
     * Whether the map is either in motion or dragging.
     * 
     * @return True if either is true.
     */
    private boolean isInMotion() {
        return isTouched || isRollingWithVelocity;
    }

    /**
     * Draws on specified canvas. Empty by default; meant to be overridden by
     * derived classes.
     * 
     * @param _bitmapCanvas
     *            Canvas to draw on.
     */
    public void drawOnBitmap(Canvas _bitmapCanvas) {
    }

    /**
     * Draws specified resource bitmap on canvas at specified location,
     * considering current map center location.
     * 
     * @param _canvas
     *            Canvas.
     * @param _xp
     *            Absolute X position.
     * @param _yp
     *            Absolute Y position.
     * @param _bitmap
     *            Bitmap object.
     * @return Returns final drawn area as RectF object.
     */
    protected RectF drawBitmap(Canvas _canvas, float _xp, float _yp,
            Bitmap _bitmap) {
        // Offsets image coordinates by the current displacement so overlay bitmaps scroll with the
        // image. The returned rectangle is in view coordinates, with its top-left at the given
        // position.
        final float _x = displacementVec.x + _xp;
        final float _y = displacementVec.y + _yp;

        final RectF _pinRect = new RectF(_x, _y, _x + _bitmap.getWidth(), _y
                + _bitmap.getHeight());

        if (drawDebugRect)
            _canvas.drawRect(_pinRect, debugPaint);

        _canvas.drawBitmap(_bitmap, _x, _y, null);

        return _pinRect;
    }
}
