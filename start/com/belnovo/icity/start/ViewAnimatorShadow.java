package com.belnovo.icity.start;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator as Android has it: Robolectric's own shadow switches the shown child
 * without its in and out animations, so their listeners never hear an end. With this one the
 * real showNext/showPrevious start them and the host's view animation runner plays them on the
 * main looper. Registered in src/test/resources/robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
