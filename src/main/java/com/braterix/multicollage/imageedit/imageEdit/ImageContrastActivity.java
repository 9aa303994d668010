/*
 * Shows a photo through a contrast filter, built by FilterFactory from the fixed code "0", and
 * lets a seek bar change its strength live. Confirming saves a full-resolution render and returns
 * its path. The layout, view sizing and capture flow match the colour screen; the filter code and
 * title differ.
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

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageContrastActivity extends BaseActivity {
    /**
     * Single worker owned by the activity; captures run on it one at a time until onDestroy shuts
     * it down.
     */
    private ExecutorService executor= Executors.newSingleThreadExecutor();
    private FilterFactory.FilterAdjuster filterAdjuster;
    private GPUImageView gpuImageView;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Gives the view the image's shape with the longer side at 360dp. Example: 1080px for 360dp
     * and a 2000x1000 image gives 1080x540. Square images fill the whole 360dp box.
     */
    private void fitViewToImage(View view, int imageWidth, int imageHeight){
        int displayWidth=DensityUtils.dpToPx(360);
        ViewGroup.LayoutParams params=view.getLayoutParams();
        int finalHeight;
        int finalWidth;
        if(imageWidth==imageHeight){
            finalHeight=finalWidth=displayWidth;
        }else if(imageWidth>imageHeight){
            finalHeight=displayWidth*imageHeight/imageWidth;
            finalWidth=displayWidth;
        }else{
            finalWidth=displayWidth*imageWidth/imageHeight;
            finalHeight=displayWidth;
        }
        params.width=finalWidth;
        params.height=finalHeight;
    }

    public static void start(BaseActivity activity, String imagePath, int requestCode){
        Intent intent=new Intent(activity,ImageContrastActivity.class);
        intent.putExtra("url",imagePath);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onViewsReady(ContainerViews containerViews) {
        containerViews.toolbar.setBackgroundResource(R.color.black);
        setBackgroundColor(R.color.black);
        // 中间内容
        containerViews.centerContainerTitleText.setText(R.string.post_image_contrast);
        containerViews.centerContainerTitleText.setTextColor(getResources().getColor(R.color.white));
        containerViews.centerContainerTitleText.setTypeface(MyApplication.Companion.getTypeface());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path=getIntent().getStringExtra("url");

        // Reuses the saturation layout, so the button and seek bar ids below carry its names.
        setContentView(R.layout.activity_image_saturation);

        cancelButton=findViewById(R.id.activity_image_saturation_cancel);
        confirmButton=findViewById(R.id.activity_image_saturation_confirm);

        confirmButton.setTypeface(MyApplication.Companion.getTypeface());
        cancelButton.setTypeface(MyApplication.Companion.getTypeface());

        View imContainerView=findView(R.id.image_container);
        ViewGroup.LayoutParams params=imContainerView.getLayoutParams();
        params.height=params.width=DensityUtils.dpToPx(360);

        RelativeLayout.LayoutParams saturationParams=(RelativeLayout.LayoutParams)findView(R.id.imageSaturationSeekBar).getLayoutParams();;
        saturationParams.width=DensityUtils.dpToPx(314);
        saturationParams.height=DensityUtils.dpToPx(51);
        saturationParams.setMargins(DensityUtils.dpToPx(23),0,0,0);

        // filterAdjuster wraps this same instance, so seek bar moves change the filter the view
        // draws with.
        GPUImageFilter contrast = FilterFactory.createFilter(MyApplication.Companion.getInstance(),"0");
        filterAdjuster = new FilterFactory.FilterAdjuster(contrast);
        final ImageSaturationSeekBar seekBar = findView(R.id.imageSaturationSeekBar);

        // The seek bar cannot lay out its parts until it has a size, so initLayout waits for the
        // first layout pass and then unregisters.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                seekBar.initLayout();
                seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        gpuImageView=findView(R.id.post_image);
        final Bitmap bitmap= ImageUtils.loadBitmap(path);
        gpuImageView.setImage(bitmap);
        gpuImageView.setFilter(contrast);
        // Runs after setImage, sizing the GL view to the bitmap's aspect.
        fitViewToImage(gpuImageView,bitmap.getWidth(),bitmap.getHeight());
        seekBar.setOnImageSaturationBarMoveListener(new ImageSaturationSeekBar.OnSaturationChangeListener() {
            @Override
            public void onSaturationChanged(int progress) {
                filterAdjuster.adjust(progress);
                // The GL view draws again only on request, so each new value is followed by
                // requestRender.
                gpuImageView.requestRender();
            }

        });

        setClickListener(R.id.activity_image_saturation_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setClickListener(R.id.activity_image_saturation_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Renders the filtered image at the original bitmap's width and
                            // height, not at the smaller on-screen size. capture blocks and can be
                            // interrupted, which is why it sits on the worker thread inside this
                            // try.
                            final String path=ImageUtils.saveBitmap(gpuImageView.capture(bitmap.getWidth(),bitmap.getHeight()),"temp_clip");
                            // Switches back to the main thread to deliver the result Intent and
                            // close the screen.
                            Objects.requireNonNull(MyApplication.Companion.getInstance()).getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("url",path);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                    dismissProgress();
                                }
                            });
                        } catch (InterruptedException e) {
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
        // Stops the executor so its thread ends once any pending save has finished.
        executor.shutdown();
    }
}
