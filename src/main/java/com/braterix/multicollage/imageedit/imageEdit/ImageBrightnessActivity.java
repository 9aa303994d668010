/*
 * Lets the user adjust an image with a GPU filter before returning it. start launches the screen
 * for a result, passing the image path under the "url" extra. onCreate loads that bitmap into a
 * GPUImageView with a filter that FilterFactory builds for the id "10", and each seek bar move
 * feeds the filter adjuster and re-renders. Confirm captures the filtered image at the bitmap's
 * own size on one background thread, saves it, then posts back through the application's handler
 * to return the saved path under "url" with RESULT_OK and finish. Cancel finishes without setting
 * a result, and onDestroy shuts the executor down.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braterix.multicollage.MyApplication;
import com.braterix.multicollage.R;
import com.braterix.multicollage.activity.BaseActivity;
import com.braterix.multicollage.adapter.ContainerViews;
import com.braterix.multicollage.common.util.DensityUtils;
import com.braterix.multicollage.common.util.ImageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ImageBrightnessActivity extends BaseActivity {

    private TextView cancelButton;
    private TextView confirmButton;

    private GPUImageView  imageView;
    private FilterFactory.FilterAdjuster filterAdjuster;
    /**
     * With a single worker thread, repeated confirm taps queue their captures one after another
     * instead of running them in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // Scales the view so the longer image side fills 360dp while keeping the aspect ratio
    private void fitViewToAspect(View view, int width, int height) {
        // For example, a 1200x800 image at 3px per dp gives finalSize 1080, width 1080 and height
        // 1080*800/1200 = 720. Multiplying before dividing keeps precision, and integer division
        // rounds down.
        int finalSize = DensityUtils.dpToPx(360.0F);
        int finalWidth = finalSize;
        int finalHeight = finalSize;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width == height) {
            finalWidth = finalSize;
            finalHeight = finalSize;
        } else if (width > height) {
            finalWidth = finalSize;
            finalHeight = finalSize * height / width;
        } else {
            finalWidth = finalSize * width / height;
            finalHeight = finalSize;
        }
        // This runs from onCreate before the first layout pass, so changing the existing params in
        // place is enough for the new size to take effect.
        params.height = finalHeight;
        params.width = finalWidth;
    }

    /**
     * The path travels under the "url" key, the same key onCreate reads and the result carries
     * back; the caller gets the result under requestCode.
     */
    public static void start(BaseActivity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, ImageBrightnessActivity.class);
        intent.putExtra("url", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected  void onViewsReady(ContainerViews containerViews) {
        containerViews.toolbar.setBackgroundResource(R.color.black);
        setBackgroundColor(R.color.black);
        containerViews.centerContainerTitleText.setText(R.string.post_image_brightness);
        containerViews.centerContainerTitleText.setTextColor(getResources().getColor(R.color.white));
        containerViews.centerContainerTitleText.setTypeface(MyApplication.Companion.getTypeface());

    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_image_saturation);
        this.cancelButton = this.findViewById(R.id.activity_image_saturation_cancel);
        this.confirmButton = this.findViewById(R.id.activity_image_saturation_confirm);
        this.confirmButton.setTypeface(MyApplication.Companion.getTypeface());
        this.cancelButton.setTypeface(MyApplication.Companion.getTypeface());
        View imageContainer = this.findView(R.id.image_container);

        ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
        // The image container is forced to a 360dp square, which is the same box fitViewToAspect
        // fits the image inside.
        layoutParams.width = layoutParams.height = DensityUtils.dpToPx(360.0F);


        // The seek bar is sized to 314dp by 51dp with a 23dp left margin; the cast requires its
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams brightnessLayoutParams = (RelativeLayout.LayoutParams) this.findView(R.id.imageSaturationSeekBar).getLayoutParams();
        brightnessLayoutParams.width = DensityUtils.dpToPx(314.0F);
        brightnessLayoutParams.height = DensityUtils.dpToPx(51.0F);
        brightnessLayoutParams.setMargins(DensityUtils.dpToPx(23.0F), 0, 0, 0);
        // The filter must be created before the seek bar listener, which drives it through
        // filterAdjuster.
        GPUImageFilter filter = FilterFactory.createFilter(MyApplication.Companion.getInstance(), "10");
        filterAdjuster = new FilterFactory.FilterAdjuster(filter);
        ImageSaturationSeekBar seekBar = this.findView(R.id.imageSaturationSeekBar);
        // initLayout needs measured sizes, so it runs after the first layout and then removes
        // itself to run once.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                seekBar.initLayout();
                seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.imageView = this.findView(R.id.post_image);
        // The bitmap's width and height are reused both for fitting the view and for the capture
        // size, so the saved image keeps the source resolution rather than the on-screen size.
        Bitmap image = ImageUtils.loadBitmap(imagePath);
        this.imageView.setImage(image);
        this.imageView.setFilter(filter);
        fitViewToAspect(imageView, image.getWidth(), image.getHeight());
        seekBar.setOnImageSaturationBarMoveListener(new ImageSaturationSeekBar.OnSaturationChangeListener() {
            @Override
            public void onSaturationChanged(int saturation) {
                filterAdjuster.adjust(saturation);
                // The adjuster updates the filter instance that was set on the view, and
                // requestRender makes the view redraw so the new value shows.
                imageView.requestRender();
            }
        });
        this.setClickListener(R.id.activity_image_saturation_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageBrightnessActivity.this.finish();

            }
        });

        this.setClickListener(R.id.activity_image_saturation_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator stays up until the posted block runs, and that block
                // dismisses it after finishing the activity.
                ImageBrightnessActivity.this.showProgress();
                executor.execute(new Runnable() {
                     @Override
                     public void run() {
                         try {
                                             // capture waits until the filtered frame has been
                                             // rendered at the requested size, which is why it
                                             // runs on the worker thread and can throw
                                             // InterruptedException.
                                             final String path = ImageUtils.saveBitmap(imageView.capture(image.getWidth(), image.getHeight()),"temp_clip");
                                             // Setting the result, finishing and hiding progress
                                             // are posted through the application's handler rather
                                             // than done from the worker thread.
                                             MyApplication.Companion.getInstance().getHandler().post(() -> {

                                                 Intent data = new Intent();
                                                 data.putExtra("url", path);
                                                 ImageBrightnessActivity.this.setResult(RESULT_OK, data);
                                                 ImageBrightnessActivity.this.finish();

                                                 ImageBrightnessActivity.this.dismissProgress();
                                             });
                         } catch (InterruptedException e) {
                             // On interruption nothing is posted, so no result is set and the
                             // activity is not finished.
                             e.printStackTrace();
                         }
                     }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks from being accepted, while a capture already queued still runs
        // to completion.
        executor.shutdown();
    }
}
