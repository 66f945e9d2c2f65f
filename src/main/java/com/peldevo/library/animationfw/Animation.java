/*
 * Wraps an AnimationTimer that reports progress back through onNewTimerUpdate. There the matrix is
 * reset and rebuilt by applyTransformation at the interpolated time. The listener is then told of
 * the update, and also of the end once time reaches 1. Callers configure the timer through the
 * setters, call startNow, and read the matrix and paint to draw each frame.
 */
package com.peldevo.library.animationfw;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.peldevo.library.timers.AnimationTimer;

public class Animation implements AnimationTimer.AnimationTimerListener
{
	public static final String LOG_TAG = Animation.class.getSimpleName();

	public static final int TYPE_GENERIC = 0;
	public static final int TYPE_IN = 1;
	public static final int TYPE_OUT = 2;

	private int type = TYPE_GENERIC;

	public interface AnimationListener
	{
		void onAnimationStart(Animation _animation);
		void onAnimationUpdated(Animation _animation);
		void onAnimationEnd(Animation _animation);
		void onAnimationRepeat(Animation _animation);	
	}
	
	protected Matrix matrix = new Matrix();
	protected Paint paint = new Paint();

	protected AnimationListener listener = null;
	protected boolean fillAfter = false;
	
	private AnimationTimer animationTimer = null;
	
	public Animation()
	{
		// The timer is built with this object as its listener, so subclasses such as AnimationSet
		// get one through the implicit super call.
		animationTimer = new AnimationTimer(this);
	}
	
	public void setDuration(int _i)
	{
		if (animationTimer != null)
		{
			animationTimer.setDuration(_i);
		}
	}
	
	public void setRepeatCount(int _i)
	{
		if (animationTimer != null)
		{
			animationTimer.setRepeatCount(_i);
		}		
	}
	
	public void setInterpolator(Interpolator _i)
	{
		if (animationTimer != null)
		{
			animationTimer.setInterpolator(_i);
		}
	}
	
	public void setFPS(int fps)
	{
		if (animationTimer != null)
		{
			animationTimer.setFps(fps);
		}		
	}
	
	public void setAnimationListener(AnimationListener _listener)
	{
		listener = _listener;
	}
	
	public void setFillAfter(boolean _fillAfter)
	{
		fillAfter = _fillAfter;
	}
	
	// This has to be implemented by specific classes
	public boolean getTransformation(long _currentTime, Matrix _outTransformation)
	{
		return false;
	} 	
	
	// Time goes from 0 to 1
	protected void applyTransformation(float time, Matrix outMatrix)
	{
		// Concrete animations override this; time is the interpolated fraction, and on the last
		// update it is exactly 1.
		matrix.postConcat(outMatrix);
	}
	
	public void startNow()
	{
		// Clearing the matrix first drops any transform left from an earlier run before the first
		// update arrives.
		matrix.reset();
		
		if ( animationTimer != null )
			animationTimer.startNow();
	} 	
	
	public void cancel()
	{
		if ( animationTimer != null )
			animationTimer.cancel();
	}
	
	public Matrix getMatrix() 
	{
		return matrix;
	}
	
	public void setMatrix(Matrix matrix) 
	{
		this.matrix = matrix;
	}
	
	public Paint getPaint()
	{
		return paint;
	}
	
	public void setPaint(Paint paint)
	{
		this.paint = paint;
	} 	
		
	/* (non-Javadoc)
	 * @see com.peldevo.library.timers.AnimationTimer.AnimationTimerListener#onNewTimerUpdate(float, float)
	 */
	@Override
	public void onNewTimerUpdate(float _timeAt, float _interpolatedValue)
	{
		// A _timeAt below 1 means the run is still in progress; from 1 on, this is the final
		// frame.
		if ( _timeAt < 1f )
		{
			matrix.reset();
			applyTransformation(_interpolatedValue, matrix);

			if ( listener != null )
				listener.onAnimationUpdated(this);
		}
		else
		{
			matrix.reset();
			// Passing exactly 1f rather than the interpolated value lands on the target even if
			// the interpolator's last value falls short.
			applyTransformation(1f, matrix);

			if ( listener != null )
			{
				// Update comes before end, so a listener that redraws on updates draws the final
				// frame first.
				listener.onAnimationUpdated(this);
				listener.onAnimationEnd(this);
			}
		}
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return type;
	}
}
