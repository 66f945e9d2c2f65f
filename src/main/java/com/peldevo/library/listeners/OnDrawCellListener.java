package com.peldevo.library.listeners;

import android.graphics.Canvas;

public interface OnDrawCellListener {

	/**
	 * Draws one cell.
	 * @param canvas	Canvas to draw on
	 * @param offset	x coordinate of the cell on the view
	 * @param value	the marker value shown in the cell
	 */
	public void onDrawCell(Canvas canvas, int offset, int value);
}
