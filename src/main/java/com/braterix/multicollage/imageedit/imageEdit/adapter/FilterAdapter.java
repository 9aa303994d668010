/*
 * Shows a row of filter previews, one per filter name, plus one trailing "manage" cell. setItems
 * builds a GPUImageFilter for each name through FilterFactory, keeping filters index-aligned with
 * items. bindView looks up each preview in the image loader's memory cache under name plus
 * cacheSuffix. On a miss it passes the filter, key, thumbnail and ImageView to FilterLoader on a
 * single worker thread. setCacheSuffix and prepareThumbnail should run before cells are bound,
 * because the key and the source image come from them. The highlighted cell is tracked by
 * selectedIndex and selectedText.
 */
package com.braterix.multicollage.imageedit.imageEdit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braterix.multicollage.MyApplication;
import com.braterix.multicollage.R;
import com.braterix.multicollage.imageedit.imageEdit.FilterFactory;
import com.braterix.multicollage.imageedit.imageEdit.FilterLoader;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braterix.multicollage.adapter.ItemHolder;
import com.braterix.multicollage.adapter.ItemProvider;
import com.braterix.multicollage.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterAdapter extends ItemProvider<String> {

    /**
     * Scaled copy made by prepareThumbnail; it is the source image for every preview rendered on a
     * cache miss and stays null until that method runs.
     */
    private Bitmap thumbnail;
    /**
     * filters.get(i) belongs to items.get(i); the list is rebuilt whenever setItems is called.
     */
    private List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Appended to each filter name to form the cache key and ImageView tag, so a name n with
     * suffix s is cached under n + s.
     */
    private String cacheSuffix;
    private MemoryCache cache;
    /**
     * One thread, so preview renders queue up and run one after another rather than in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Starts at 0, so the first filter is highlighted before any click.
     */
    private int selectedIndex = 0;

    private TextView selectedText;

    private View.OnClickListener clickListener;

    public FilterAdapter() {
        this.cache = ImageLoader.getInstance().getMemoryCache();
    }

    @Override
    public int getCount() {
        // One cell more than there are names: with 5 names the count is 6, and position 5 is the
        // manage cell.
        return items.size() + 1;
    }

    @Override
    public View createView(Context context, int position) {
        return View.inflate(context, R.layout.item_image_filter_recycler_view, null);
    }

    @Override
    public void bindView(Context context, final ItemHolder holder, final int position) {

        ImageView imageView = holder.findView(R.id.item_filter_image);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int textId = -1;
        // Trailing manage cell: its tag is cleared so a reused view no longer carries a filter's
        // cache key, and it shows a 29dp icon instead of a 94dp preview.
        if (position == getCount() - 1) {
            imageView.setTag(null);
            textId = R.string.manage;
            imageView.setImageResource(R.drawable.icon_image_filter);
            holder.setBackgroundRes(R.id.rl_border_around, R.drawable.rectangle_image_filter_setting);
            lp.width = lp.height = DensityUtils.dp2px(29f);
        } else {
            lp.width = lp.height = DensityUtils.dp2px(94f);
            // The label is found by resource name, "text_filter_" followed by the filter name;
            // getIdentifier returns 0 when no such string exists.
            textId = context.getResources().getIdentifier("text_filter_" + items.get(position), "string", Objects.requireNonNull(MyApplication.Companion.getContext()).getPackageName());
            holder.setBackgroundRes(R.id.item_filter_image_container, R.color.black);
            Bitmap bitmap = cache.get(items.get(position) + cacheSuffix);
            imageView.setTag(items.get(position) + cacheSuffix);
            // A recycled bitmap cannot be drawn, so it is treated like a cache miss and the
            // preview is rendered again.
            if (bitmap == null || bitmap.isRecycled()) {
                GPUImageFilter filter = filters.get(position);
                FilterLoader.loadFilteredImage(executor, filter, items.get(position) + cacheSuffix, thumbnail, imageView);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
        imageView.requestLayout();

        int mainColor;
        final int normalColor;
        boolean isSelected = false;
        if (selectedIndex == position) {
            isSelected = true;
            // The selected cell's label, first the default at index 0, is remembered so a later
            // click can reset its style.
            selectedText = holder.findView(R.id.item_filter_text);
            normalColor = Objects.requireNonNull(MyApplication.Companion.getContext()).getResources().getColor(R.color.white);
            mainColor = Objects.requireNonNull(MyApplication.Companion.getContext()).getResources().getColor(R.color.colorPrimary);
        } else {
            normalColor = Objects.requireNonNull(MyApplication.Companion.getContext()).getResources().getColor(R.color.white);
            mainColor = normalColor;
        }

        holder.setTextRes(R.id.item_filter_text, textId);
        holder.setTextColor(R.id.item_filter_text, mainColor);
        holder.setBold(R.id.item_filter_text, isSelected);
        holder.setTypeface(R.id.item_filter_text);
        holder.setOnClickListener(R.id.item_filter_image_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click moves the highlight without a rebind: the old label loses its colour
                // and bold, the tapped one gains them, and the view's tag becomes the Integer
                // position for the listener to read.
                selectedIndex = position;
                v.setTag(position);
                if (selectedText != null) {
                    selectedText.setTextColor(normalColor);
                    selectedText.getPaint().setFakeBoldText(false);
                }

                selectedText = holder.findView(R.id.item_filter_text);
                selectedText.setTextColor(MyApplication.Companion.getContext().getResources().getColor(R.color.colorPrimary));
                selectedText.getPaint().setFakeBoldText(true);

                if (clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });

        //set margin
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.findView(R.id.item_filter_container).getLayoutParams();
        // Same spacing rule as the edit list: 15dp left margin on every cell, and 15dp right
        // padding only on the last position (the manage cell), reset to zero on all others.
        params.setMargins(DensityUtils.dp2px(15), 0, 0, 0);

        int count = getCount()-1;
        View view = holder.findView(R.id.item_filter_container);
        if (position == count){
            view.setPadding(0, 0, DensityUtils.dp2px(15),0);
        }else{
            view.setPadding(0, 0, 0,0);
        }
    }

    public void prepareThumbnail(Bitmap bitmap) {
        int size = DensityUtils.dp2px(94f);
        Matrix matrix = new Matrix();
        float scaleX;
        // The shorter side is scaled to size, so the preview covers the square cell. If size is
        // 282px, a 400x300 image is scaled by 282/300 = 0.94 to 376x282; a portrait or square
        // image is scaled by its width.
        if (bitmap.getHeight() != bitmap.getWidth() && bitmap.getHeight() <= bitmap.getWidth()) {
            scaleX = 1f * size / bitmap.getHeight();
        } else {
            scaleX = 1f * size / bitmap.getWidth();
        }
        float scaleY = scaleX;
        matrix.setScale(scaleX, scaleY);
        // The scaled thumbnail replaces any previous one; the source bitmap itself is not
        // modified.
        this.thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    public void setOnItemClickListener (View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void setCacheSuffix(String cacheSuffix) {
        this.cacheSuffix = cacheSuffix;
    }

    @Override
    public void setItems(List models) {
        this.items = models;
        buildFilters();
    }

    /**
     * Replaces the list instead of clearing it, so a list obtained earlier from getFilters keeps
     * its old filters. Each filter is created in the same order as items.
     */
    public void buildFilters() {
        filters = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            GPUImageFilter filter = FilterFactory.createFilter(MyApplication.Companion.getContext(), items.get(i));
            filters.add(filter);
        }
    }

    /**
     * Exposes the adapter's single preview thread to callers.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
