// Stand-in for the multi-touch controller library (org.metalev.multitouch.controller), which no
// registry serves: turns a view's touch events into drags and pinches of one object of a canvas.
// The object under the first finger is picked when it goes down; one finger moves it, two fingers
// move it with their midpoint and scale it by the change of their distance. Only the members the
// app calls are here.
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

	/** The view that owns the objects: it picks, reports and moves them. */
	public interface MultiTouchObjectCanvas<T> {
		/** The object under the point, or null when there is nothing to drag there. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Fills objPosAndScaleOut with the object's current position and scale. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** Moves the object; false when the new position or scale is refused. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** Tells which object is being dragged; null when the fingers are lifted. */
		void selectObject(T obj, PointInfo touchPoint);
	}

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final PointInfo currPt = new PointInfo();
	private final PositionAndScale startPosAndScale = new PositionAndScale();
	private final PositionAndScale newPosAndScale = new PositionAndScale();
	private T selectedObject;
	private float startX, startY, startSpan;
	private int startNumPoints;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		currPt.fill(event, action);
		if (action == MotionEvent.ACTION_DOWN) {
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			if (selectedObject != null) {
				objectCanvas.selectObject(selectedObject, currPt);
				anchor();
			}
		} else if (selectedObject != null) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				selectedObject = null;
				objectCanvas.selectObject(null, currPt);
			} else if (action == MotionEvent.ACTION_MOVE && currPt.numPoints == startNumPoints) {
				float scale = startPosAndScale.scale;
				if (startNumPoints > 1 && startSpan > 0)
					scale *= currPt.span() / startSpan;
				// The image point under the fingers' midpoint at the start stays under it.
				float xOff = currPt.getX() - (startX - startPosAndScale.xOff) * scale / startPosAndScale.scale;
				float yOff = currPt.getY() - (startY - startPosAndScale.yOff) * scale / startPosAndScale.scale;
				newPosAndScale.set(xOff, yOff, true, scale, false, scale, scale, false, 0f);
				objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPt);
			} else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
				// A finger more or less: the gesture goes on from where the object is now.
				anchor();
			}
		}
		return true;
	}

	private void anchor() {
		objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
		startX = currPt.getX();
		startY = currPt.getY();
		startSpan = currPt.span();
		startNumPoints = currPt.numPoints;
	}

	/** The fingers on the view: their positions and pressures, and whether any is down. */
	public static class PointInfo {
		private int numPoints;
		private float[] xs = new float[0], ys = new float[0], pressures = new float[0];
		private boolean isDown;

		private void fill(MotionEvent event, int action) {
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			int n = event.getPointerCount();
			numPoints = lifted >= 0 ? n - 1 : n;
			xs = new float[numPoints];
			ys = new float[numPoints];
			pressures = new float[numPoints];
			for (int i = 0, j = 0; i < n; i++) {
				if (i == lifted)
					continue;
				xs[j] = event.getX(i);
				ys[j] = event.getY(i);
				pressures[j] = event.getPressure(i);
				j++;
			}
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			xs = other.xs.clone();
			ys = other.ys.clone();
			pressures = other.pressures.clone();
			isDown = other.isDown;
		}

		private float span() {
			return numPoints > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0f;
		}

		/** The midpoint of the fingers (the finger itself when there is one). */
		public float getX() {
			return numPoints > 1 ? (xs[0] + xs[1]) / 2 : numPoints == 1 ? xs[0] : 0f;
		}

		public float getY() {
			return numPoints > 1 ? (ys[0] + ys[1]) / 2 : numPoints == 1 ? ys[0] : 0f;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public boolean isDown() {
			return isDown;
		}
	}

	/** An object's position (its center on the view) and scale. */
	public static class PositionAndScale {
		private float xOff, yOff, scale = 1f, angle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
				float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.scale = updateScale ? scale : 1f;
			this.angle = updateAngle ? angle : 0f;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getAngle() {
			return angle;
		}
	}
}
