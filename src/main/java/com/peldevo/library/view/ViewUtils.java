package com.peldevo.library.view;

import android.graphics.Point;

/**
 * Utility class for any useful geometry operation.
 */

public class ViewUtils {

    // Checks whether the touch point lies within markerSize of the marker position
    public static boolean checkPositionMarkerCollision(Point ptTouch,
            Point ptMarkerPos, int markerSize) {

        // Bounds are strict, so a touch exactly markerSize away on either axis misses. The hit
        // area is a square of side 2 * markerSize, not a circle.
        if (ptTouch.x > (ptMarkerPos.x - markerSize)
                && ptTouch.x < (ptMarkerPos.x + markerSize)
                && ptTouch.y > (ptMarkerPos.y - markerSize)
                && ptTouch.y < (ptMarkerPos.y + markerSize))
            return true;

        return false;
    }

    // Get Device independent pixel from absolute one
    public static int getDipFromPx(float scale, int ind) {
        // Multiplies ind by scale, then adds 0.5 before the int cast to round to nearest for
        // non-negative values. For example, scale 1.5 and ind 3 give 4.5 + 0.5, which becomes 5.
        return (int) ((ind) * scale + 0.5f);
    }

    /**
     * Checks if point inside ellipse and returns boolean value
     */
    public boolean isPointInsideEllipse(Point P, Point ptEllipsePos,
            float height, float width) {

        double elX = Math.pow((P.x - ptEllipsePos.x), 2);
        double elW = Math.pow(width, 2);

        double elY = Math.pow(P.y - ptEllipsePos.y, 2);
        double elH = Math.pow(height, 2);

        // width and height act as semi-axes. A point exactly on the boundary (sum 1) counts as
        // outside.
        float w = (float) (elX / elW) + (float) (elY / elH);

        return w < 1;

    }

}
