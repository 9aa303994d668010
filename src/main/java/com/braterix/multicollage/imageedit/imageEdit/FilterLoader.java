package com.braterix.multicollage.imageedit.imageEdit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.braterix.multicollage.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Renders the filter strip's previews.
 */
public class FilterLoader {

    /**
     * Renders thumbnail with filter on executor, keeps the result in the image loader's memory
     * cache under cacheKey, and shows it in imageView unless the view's tag no longer equals
     * cacheKey by then.
     */
    public static void loadFilteredImage(ExecutorService executor, final GPUImageFilter filter,
            final String cacheKey, final Bitmap thumbnail, final ImageView imageView) {
        // The render runs on executor, off the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // One filter per call, so one bitmap comes back.
                GPUImage.getBitmapForMultipleFilters(thumbnail, Collections.singletonList(filter),
                        new GPUImage.ResponseListener<Bitmap>() {
                            @Override
                            public void response(final Bitmap bitmap) {
                                // Cached before the tag check, so a preview whose view was rebound
                                // is still kept for the next lookup.
                                ImageLoader.getInstance().getMemoryCache().put(cacheKey, bitmap);
                                // Views are changed only on the main thread; this needs
                                // MyApplication.onCreate to have run.
                                MyApplication.Companion.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The tag is read when the post runs. A view rebound to
                                        // another key in the meantime keeps its own image.
                                        if (cacheKey.equals(imageView.getTag())) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }
}
