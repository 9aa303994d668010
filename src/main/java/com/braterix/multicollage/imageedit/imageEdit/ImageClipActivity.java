/*
 * Lets the user pan and zoom a photo behind a fixed square window, then cuts the part of the
 * bitmap under that window and returns the saved file's path to the caller. onCreate loads the
 * bitmap and wraps the ImageView in a CropController. Once the container is laid out, it places a
 * clipSize square centred vertically, with dark masks above and below. The controller's first
 * rect-change callback works out minScale, the zoom at which the image's short side fills the
 * square. The ImageView's tag carries state between callbacks: true before the first, false after
 * it, and null once later callbacks should be ignored. On done, cropBitmap maps the window from
 * view coordinates back to bitmap pixels on a worker thread.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braterix.multicollage.MyApplication;
import com.braterix.multicollage.R;
import com.braterix.multicollage.activity.BaseActivity;
import com.braterix.multicollage.adapter.ContainerViews;
import com.braterix.multicollage.common.crop.CropController;
import com.braterix.multicollage.common.util.DensityUtils;
import com.braterix.multicollage.common.util.ImageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageClipActivity extends BaseActivity {


    TextView
        cancelButton;
    TextView
        resetButton;
    TextView
        doneButton;


    /**
     * Copy of the latest rect reported by the controller's callback. It stays null until the first
     * callback, and the full-view click reads it.
     */
    private RectF clipRect;
    private ImageView imageView;
    private Bitmap sourceBitmap;

    private RelativeLayout imageContainer;
    private View clipBoundsView;

    /**
     * Zoom at which the square is filled. It stays 1 unless the first rect callback sets it, and
     * reset returns to it.
     */
    private float minScale = 1f;
    /**
     * Side of the square clip window in pixels, 360dp, set in onCreate.
     */
    private int clipSize;
    private CropController cropController;


    /**
     * 统一的剪裁屏幕打开方法
     */
    public static void start(BaseActivity activity, String url, int code) {
        // The path travels under the "url" extra, and the result Intent uses the same key for the
        // cropped file.
        Intent intent = new Intent(activity, ImageClipActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, code);
    }

    /** 加入黑色遮罩（上下位置） */
    private void addMasks(int horizontalMargin) {
        // Both masks get the same height, the gap between the container edge and the square, so
        // together with the square they span the container's height.
        View below = findView(R.id.clip_bounds_view_below);
        below.setBackgroundResource(R.color.black_overlay);

        View above = findView(R.id.clip_bounds_view_above);
        above.setBackgroundResource(R.color.black_overlay);

        ViewGroup.LayoutParams aboveLayoutParams = above.getLayoutParams();
        ViewGroup.LayoutParams belowLayoutParams = below.getLayoutParams();

        aboveLayoutParams.height = horizontalMargin;
        belowLayoutParams.height = horizontalMargin;
    }

    /**
     * Maps the crop window from view pixels to bitmap pixels. scale is displayed pixels per bitmap
     * pixel. Example: the drawable and bitmap are both 1000 wide and the matrix scale is 1.08, so
     * scale is 1.08. With the window left at 0, top at 210 and size 1080, and the translation at
     * -108 and 102, x = 108/1.08 = 100, y = 108/1.08 = 100 and width = 1000.
     */
    private Bitmap cropBitmap() {
        RectF cropRect = getCropRect();

        Drawable imageDrawable = imageView.getDrawable();

        float[] matrixValues = new float[9];
        cropController.getDisplayMatrix().getValues(matrixValues);

        float scale = imageDrawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X] / sourceBitmap.getWidth();
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float x = (cropRect.left - transX) / scale;
        float y = (cropRect.top - transY) / scale;
        float width = cropRect.width() / scale;
        float height = cropRect.height() / scale;

         // The int casts truncate, dropping fractional bitmap pixels.
         int offsetX =(int) x;
         int offsetY =(int) y;
         int scaledWidth = (int)width;
         int scaledHeight = (int)height;
        // With a null matrix and no filtering, this copies the region unscaled. The region must
        // lie inside sourceBitmap or createBitmap throws.
        return Bitmap.createBitmap(sourceBitmap, offsetX, offsetY, scaledWidth, scaledHeight, null, false);
    }

    /**
     * Starts from the square window's bounds relative to imageContainer. Below minScale the image
     * no longer covers the square along its short side, so that side is narrowed to the displayed
     * image edges from getDisplayRect.
     */
    private RectF getCropRect() {
        RectF finalRect = new RectF(DensityUtils.getRelativeRect(clipBoundsView, imageContainer));
        RectF padding = cropController.getDisplayRect();

        // A square image counts as tall here.
        if (sourceBitmap.getHeight() >= sourceBitmap.getWidth()) {
            // 高图
            if (cropController.getScale() < minScale) {
                // 按比例
                finalRect.left = padding.left;
                finalRect.right = padding.right;
            }
        }
        else {
            // 宽图
            if (cropController.getScale() < minScale) {
                // 按比例
                finalRect.top = padding.top;
                finalRect.bottom = padding.bottom;
            }
        }
        return finalRect;
    }

    @Override
    protected void onViewsReady(ContainerViews containerViews) {
        hideTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String photoPath = getIntent().getStringExtra("url");

        setContentView(R.layout.activity_image_filter_clip);
        // Fixes the bottom button bar at 44dp.
        findView(R.id.bottom).getLayoutParams().height = DensityUtils.dpToPx(44);

        cancelButton = findViewById(R.id.comm_cancel);
        resetButton = findViewById(R.id.comm_reset);
        doneButton = findViewById(R.id.comm_done);


        imageView = findView(R.id.clip_image_view);
        // Every later size and aspect calculation reads this bitmap.
        sourceBitmap = ImageUtils.loadBitmap(photoPath);
        imageView.setImageBitmap(sourceBitmap);

        cropController = new CropController(imageView);
        // The maximum of 3 may be raised in the first rect callback when minScale exceeds it.
        cropController.setMediumScale(2);
        cropController.setMaximumScale(3);

        imageContainer = findView(R.id.image_container);
        clipBoundsView = findView(R.id.clip_bounds_view);

        clipSize = DensityUtils.dpToPx(360);


        doneButton.setTypeface(MyApplication.Companion.getTypeface());
        resetButton.setTypeface(MyApplication.Companion.getTypeface());
        cancelButton.setTypeface(MyApplication.Companion.getTypeface());

        // The container's height is zero before layout, so the clip bounds wait for the first
        // global layout. The listener removes itself so it runs once.
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int horizontalMargin = setupClipBounds();

                addMasks(horizontalMargin);

                imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Tag true means the first rect callback is still pending.
        imageView.setTag(true);

        cropController.setOnRectChangedListener(new CropController.OnRectChangedListener() {
            @Override
            public void onRectChanged(RectF cropRect) {
                Object tag = imageView.getTag();

                if (tag != null) {
                    boolean isFirst = (Boolean) tag;
                    clipRect = new RectF(cropRect);

                    // For a tall image, every callback that gets here also sets the full-view
                    // scale: clipSize divided by the smaller of the container height and the
                    // reported rect height.
                    if (sourceBitmap.getHeight() >= sourceBitmap.getWidth()) {
                        // 高图
                        if (isFirst) {
                            // 首次进入
                            if (1f * sourceBitmap.getHeight() / sourceBitmap.getWidth() > 1f * imageContainer.getHeight() / imageContainer.getWidth()) {
                                // 符合条件
                                imageView.setTag(false);

                                // Reached only when the image's height-to-width ratio exceeds the
                                // container's. Example: the rect is 240 wide and clipSize is 1080,
                                // so minScale is 4.5. That is above 3, so the maximum becomes 6.5.
                                minScale = 1f * clipSize / cropRect.width();

                                // 重新设置最大放大倍数
                                if (minScale > 3) {
                                    cropController.setMaximumScale(minScale + 2);
                                }

                                cropController.setScale(minScale);
                            }
                            else {
                                // A tall image no taller, proportionally, than the container gets
                                // no minScale. The null tag makes all later callbacks skip.
                                imageView.setTag(null);
                            }
                        }
                        else {
                            // Second callback for a tall image: later callbacks are ignored from
                            // here on.
                            imageView.setTag(null);
                        }

                        // 滑动区域最大只能是外部区域的高
                        float height = 1f * imageContainer.getHeight() > clipRect.height() ? clipRect.height() : 1f * imageContainer.getHeight();

                        // 激活滑动区域
                        cropController.setFullViewScale(1f * clipSize / height);
                    }
                    else {
                        // 宽图
                        if (isFirst) {
                            // 首次进入
                            imageView.setTag(false);

                            // For a wide image the short side is the height. Example: a rect 540
                            // high with clipSize 1080 gives minScale 2.
                            minScale = 1f * clipSize / cropRect.height();

                            // 重新设置最大放大倍数
                            if (minScale > 3) {
                                // Keeps the maximum zoom above minScale so setScale(minScale)
                                // stays within range.
                                cropController.setMaximumScale(minScale + 2);
                            }

                            cropController.setScale(minScale);

                            // 激活滑动区域
                            cropController.setFullViewScale(1f * clipRect.height() / clipSize);
                        }
                        else {
                            // Second callback for a wide image: the tag goes null and later rect
                            // changes are ignored.
                            imageView.setTag(null);
                        }
                    }
                }
            }
        });

        // 点击图片展示
        setClickListener(R.id.photo_full_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between two zooms. Below minScale it jumps to minScale; otherwise it
                // goes to the same full-view scale the rect callback set.
                if (sourceBitmap.getHeight() >= sourceBitmap.getWidth()) {
                    // 高图
                    if (cropController.getScale() < minScale) {
                        // 当前放大倍数小于最小要求
                        cropController.setScale(minScale);
                    }
                    else {
                        // Example: container 1500 high and rect 1200 high gives 1080/1200 = 0.9
                        // with clipSize 1080.
                        float height = 1f * imageContainer.getHeight() > clipRect.height() ? clipRect.height() : 1f * imageContainer.getHeight();
                        cropController.setScale(1f * clipSize / height);
                    }
                }
                else {
                    // 宽图
                    if (cropController.getScale() < minScale) {
                        // 当前放大倍数小于最小要求
                        cropController.setScale(minScale);
                    }
                    else {
                        cropController.setScale(1f * clipRect.height() / clipSize);
                    }
                }
            }
        });

        // 重置
        setClickListener(R.id.comm_reset, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the first callback never set minScale, this resets to 1.
                cropController.setScale(minScale);
            }
        });

        // 完成
        setClickListener(R.id.comm_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();

                // 提交资源
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Cropping and encoding run on the worker thread so the UI thread is not
                        // blocked. The file name is "temp_clip".
                        final String path = ImageUtils.saveBitmap(cropBitmap(), "temp_clip");

                        // 处理结束后，重置状态信息
                        MyApplication.Companion.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main handler because the progress dialog,
                                // setResult and finish must run on the UI thread.
                                dismissProgress();

                                Intent intent = new Intent();
                                intent.putExtra("url", path);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
                // shutdown does not cancel the queued task; the thread ends once the crop is
                // saved.
                executor.shutdown();
            }
        });

        setClickListener(R.id.comm_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置剪裁的区域
     */
    private int setupClipBounds() {
        // Example: container 1500 high and clipSize 1080 gives a margin of 210 above and below. A
        // container shorter than clipSize makes this negative.
        int horizontalMargin = (imageContainer.getHeight() - clipSize) / 2;

        RectF clipRect = new RectF();

        clipRect.left = 0;
        clipRect.right = clipSize;
        clipRect.top = horizontalMargin;
        clipRect.bottom = clipRect.top + clipSize;

        cropController.setClipBounds(clipRect);

        return horizontalMargin;
    }
}
