/*
 * Opens ImageColorActivity's adjustment screen for highlight. start() sends the image path as the
 * "url" extra, and the overrides give the base class filter code "14" and the highlight title
 * string.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Intent;

import com.braterix.multicollage.R;
import com.braterix.multicollage.activity.BaseActivity;

/**
 * The adjustment screen of ImageColorActivity with the highlight filter ("14") and title.
 */
public class ImageHeighlightActivity extends ImageColorActivity {

    /**
     * The result reaches the caller's onActivityResult under requestCode.
     */
    public static void start(BaseActivity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, ImageHeighlightActivity.class);
        intent.putExtra("url", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String filterCode() {
        return "14";
    }

    @Override
    protected int titleRes() {
        return R.string.post_image_heighlight;
    }
}
