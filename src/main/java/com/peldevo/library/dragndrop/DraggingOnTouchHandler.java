package com.peldevo.library.dragndrop;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.peldevo.library.utils.ViewTools;
import com.peldevo.library.utils.YWLog;

import java.util.List;

/**
 * Class that handles a view being touched, or dragged over to, etc 
 * 
 */
public class DraggingOnTouchHandler implements View.OnTouchListener {
	public static final String LOG_TAG = "DraggingOnTouchHandler";
	
	public interface DraggingSourceListener {
		public Rect getDraggedRect();

		public void draggingStarted(DraggingOnTouchHandler dragHand);
		public void draggingMoved(DraggingOnTouchHandler dragHand);
		public void draggingEnded(DraggingOnTouchHandler dragHand);

	}

	public interface DraggingTargetListener {
		public List<View> getDraggingTargetViews();
		public Rect getDraggedRect();
		public void draggingEntered(Rect targetRect, MotionEvent event);
		public void draggingExited(Rect targetRect, MotionEvent event);
	}

	private DraggingTargetListener draggingTargetListener = null;
	private DraggingSourceListener draggingSourceListener = null;
	
	private Rect origRect = null;
	private Rect currentTargetRect = null; 
	
	public DraggingOnTouchHandler(DraggingSourceListener dragSource, DraggingTargetListener dragTarget) {
		draggingSourceListener = dragSource;
		draggingTargetListener = dragTarget;
	}
	
	private enum DraggingSourceState {
		DraggingNone, DraggingStarted, DraggingMoved, DraggingEnded
	};

	private enum DraggingTargetState {
		DraggingNone, DraggingEntered, DraggingExited
	};
	
	public Rect getOrigRect() {
		return origRect;
	}
	
	/**
	 * Always returns true so the view keeps receiving the MOVE and UP events of the gesture.
	 */
	public boolean handleDraggingGesture(View view, MotionEvent event) {
		DraggingSourceState sourceState = getDraggingSourceState(event);
		DraggingTargetState targetState = getDraggingTargetState(view, event);

		switch(sourceState) {
		case DraggingStarted:
			if(draggingSourceListener != null) {
				// set orig rect
				if(origRect == null) {
					origRect = draggingSourceListener.getDraggedRect();
				}
				YWLog.log("origRect set to " + origRect);
				
				draggingSourceListener.draggingStarted(this);
			}
			break;
		case DraggingMoved:
			// move the view being dragged
			ViewTools.moveViewInsideRelativeLayoutWithEvent(view, event);
			if(draggingSourceListener != null) {
				draggingSourceListener.draggingMoved(this);
			}
			break;
		case DraggingEnded:
			if(draggingSourceListener != null) {
				draggingSourceListener.draggingEnded(this);
			}
			break;
		}

		switch(targetState) {
		case DraggingEntered:
			if(draggingTargetListener != null) {
				draggingTargetListener.draggingEntered(currentTargetRect, event);
			}
			break;
		case DraggingExited:
			if(draggingTargetListener != null) {
				draggingTargetListener.draggingExited(currentTargetRect, event);
			}
			// Cleared after the callback, so the listener still receives the rect being left.
			currentTargetRect = null;
			break;
		}

		return true;
	}

	/**
	 * Figure out if a touch event is one of the multitude of drag states supported
	 * @param event	The touch event
	 * @return	The matching drag source state
	 */
	private DraggingSourceState  getDraggingSourceState(MotionEvent event) {
		DraggingSourceState state;
		
		// CANCEL and pointer actions map to DraggingNone, so draggingEnded fires only on
		// ACTION_UP.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			state = DraggingSourceState.DraggingStarted;
			break;
		case MotionEvent.ACTION_UP:
			state = DraggingSourceState.DraggingEnded;
			break;
		case MotionEvent.ACTION_MOVE:
			state = DraggingSourceState.DraggingMoved;
			break;
		default:
			state = DraggingSourceState.DraggingNone;
			break;
		}
		
		return state;
	}

	private DraggingTargetState getDraggingTargetState(View view, MotionEvent event) {
		DraggingTargetState state;
		Rect viewRect = null;
		Rect dragRect = null;
		
		if(draggingTargetListener != null) {
			// see if the current drawable overlaps any view we have
			List<View> views = draggingTargetListener.getDraggingTargetViews();
			if(views != null) {
				for(View targetView : views) {
					// different views
					viewRect = ViewTools.getViewDrawingRectOnScreen(targetView);
					// When intersect() returns true it shrinks dragRect to the overlap. viewRect
					// keeps the target's full rect.
					dragRect = draggingTargetListener.getDraggedRect();  
					if(dragRect.intersect(viewRect) == true) {
						break;
					}
					
					// Reset so that a non-null viewRect after the loop means a target was hit.
					viewRect = null;
				}
			
				// Only transitions produce a state. Moving straight from one target onto another
				// yields DraggingNone, and currentTargetRect keeps the first target until an exit.
				if(viewRect == null && currentTargetRect != null) {
					// we are no longer over the view we were over before
					state = DraggingTargetState.DraggingExited;
				} else if(viewRect != null && currentTargetRect == null) {
					// we're over the view we were not over before
					currentTargetRect = viewRect;
					state = DraggingTargetState.DraggingEntered;
				} else {
					state = DraggingTargetState.DraggingNone;
				}
			} else {
				// no views to test for dragging over
				state = DraggingTargetState.DraggingNone;
			}
		} else {
			// no views to test for dragging over
			state = DraggingTargetState.DraggingNone;
		}
		
		return state;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return handleDraggingGesture(view, event);
	}
	
	/**
	 * Used to figure out if the drag view we're moving intersects with any other view on screen
	 * @param viewRect	Rect of the dragged view
	 * @return	Rect of the first intersecting target view, or null if none
	 */
	public Rect getRectIntersectingDragViewRect(Rect viewRect) {
		Rect intersectingRect = null;
		
		if(draggingTargetListener != null) {
			// see if the current drawable overlaps any view we have
			List<View> targetViews = draggingTargetListener.getDraggingTargetViews();
			if(targetViews == null) {
				return intersectingRect;
			}
			for(View targetView : targetViews) {
				// different views
				Rect targetRect = ViewTools.getViewDrawingRectOnScreen(targetView);
				// intersect() overwrites the caller's viewRect with the overlap when it returns
				// true.
				if(viewRect.intersect(targetRect) == true) {
					intersectingRect = targetRect;
					break;
				}
			}
		}
		
		return intersectingRect;
	}
}
