/*
 * Combines several animations under one timer: on each tick the set resets its own matrix and lets
 * every child apply its transform to it in list order, so the children's effects compose into one
 * matrix.
 */
package com.peldevo.library.animationfw;

import com.peldevo.library.timers.AnimationTimer;

import java.util.List;

public class AnimationSet extends Animation implements AnimationTimer.AnimationTimerListener
{
	public static final String LOG_TAG = AnimationSet.class.getSimpleName();
	private List<Animation> animationList = null;

	public AnimationSet( List<Animation> _animationList )
	{
		animationList = _animationList;
	}

	@Override
	public void onNewTimerUpdate(float _timeAt, float _interpolatedValue)
	{
		if (_timeAt < 1f)
		{
			matrix.reset();

			// With a null list the matrix stays identity and the listener hears nothing, not even
			// the end.
			if ( animationList != null )
			{
				for ( Animation a : animationList )
				{
					// Order matters because matrix products do not commute, so a scale then a
					// translate differs from the reverse.
					a.applyTransformation(_interpolatedValue, matrix);
				}

				if (listener != null)
					listener.onAnimationUpdated(this);
			}
		}
		else
		{
			// Makes sure we finish exactly at our target
			matrix.reset();

			if ( animationList != null )
			{
				for ( Animation a : animationList )
				{
					a.applyTransformation(1f, matrix);
				}

				if (listener != null)
				{
					listener.onAnimationUpdated(this);
					listener.onAnimationEnd(this);
				}
			}
		}
	}
}
