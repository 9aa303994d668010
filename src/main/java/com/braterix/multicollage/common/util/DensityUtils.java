package com.braterix.multicollage.common.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

/**
 * Converts dp to pixels with the device density, and measures one view's bounds relative to
 * another.
 */
public class DensityUtils {

    public static float getDensity() {
        // The system display's density, not that of any one context.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 10 dp at density 1.5 gives 15.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Bounds of view in the coordinates of parent, which must contain it on screen.
     */
    public static Rect getRelativeRect(View view, View parent) {
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        parent.getLocationInWindow(parentLocation);
        // Both locations are in window coordinates, so the window's own offset cancels out.
        int left = viewLocation[0] - parentLocation[0];
        int top = viewLocation[1] - parentLocation[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
