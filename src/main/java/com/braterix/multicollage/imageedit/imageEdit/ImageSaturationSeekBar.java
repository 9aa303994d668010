package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar whose thumb is dragged from 0 (left end) to 100 (right end); it starts in the
 * middle, at 50. initLayout places the track and must run once the view is measured.
 */
public class ImageSaturationSeekBar extends View {

    public interface OnSaturationChangeListener {
        void onSaturationChanged(int saturation);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSaturationChangeListener listener;
    private int progress = 50;
    private float thumbRadius;
    private float trackStart;
    private float trackEnd;

    public ImageSaturationSeekBar(Context context) {
        this(context, null);
    }

    public ImageSaturationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Fits the track between the thumb's radius at each end of the measured width. */
    public void initLayout() {
        // For an 80px-high view the radius is 20, so on a 240px width the track runs from 20 to
        // 220.
        thumbRadius = getHeight() / 4f;
        trackStart = thumbRadius;
        trackEnd = getWidth() - thumbRadius;
        invalidate();
    }

    public void setOnImageSaturationBarMoveListener(OnSaturationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 4f);
        canvas.drawLine(trackStart, centerY, trackEnd, centerY, paint);
        // The thumb centre moves linearly along the track, e.g. track 20..220 at progress 50 puts
        // it at 120.
        canvas.drawCircle(trackStart + (trackEnd - trackStart) * progress / 100f, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until initLayout has run, start and end are both 0. Touches are ignored then, which also
        // avoids dividing by a zero-length track.
        if (trackEnd <= trackStart) {
            return false;
        }
        float fraction = (event.getX() - trackStart) / (trackEnd - trackStart);
        // The fraction is clamped, so dragging past either end gives exactly 0 or 100.
        int value = Math.round(Math.max(0f, Math.min(1f, fraction)) * 100);
        // The listener is called only when the rounded value actually changes, not on every move
        // event.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onSaturationChanged(progress);
            }
        }
        // Returning true keeps move events coming for the rest of the drag.
        return true;
    }
}
