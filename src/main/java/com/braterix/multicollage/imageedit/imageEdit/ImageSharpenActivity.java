/*
 * Opens ImageColorActivity's adjustment screen for sharpening. start() sends the image path as the
 * "url" extra, and the overrides give the base class filter code "12" and the sharpen title
 * string.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Intent;

import com.braterix.multicollage.R;
import com.braterix.multicollage.activity.BaseActivity;

/**
 * The adjustment screen of ImageColorActivity with the sharpen filter ("12") and title.
 */
public class ImageSharpenActivity extends ImageColorActivity {

    /**
     * The result reaches the caller's onActivityResult under requestCode.
     */
    public static void start(BaseActivity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, ImageSharpenActivity.class);
        intent.putExtra("url", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String filterCode() {
        return "12";
    }

    @Override
    protected int titleRes() {
        return R.string.post_image_sharpen;
    }
}
