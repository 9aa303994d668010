/*
 * Callback that receives a MotionEvent and returns a boolean result for it.
 */
package com.braterix.multicollage.touch;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean onTouch(MotionEvent event);
}
