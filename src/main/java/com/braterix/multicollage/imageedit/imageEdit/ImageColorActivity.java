/*
 * Shows a photo through a GPUImage filter chosen by filterCode and lets a seek bar adjust it live.
 * On confirm it renders the filtered image at the bitmap's own size and returns the saved path.
 * onCreate sizes the layout and builds the filter and its FilterAdjuster around one filter
 * instance. It binds that filter to the GPUImageView and then routes each seek bar move to adjust
 * plus requestRender. The capture runs on the activity's single-thread executor, which onDestroy
 * shuts down.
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

public class ImageColorActivity extends BaseActivity {
    /**
     * One worker for captures, so repeated confirm taps queue in order. It lives as long as the
     * activity.
     */
    private ExecutorService executor=Executors.newSingleThreadExecutor();
    private FilterFactory.FilterAdjuster filterAdjuster;
    private GPUImageView gpuImageView;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Gives the view the image's aspect with the longer side at 360dp. Example: with 360dp at
     * 1080px, a 4000x3000 image gives 1080x810 and a 3000x4000 image gives 810x1080. Integer
     * division truncates.
     */
    private void fitViewToImage(View view, int width, int height){
        int displayWidth=DensityUtils.dpToPx(360);
        ViewGroup.LayoutParams params=view.getLayoutParams();
        int finalHeight;
        int finalWidth;
        if(width==height){
            finalHeight=finalWidth=displayWidth;
        }else if(width>height){
            finalHeight=displayWidth*height/width;
            finalWidth=displayWidth;
        }else{
            finalWidth=displayWidth*width/height;
            finalHeight=displayWidth;
        }
        params.width=finalWidth;
        params.height=finalHeight;
    }

    public static void start(BaseActivity activity, String imagePath, int requestCode){
        Intent intent=new Intent(activity,ImageColorActivity.class);
        intent.putExtra("url",imagePath);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * The FilterFactory code of the filter this screen adjusts; the saturation, sharpen, vignette
     * and highlight screens are this screen with their own code and title.
     */
    protected String filterCode(){
        return "24";
    }

    /**
     * Title string shown by onViewsReady; like filterCode, a subclass can override it.
     */
    protected int titleRes(){
        return R.string.post_image_colour;
    }

    @Override
    protected void onViewsReady(ContainerViews containerViews) {
        containerViews.toolbar.setBackgroundResource(R.color.black);
        setBackgroundColor(R.color.black);
        // 中间内容
        containerViews.centerContainerTitleText.setText(titleRes());
        containerViews.centerContainerTitleText.setTextColor(getResources().getColor(R.color.white));
        containerViews.centerContainerTitleText.setTypeface(MyApplication.Companion.getTypeface());

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String path = getIntent().getStringExtra("url");
        // The contrast screen uses the same layout and view ids.
        setContentView(R.layout.activity_image_saturation);

        cancelButton=findViewById(R.id.activity_image_saturation_cancel);
        confirmButton=findViewById(R.id.activity_image_saturation_confirm);

        confirmButton.setTypeface(MyApplication.Companion.getTypeface());
        cancelButton.setTypeface(MyApplication.Companion.getTypeface());

        View imContainerView=findView(R.id.image_container);
        ViewGroup.LayoutParams params=imContainerView.getLayoutParams();
        // The image area is a fixed 360dp square, matching the longest side fitViewToImage allows.
        params.height=params.width=DensityUtils.dpToPx(360);

        // The seek bar is 314dp wide with a 23dp left margin.
        RelativeLayout.LayoutParams saturationParams=(RelativeLayout.LayoutParams)findView(R.id.imageSaturationSeekBar).getLayoutParams();;
        saturationParams.width=DensityUtils.dpToPx(314);
        saturationParams.height=DensityUtils.dpToPx(51);
        saturationParams.setMargins(DensityUtils.dpToPx(23),0,0,0);

        // The same filter instance goes to the adjuster and to the view, so adjusting it changes
        // what the view renders.
        GPUImageFilter filter = FilterFactory.createFilter(MyApplication.Companion.getInstance(),filterCode());
        filterAdjuster = new FilterFactory.FilterAdjuster(filter);
        final ImageSaturationSeekBar seekBar = findView(R.id.imageSaturationSeekBar);
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // initLayout runs only after the seek bar has been measured, and the listener
                // removes itself so it runs once.
                seekBar.initLayout();
                seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        gpuImageView = findView(R.id.post_image);

        final Bitmap bitmap = ImageUtils.loadBitmap(path); ;

        gpuImageView.setImage(bitmap);
        gpuImageView.setFilter(filter);
        fitViewToImage(gpuImageView,bitmap.getWidth(),bitmap.getHeight());

        seekBar.setOnImageSaturationBarMoveListener(new ImageSaturationSeekBar.OnSaturationChangeListener() {
            @Override
            public void onSaturationChanged(int progress) {
                // Changing the filter value does not redraw on its own; requestRender makes the
                // view draw again with the new value.
                filterAdjuster.adjust(progress);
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
                            // capture renders at the bitmap's pixel size, not the view's, and
                            // waits for the GL result. It can throw InterruptedException, so it
                            // runs off the UI thread.
                            final String path= ImageUtils.saveBitmap(gpuImageView.capture(bitmap.getWidth(),bitmap.getHeight()),"temp_clip");
                            // setResult and finish are posted to the main handler because they
                            // touch the activity from the worker thread.
                            Objects.requireNonNull(MyApplication.Companion.getInstance()).getHandler().post(() -> {
                                Intent intent = new Intent();
                                intent.putExtra("url", path);
                                setResult(RESULT_OK, intent);
                                finish();
                                dismissProgress();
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
        // Lets the worker thread end after any queued capture instead of keeping it alive.
        executor.shutdown();
    }
}
