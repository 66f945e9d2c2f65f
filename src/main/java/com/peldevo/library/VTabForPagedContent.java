/*
 * A tab that stacks pages in its sub-flipper like a navigation stack: goToNextPage pushes a view
 * and shows it, and goBack shows the previous page. Pages given as ViewForVTab are opened after
 * being pushed and closed when goBack leaves them. Being its own animation listener, the tab
 * refreshes the header buttons whenever a slide ends, and unanimated moves call the same hooks
 * directly.
 */
package com.peldevo.library;

import android.view.View;
import android.view.animation.Animation;

public class VTabForPagedContent extends VTab implements Animation.AnimationListener {
		
	public VTabForPagedContent(HandlerAndResourceOwner haro, String titleText) {		
		super(haro, titleText);		
	}
	
	public VTabForPagedContent(HandlerAndResourceOwner haro, String titleText, int titlecolor) {
		super(haro, titleText, titlecolor);
	}
	
	@Override
	public boolean canGoBack() {		
		// Back is possible on any page after the first.
		return subFlipper.indexOfChild(subFlipper.getCurrentView()) > 0;
	}
	
	public void goToNextPage(ViewForVTab viewfortab) {
		goToNextPage(viewfortab, true);
	}
	
	public void goToNextPage(View view) {
		goToNextPage(view, true);
	}
	
	public void goToNextPage(ViewForVTab viewfortab, boolean animate) {
		// The view is pushed before open is called, so open runs with the page already in the
		// flipper.
		goToNextPage(viewfortab.getView(this), animate);
		viewfortab.open(this);
	}
	
	public void goToNextPage(View view, boolean animate) {
		
		// Remove all pages after the current one before pushing the new page
		while (subFlipper.getChildCount() - 1 > subFlipper.indexOfChild(subFlipper.getCurrentView()))
		{
			// Forward pages left behind by goBack are dropped first. For example, with 3 pages and
			// index 1 showing, index 2 is removed and the new view becomes index 2.
			subFlipper.removeViewAt(subFlipper.getChildCount() - 1);
		}
		
		// Add the new page to the sub flipper and show it
		subFlipper.addView(view);
		if (animate) {
			subFlipper.setOutAnimation(VTabActivity.outToLeftAnimation());
			subFlipper.setInAnimation(VTabActivity.inFromRightAnimation(this));
		} else {
			subFlipper.setOutAnimation(null);
			subFlipper.setInAnimation(null);
			onAnimationStart(null);
		}
		subFlipper.showNext();
		if (!animate)
			onAnimationEnd(null);
	}
	
	@Override
	public void goBack(boolean animated) {
		if (canGoBack() && !subFlipper.isFlipping()) {
			ViewForVTab viewfortab = null;
			// The page being left is found either as the view itself or through its tag, before
			// showPrevious changes the current view.
			if (subFlipper.getCurrentView() instanceof ViewForVTab) {
				viewfortab = (ViewForVTab) subFlipper.getCurrentView();
			} else if (subFlipper.getCurrentView().getTag() != null && subFlipper.getCurrentView().getTag() instanceof ViewForVTab) {
				viewfortab = (ViewForVTab) subFlipper.getCurrentView().getTag();
			}
			
			if (animated) {
				subFlipper.setOutAnimation(VTabActivity.outToRightAnimation());
				subFlipper.setInAnimation(VTabActivity.inFromLeftAnimation(this));
			} else {
				subFlipper.clearAnimation();
				subFlipper.setOutAnimation(null);
				subFlipper.setInAnimation(null);
				onAnimationStart(null);
			}			
			subFlipper.showPrevious();
			if (!animated)
				onAnimationEnd(null);
			
			if (viewfortab != null) {				
				// The page stays in the flipper after close, and the next goToNextPage removes it.
				viewfortab.close(this);
			}				
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {		
		updateTopLeftBackButton();
		updateTopRightButton();
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }
	
}
