package com.braterix.multicollage.common.crop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pans and zooms an ImageView's drawable by matrix. Scale 1 fits the whole drawable into the view;
 * the zoom stays between the full-view scale and the maximum scale, and the image is kept over the
 * clip bounds (centred on an axis where it is smaller than them).
 */
public class CropController {

    public interface OnRectChangedListener {
        /** Gets the drawable's displayed rect in view coordinates after each change. */
        void onRectChanged(RectF rect);
    }

    private final ImageView imageView;
    /**
     * baseMatrix fits the drawable into the view (scale 1); suppMatrix holds the user's zoom and
     * pan. drawMatrix is the base followed by suppMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private float fullViewScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;
    private RectF clipBounds;
    private OnRectChangedListener listener;

    public CropController(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of size rebuilds the base. A move alone keeps the user's zoom and
                // pan, which a rebuild resets.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    updateBaseMatrix();
                }
            }
        });

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // The target is clamped, and the ratio to the current scale is applied
                        // because postScale multiplies. For example, scale 2 with factor 2 and
                        // maximum 3 gives target 3 and a postScale of 1.5.
                        float target = Math.max(fullViewScale, Math.min(maximumScale, scale * detector.getScaleFactor()));
                        suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                        checkAndApply();
                        return true;
                    }
                });
        final GestureDetector gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // Panning is ignored during a pinch, so the two gestures do not both move
                        // the image.
                        if (!scaleDetector.isInProgress()) {
                            suppMatrix.postTranslate(-distanceX, -distanceY);
                            checkAndApply();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Below the medium scale a double tap zooms to it; at or above it, back to
                        // the full view.
                        setScale(getScale() < mediumScale ? mediumScale : fullViewScale);
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event. Returning true keeps the rest of the gesture
                // coming to this view.
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // When the view is already laid out, no size change may follow, so the base is built now.
        if (imageView.getWidth() > 0) {
            updateBaseMatrix();
        }
    }

    public Matrix getDisplayMatrix() {
        // A copy, so callers cannot change the matrix in use.
        return new Matrix(drawMatrix);
    }

    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        RectF rect = new RectF();
        if (drawable != null) {
            // Without a drawable the rect stays empty.
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
        }
        return rect;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Zoom relative to the fit scale. Reading MSCALE_X alone holds because suppMatrix only
        // takes uniform postScale and postTranslate.
        return values[Matrix.MSCALE_X];
    }

    /** Zooms about the view's centre, kept between the full-view and the maximum scale. */
    public void setScale(float scale) {
        float target = Math.max(fullViewScale, Math.min(maximumScale, scale));
        float current = getScale();
        suppMatrix.postScale(target / current, target / current, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        checkAndApply();
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** The smallest zoom: the one at which the whole image shows in the clip bounds. */
    public void setFullViewScale(float fullViewScale) {
        this.fullViewScale = fullViewScale;
    }

    /** The window, in view coordinates, that the image is kept over. */
    public void setClipBounds(RectF clipBounds) {
        // Copied, so later changes to the caller's rect do not move the window.
        this.clipBounds = new RectF(clipBounds);
        checkAndApply();
    }

    public void setOnRectChangedListener(OnRectChangedListener listener) {
        this.listener = listener;
    }

    private void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        // Drops the user's zoom and pan along with the old base.
        suppMatrix.reset();
        checkAndApply();
    }

    private void checkAndApply() {
        // First composed only to measure where the image lands; suppMatrix is then shifted to keep
        // it over the bounds and composed again.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        // Without clip bounds the whole view is the window.
        RectF bounds = clipBounds != null ? clipBounds : new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        suppMatrix.postTranslate(offset(rect.left, rect.right, bounds.left, bounds.right),
                offset(rect.top, rect.bottom, bounds.top, bounds.bottom));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        if (listener != null) {
            listener.onRectChanged(getDisplayRect());
        }
    }

    /** The shift that keeps [start, end] over [min, max], or centres it there when it is smaller. */
    private static float offset(float start, float end, float min, float max) {
        // Smaller than the window: centre it. For example, [100, 300] over [0, 1000] shifts by
        // 300, to [400, 600].
        if (end - start <= max - min) {
            return (min + max - start - end) / 2f;
        }
        // Larger: close a gap at either edge. For example, [50, 1200] over [0, 1000] shifts by
        // -50.
        if (start > min) {
            return min - start;
        }
        if (end < max) {
            return max - end;
        }
        return 0f;
    }
}
