/*
 * Receives the bitmap GPUImage produces for one filter job and posts it to the application's
 * handler inside a FilterResultRunnable, which reads this object's fields: the editing activity,
 * the activity whose progress to dismiss, the target view and the filter's position.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.braterix.multicollage.MyApplication;
import com.braterix.multicollage.activity.BaseActivity;

import jp.co.cyberagent.android.gpuimage.GPUImage;

class ImageFilterCallback implements GPUImage.ResponseListener<Bitmap> {
    final ImageEditActivity activity;
    final BaseActivity baseActivity;
    final ImageView imageView;
    final int index;

    ImageFilterCallback(ImageEditActivity photoEditorActivity, BaseActivity baseActivity, ImageView imageView, int index) {
        this.activity = photoEditorActivity;
        this.baseActivity = baseActivity;
        this.imageView = imageView;
        this.index = index;
    }


    @Override
    public void response(Bitmap bitmap) {
        MyApplication.Companion.getInstance().getHandler().post(new FilterResultRunnable(this, bitmap));
    }
}
