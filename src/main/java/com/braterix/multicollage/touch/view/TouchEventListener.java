/*
 * Callback that receives a MotionEvent and returns a boolean result for it.
 */
package com.braterix.multicollage.touch.view;

import android.view.MotionEvent;

public interface TouchEventListener {

    boolean onTouchEvent(MotionEvent ev);
}
