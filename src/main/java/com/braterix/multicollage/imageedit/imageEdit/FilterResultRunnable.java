/*
 * Applies one finished filter result, once posted by ImageFilterCallback to the application's
 * handler: it dismisses progress, shows the bitmap, and records it and the filter's position on
 * the editing activity.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.graphics.Bitmap;

class FilterResultRunnable implements Runnable {
    final ImageFilterCallback callback;
    final Bitmap result;

    FilterResultRunnable(ImageFilterCallback imageFilterCallback, Bitmap bitmap) {
        this.callback = imageFilterCallback;
        this.result = bitmap;
    }

    @Override
    public void run() {
            callback.baseActivity.dismissProgress();
            callback.imageView.setImageBitmap(this.result);
            callback.activity.currentBitmap = this.result;
            callback.activity.selectedFilterIndex = callback.index;
    }
}
