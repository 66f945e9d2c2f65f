/*
 * Builds ready-made view animations: a staggered entry animation for layout children, and slide,
 * fade and rotate sets that each wrap one animation in an AnimationSet. The five set factories
 * first pass their fill flags to setAnimationFills, then add one animation with the caller's
 * duration in ms and start offset. The returned set can be started directly on a view.
 */
package com.peldevo.library.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Class to create and handle animations and animation sets easily.
 */
public class YWAnimations
	{
	/**
	 * Each child fades in over 100 ms while sliding down from one own height above its slot over
	 * 1500 ms. The controller delays each next child by 0.25 of the set's duration, which is its
	 * longest child, 1500 ms, so children start 375 ms apart.
	 */
	public static LayoutAnimationController getVPLayoutAnimation()
		{
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(1500);
		set.addAnimation(animation);

		LayoutAnimationController controller =
			new LayoutAnimationController(set, 0.25f);
		return controller;
		}

	public static AnimationSet getSlideDown(int ms, long startOffset, boolean fillBefore, boolean fillAfter)
		{
		AnimationSet set = new AnimationSet(true);
		setAnimationFills(set, fillBefore, fillAfter);
		// Y runs from 1.0 parent height below the final place to 0; in an 800 px tall parent the
		// view starts at +800 px and moves up into place.
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		animation.setStartOffset(startOffset);
		animation.setDuration(ms);
		animation.setInterpolator(new LinearInterpolator());
		set.addAnimation(animation);
		return set;
		}

	public static AnimationSet getSlideUp(int ms, long startOffset, boolean fillBefore, boolean fillAfter)
		{
		AnimationSet set = new AnimationSet(true);
		setAnimationFills(set, fillBefore, fillAfter);
		// Y runs from -1.0 parent height to 0; in an 800 px tall parent the view starts at -800 px
		// and moves down into place.
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);

		animation.setStartOffset(startOffset);
		animation.setDuration(ms);
		animation.setInterpolator(new LinearInterpolator());
		set.addAnimation(animation);

		return set;
		}

	public static AnimationSet getFadeIn(int ms, long startOffset, boolean fillBefore, boolean fillAfter)
		{
		AnimationSet set = new AnimationSet(true);
		setAnimationFills(set, fillBefore, fillAfter);

		Animation animation = new AlphaAnimation(0.f, 1.f);
		// With fillBefore set, alpha 0 is applied during the start offset, so the view stays
		// hidden until the fade begins.
		animation.setStartOffset(startOffset);
		animation.setDuration(ms);
		set.addAnimation(animation);

		return set;
		}

	public static AnimationSet getFadeOut(int ms, long startOffset, boolean fillBefore, boolean fillAfter)
		{
		AnimationSet set = new AnimationSet(true);
		setAnimationFills(set, fillBefore, fillAfter);
		Animation animation = new AlphaAnimation(1.f, 0.f);
		animation.setStartOffset(startOffset);
		animation.setDuration(ms);
		set.addAnimation(animation);

		return set;
		}

	public static AnimationSet getRotate(int ms, long startOffset, float fromDegrees, float toDegrees, boolean fillBefore,
		boolean fillAfter)
		{
		AnimationSet set = new AnimationSet(true);
		setAnimationFills(set, fillBefore, fillAfter);

		// The pivot is at half the view's own width and height, so it turns about its centre; 0 to
		// 360 degrees is one full turn.
		Animation animation = new RotateAnimation(fromDegrees, toDegrees,
			Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f
		);
		animation.setStartOffset(startOffset);
		animation.setDuration(ms);
		set.addAnimation(animation);
		return set;
		}

	public static void setAnimationFills(AnimationSet animationSet, boolean fillBefore, boolean fillAfter)
		{
		// Fill is enabled only when a flag is set. When both flags are true, only fillBefore is
		// set, because fillAfter is set just when fillBefore is false.
		if (fillAfter || fillBefore)
			{
			animationSet.setFillEnabled(true);
			if (fillBefore)
				{
				animationSet.setFillBefore(true);
				}
			else
				{
				animationSet.setFillAfter(true);
				}
			}
		}
	}
