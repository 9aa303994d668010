package com.braterix.multicollage.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Stands for OpenGL, which Robolectric does not have: under this shadow GPUImageView.capture
 * hands back the image given to setImage, without rendering (the real one waits for a frame that
 * never comes).
 */
@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {
    @RealObject
    private GPUImageView realGPUImageView;

    @Implementation
    protected Bitmap capture(int width, int height) {
        // Ignores the size GPUImageView would capture at.
        return capture();
    }

    @Implementation
    protected Bitmap capture() {
        return ReflectionHelpers.getField(realGPUImageView.getGPUImage(), "currentBitmap");
    }
}
