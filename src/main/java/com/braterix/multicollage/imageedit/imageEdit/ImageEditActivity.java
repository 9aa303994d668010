/*
 * Runs the single-image editor. It loads the image either by decoding an existing local file or
 * through Universal Image Loader on a background executor, then fills a bottom strip with edit
 * tools or filter previews. Filters run through GPUImage on a single-thread executor, starting
 * from originalBitmap. Their results come back through ImageFilterCallback and
 * FilterResultRunnable, which set currentBitmap and selectedFilterIndex. Each tool saves
 * currentBitmap to a temporary file and opens its own screen, and onActivityResult reloads both
 * bitmaps from the path it returns. Done requests storage permission, saves currentBitmap and
 * hands the decoded copy to ShareActivity.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.multicollage.MyApplication;
import com.braterix.multicollage.R;
import com.braterix.multicollage.ShareActivity;
import com.braterix.multicollage.imageedit.imageEdit.model.EditItem;
import com.braterix.multicollage.imageedit.imageEdit.adapter.EditItemAdapter;
import com.braterix.multicollage.imageedit.imageEdit.adapter.FilterAdapter;
import com.braterix.multicollage.activity.BaseActivity;
import com.braterix.multicollage.adapter.ContainerViews;
import com.braterix.multicollage.adapter.RecyclerDataAdapter;
import com.braterix.multicollage.adapter.FilterPrefs;
import com.braterix.multicollage.common.util.DensityUtils;
import com.braterix.multicollage.common.util.ImageUtils;
import com.braterix.multicollage.common.util.MediaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ImageEditActivity extends BaseActivity {
    /**
     * Created in onViewsReady and used by Done and by every tool to request storage write
     * permission before any file is written.
     */
    private RxPermissions permissions;
    /**
     * Tab container currently marked selected; setupViews sets it to the editor tab, and selectTab
     * dereferences it, so it must be set before any tab click.
     */
    private View selectedView = null;
    /**
     * Source for every filter, so a new filter replaces the previous one instead of stacking on
     * it; replaced only when a tool returns an edited image.
     */
    public Bitmap originalBitmap;
    /**
     * Bitmap that is shown and saved; FilterResultRunnable writes it after a filter and loadImage
     * after a tool, and it can be the same object as originalBitmap.
     */
    public Bitmap currentBitmap;
    /**
     * Value of the intent's "url" extra: a path that exists as a local file or a source passed to
     * ImageLoader; also the filter preview cache suffix and the path given to the filter manager.
     */
    private String imageUrl = null;
    private String cacheKey = null;
    private DisplayImageOptions displayOptions;
    private RecyclerDataAdapter adapter;
    /**
     * 0 while the strip shows tools, 1 while it shows filters; the tab listeners swap adapters
     * only when this does not already match the tapped tab.
     */
    private int editMode = 0;
    private EditItemAdapter toolsManager = new EditItemAdapter();
    private FilterAdapter filtersManager = new FilterAdapter();
    private List<EditItem> tools = new ArrayList<>();
    /**
     * Codes shown in the filter strip; both loadFilterCodes and the 1001 result put "65" at index
     * 0, ahead of the saved or default codes.
     */
    private List<String> filterCodes = new ArrayList<>();
    /**
     * Position of the filter whose result is on screen; set by FilterResultRunnable when the
     * result arrives, not on the tap, and a tap on this same position is ignored.
     */
    int selectedFilterIndex = 0;
    /**
     * One worker thread, shared by the remote load in onCreate and by filter jobs, so those jobs
     * run one at a time in submission order; shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private GPUImageFilter currentFilter = new GPUImageFilter();
    private ImageView postImage;
    private ImageView dressIcon, editorIcon;
    private AppCompatTextView editText, filterText;

    /**
     * Only a different previous tab is cleared, so tapping the tab that is already selected leaves
     * it selected.
     */
    private void selectTab(View v) {
        if (v != selectedView) {
            selectedView.setSelected(false);
        }
        v.setSelected(true);
        selectedView = v;
    }

    /**
     * Sizes the view to fit a 360dp box while keeping the image's aspect ratio.
     */
    private void fitViewToRatio(View view, int imageWidth, int imageHeight) {
        int width = DensityUtils.dpToPx(360.0F);
        int height = width;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // If the box is 1080 px, a 4000x3000 image gives a height of 1080*3000/4000 = 810, and a
        // 3000x4000 image gives a width of 810; integer division drops any fraction.
        if (imageWidth == imageHeight) {
            height = width;
        } else if (imageWidth > imageHeight) {
            height = width * imageHeight / imageWidth;
        } else {
            width = height * imageWidth / imageHeight;
        }
        layoutParams.height = height;
        layoutParams.width = width;
    }

    /**
     * Used for tool results: both bitmaps become the returned image, so later filters start from
     * the edited version, and the view size and container height are recomputed for it.
     */
    private void loadImage(String imageUrl) {
        currentBitmap = originalBitmap = ImageUtils.decodeBitmap(imageUrl);
        fitViewToRatio(postImage, currentBitmap.getWidth(), currentBitmap.getHeight());
        postImage = findView(R.id.post_image);
        postImage.setImageBitmap(currentBitmap);
        layoutImageContainer();
    }

    /**
     * List order sets the order in the strip, and each title must equal a string the tool click
     * listener compares against, or tapping that tool does nothing.
     */
    private void addTools() {

        tools.add(createTool(getString(R.string.post_image_crop), R.drawable.photo_editor_ic_crop_normal));
        tools.add(createTool(getString(R.string.post_image_saturation), R.drawable.ucrop_ic_saturation));
        tools.add(createTool(getString(R.string.post_image_brightness), R.drawable.ucrop_ic_brightness));
        tools.add(createTool(getString(R.string.post_image_contrast), R.drawable.ucrop_ic_contrast));
        tools.add(createTool(getString(R.string.post_image_sharpen), R.drawable.ucrop_ic_sharpness));
        tools.add(createTool(getString(R.string.post_image_vignette), R.drawable.ic_vignettee));
        tools.add(createTool(getString(R.string.post_image_heighlight), R.drawable.ic_shadoww));
        tools.add(createTool(getString(R.string.post_image_colour), R.drawable.ic_colour));
    }

    public EditItem createTool(String title, int resId) {
        return new EditItem(title, resId);
    }

    /**
     * Reads the comma list saved under cacheKey or, on the first run, saves the default one; "65"
     * is inserted afterwards, so it is never in the saved string. With nothing saved, the loop
     * adds 48 to 51, saves "48,49,50,51", and the list becomes 65, 48, 49, 50, 51.
     */
    private void loadFilterCodes() {
        String filters = FilterPrefs.getInstance().getFilters(cacheKey);
        if (filters.isEmpty()) {
            // no saved list yet: store the default filter codes
            StringBuffer sb = new StringBuffer();
            int start = 48;
            int end = 52;
            for (int i = start; i < end; i++) {
                filterCodes.add(String.valueOf(i));
                // filterCodes is empty when setupViews makes its single call, so i - start indexes
                // the code just added.
                sb.append(filterCodes.get(i - start));
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            FilterPrefs.getInstance().saveFilters(cacheKey, sb.toString());
        } else {
            // Empty entries, such as the middle one in "48,,50", are skipped below.
            String[] defaults = filters.split(",");
            for (int i = 0; i < defaults.length; i++) {
                if (!defaults[i].isEmpty()) {
                    this.filterCodes.add(defaults[i]);
                }
            }
        }
        this.filterCodes.add(0, "65");
    }


    @Override
    protected void onViewsReady(ContainerViews views) {

        views.leftContainerRightImage.setVisibility(View.VISIBLE);
        views.leftContainerRightImage.setBackgroundResource(R.drawable.ic_arrow_back_white_24dp);
        views.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        views.rightContainerTitleText.setText(R.string.action_done);
        views.rightContainerTitleText.setTextColor(getResources().getColor(R.color.colorPrimary));
        views.toolbar.setBackgroundResource(R.color.black);
        setBackgroundColor(R.color.black);
        views.centerContainerTitleText.setText(R.string.image_edit);
        views.centerContainerTitleText.setTextColor(getResources().getColor(R.color.white));
        views.centerContainerTitleText.setTypeface(MyApplication.Companion.getTypeface());
        views.rightContainerTitleText.setTypeface(MyApplication.Companion.getTypeface());

        permissions = new RxPermissions(this);

        views.rightContainer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The saving chain works on the permission result: with it granted, the image is
                // written and its path passed on; with it refused, an empty path is passed on
                // (RxJava's map may not return null), which dismisses the progress indicator and
                // shows a toast.
                showProgress();
                // Because map comes after observeOn, saveClip runs on the main thread, and the
                // consumer runs there too.
                permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        map(new Function<Boolean, String>() {
                            @Override
                            public String apply(Boolean aBoolean) {
                                if (aBoolean) {
                                    return saveClip();
                                } else
                                    return "";
                            }
                        }).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) {
                        if (!path.isEmpty()) {

                            // If decoding throws, ShareActivity still receives the list, empty.
                            ArrayList<Bitmap> bitmaps = new ArrayList<>();
                            try {
                                bitmaps.add(ImageUtils.decodeBitmap(path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MediaUtils.deleteDir(MediaUtils.getCacheDir());
                            // The bitmaps are handed over through a static call before
                            // ShareActivity starts, and this screen then finishes so back does not
                            // return to the editor.
                            ShareActivity.storeBitmaps(bitmaps, "MultiCollage");
                            startActivity(new Intent(ImageEditActivity.this, ShareActivity.class));
                            finish();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                filtersManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Gives the image container the height left above the bottom bar, but never less than the
     * image view's height. With 1500 px of content and a 300 px bar it gets 1200; with 900 px of
     * content the 600 px left is below an 810 px image, so 810 is used.
     */
    private void layoutImageContainer() {
        View postImageBottom = findView(R.id.post_image_bottom);
        LinearLayout.LayoutParams postImageBottomParams = (LinearLayout.LayoutParams) postImageBottom
                .getLayoutParams();

        View postImageContainer = findView(R.id.post_image_container);
        View contentContainer = findView(R.id.content_container);
        int height = contentContainer.getHeight() - postImageBottomParams.height;
        LinearLayout.LayoutParams layoutParams;
        if (height < postImage.getLayoutParams().height) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    postImage.getLayoutParams().height);
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
        }
        postImageContainer.setLayoutParams(layoutParams);
    }

    /**
     * The filter runs on executor, and GPUImage reports to ImageFilterCallback, which posts a
     * FilterResultRunnable. That runnable dismisses progress on baseActivity, shows the result in
     * imageView and sets currentBitmap and selectedFilterIndex to index.
     */
    public void applyFilter(ExecutorService executor, BaseActivity baseActivity, GPUImageFilter
            filter, Bitmap bitmap, ImageView imageView, int index) {
        baseActivity.showProgress();
        final ImageFilterCallback callback = new ImageFilterCallback(this, baseActivity, imageView, index);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GPUImage.getBitmapForMultipleFilters(bitmap, Collections.singletonList(filter), callback);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1001 returns from the filter manager with a new comma list; the list is rebuilt
                // with "65" first, as in loadFilterCodes.
                case 1001:
                    // The filter manager must return a "filters" extra, since the code splits it
                    // directly.
                    String result = data.getStringExtra("filters");
                    String[] filters = result.split(",");
                    filterCodes.clear();
                    filterCodes.add("65");
                    for (int i = 0; i < filters.length; i++) {
                        if (!filters[i].isEmpty()) {
                            filterCodes.add(filters[i]);
                        }
                    }
                    filtersManager.buildFilters();
                    // The manager is opened only from the filter strip, so the adapter refreshed
                    // here is the filter strip's.
                    adapter.refresh();
                    break;
                // Each tool returns its edited file's path in "url": 1002 saturation, 1003
                // brightness, 1004 crop, 1005 contrast, 1006 sharpen, 1007 vignette, 1008
                // highlight, 1009 colour.
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1008:
                case 1009:
                    String url = data.getStringExtra("url");
                    loadImage(url);
                    // The tools all save under one name, so a new cache suffix makes the strip
                    // render its previews again from the new image.
                    filtersManager.setCacheSuffix(imageUrl + System.nanoTime());
                    break;
                default:
                    break;
            }
            // After a filter has been chosen, currentBitmap is the filtered image, so the
            // thumbnails then preview filters over that result.
            if (currentBitmap != null) {
                filtersManager.prepareThumbnail(currentBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
        // With a fixed key, every session reads and writes the same saved filter list.
        cacheKey = "0000";

        // Removes a temporary file left from an earlier run before any tool writes a new one.
        if (MediaUtils.isFileExists("temp_clip")) {
            MediaUtils.deleteFile("temp_clip", true);
        }

        setContentView(R.layout.activity_post_image_edite);
        postImage = findView(R.id.post_image);
        dressIcon = findViewById(R.id.post_image_dress);
        editorIcon = findViewById(R.id.post_image_editor);
        editText = findViewById(R.id.tv_edit);
        filterText = findViewById(R.id.tv_filter);
        editText.setTypeface(MyApplication.Companion.getTypeface());
        filterText.setTypeface(MyApplication.Companion.getTypeface());

        // An existing local file is decoded at once on the main thread; anything else is fetched
        // by ImageLoader on executor, with progress shown until setupViews runs.
        if (MediaUtils.isFileExists(imageUrl)) {
            try {
                MediaUtils.ImageType type = MediaUtils.getImageType(imageUrl);
                // GIF files are not decoded, so both bitmaps stay null for them; setupViews then
                // closes the screen.
                if (type == null || !type.getValue().equals(MediaUtils.ImageType.GIF.getValue())) {
                    currentBitmap = originalBitmap = ImageUtils.decodeBitmap(imageUrl);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            setupViews();
        } else {
            // Images load unscaled with EXIF orientation applied, as RGB_565 (no alpha, two bytes
            // per pixel), and are cached in memory and on disk.
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.showImageOnLoading(R.drawable.pic_normal);
            options.showImageForEmptyUri(R.drawable.pic_normal);
            options.showImageOnFail(R.drawable.pic_normal);
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            options.imageScaleType(ImageScaleType.NONE);
            options.considerExifParams(true);
            options.bitmapConfig(Bitmap.Config.RGB_565);
            displayOptions = options.build();
            showProgress();

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // loadImageSync blocks this worker thread until the image is loaded or fails.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, null, displayOptions);
                    // The GIF check reads the copy in ImageLoader's disk cache, because imageUrl
                    // is not a local file on this branch.
                    String cachedPath = ImageLoader.getInstance().getDiskCache().get(imageUrl).getAbsolutePath();
                    try {
                        MediaUtils.ImageType type = MediaUtils.getImageType(cachedPath);
                        if (type == null || !type.getValue().equals(MediaUtils.ImageType.GIF.getValue())) {
                            originalBitmap = bitmap;
                            currentBitmap = bitmap;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // setupViews works on views, so it is posted to the application's handler
                    // instead of running on the worker.
                    MyApplication.Companion.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            setupViews();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        filtersManager.getExecutor().shutdown();
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
    }

    /**
     * Writes currentBitmap under the name "clip" and returns its path, which the Done chain
     * decodes and passes on.
     */
    private String saveClip() {
        return ImageUtils.saveBitmap(currentBitmap, "clip");
    }

    @SuppressLint("InflateParams")
    private void showExitDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dailog_exit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        // A transparent window background lets the inflated layout's own background show;
        // requireNonNull throws at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView txtTitle = dialogView.findViewById(R.id.tv_title);
        TextView txtSubtitle = dialogView.findViewById(R.id.tv_subtitle);
        TextView txtCancel = dialogView.findViewById(R.id.tv_move_cancel);
        TextView txtTryNow = dialogView.findViewById(R.id.tv_move_ok);

        // The typeface is created from the asset each time the dialog opens.
        Typeface font = Typeface.createFromAsset(getAssets(), "woodfont.ttf");
        txtTitle.setTypeface(font);
        txtCancel.setTypeface(font);
        txtTryNow.setTypeface(font);
        txtSubtitle.setTypeface(font);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        txtTryNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    MediaUtils.deleteDir(MediaUtils.getCacheDir());
                    finish();
                }
            }
        });
    }

    private void setupViews() {
        // A GIF, a failed decode or a failed load leaves no bitmap to edit.
        if (originalBitmap == null) {
            Toast.makeText(this, "This image can't be edited", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Filter preview cache entries use imageUrl as the suffix until a tool result replaces it.
        filtersManager.setCacheSuffix(imageUrl);

        fitViewToRatio(postImage, this.originalBitmap.getWidth(), this.originalBitmap.getHeight());
        postImage.setImageBitmap(this.originalBitmap);
        // Content height is 0 until layout has run, so the container is sized from a listener that
        // removes itself after its first call.
        findView(R.id.activity_base_container).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutImageContainer();
                        findView(R.id.activity_base_container).getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });

        // addTools and loadFilterCodes append to their lists, so each must run only once, as it
        // does here.
        addTools();
        loadFilterCodes();
        final RecyclerView bottomBar = findView(R.id.post_image_recycler_view);
        bottomBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsManager.setItems(this.tools);
        adapter = new RecyclerDataAdapter(this, toolsManager);
        bottomBar.setAdapter(adapter);
        selectedView = findView(R.id.post_image_editor_container);
        findView(R.id.post_image_editor_container).getLayoutParams().width = DensityUtils.dpToPx(180.0F);
        setViewSelected(R.id.post_image_editor_container, true);
        editMode = 0;
        findView(R.id.post_image_dress_container).getLayoutParams().width = DensityUtils.dpToPx(180.0F);
        // The filter tab recolours its icons and text on every click, but swaps the strip to the
        // filter adapter only while tools are shown.
        setClickListener(R.id.post_image_dress_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.centerContainerTitleText.setText(R.string.image_filter);
                editorIcon.setColorFilter(getResources().getColor(R.color.white));
                dressIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                editText.setTextColor(getResources().getColor(R.color.white));
                filterText.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (editMode == 0) {
                    selectTab(v);
                    adapter = new RecyclerDataAdapter(ImageEditActivity.this, filtersManager);
                    bottomBar.setAdapter(adapter);
                    editMode = 1;
                }
            }
        });
        // The edit tab mirrors the filter tab, switching the strip back to tools only while
        // filters are shown.
        setClickListener(R.id.post_image_editor_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.centerContainerTitleText.setText(R.string.image_edit);
                editorIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                dressIcon.setColorFilter(getResources().getColor(R.color.white));
                editText.setTextColor(getResources().getColor(R.color.colorPrimary));
                filterText.setTextColor(getResources().getColor(R.color.white));
                if (editMode == 1) {
                    selectTab(v);
                    adapter = new RecyclerDataAdapter(ImageEditActivity.this, toolsManager);
                    bottomBar.setAdapter(adapter);
                    editMode = 0;
                }
            }
        });


        filtersManager.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter item carries its position as its tag; the last position is the entry
                // that opens the filter manager.
                int position = (int) v.getTag();
                // the last item opens the filter manager
                if (position == (filtersManager.getCount() - 1)) {
                    ImageFilterManagerActivity.start(ImageEditActivity.this, imageUrl, 1001);
                } else if (selectedFilterIndex != position) {
                    currentFilter = filtersManager.getFilters().get(position);
                    applyFilter(executor, ImageEditActivity.this, currentFilter, originalBitmap,
                            postImage, position);
                }
            }
        });
        filtersManager.prepareThumbnail(this.originalBitmap);
        filtersManager.setItems(this.filterCodes);

        // Tools are matched by the title carried in the item's tag against the same strings that
        // addTools used.
        toolsManager.setOnItemClickListener(new View.OnClickListener() {

            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                String title = (String) v.getTag();
                // Each tool first saves the current image to "temp_clip" and opens its screen with
                // that path; crop's result uses request code 1004.
                if (title.equals(getString(R.string.post_image_crop))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        return ImageUtils.saveBitmap(currentBitmap, "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) {
                            if (!path.isEmpty()) {
                                ImageClipActivity.start(ImageEditActivity.this, path, 1004);
                                // Progress is dismissed right after the tool screen starts; its
                                // result arrives later in onActivityResult.
                                dismissProgress();
                            } else {
                                dismissProgress();
                                Toast.makeText(ImageEditActivity.this, "\n" +
                                        "Please manually give the permissions", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (title.equals(getString(R.string.post_image_saturation))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // As in the Done chain, map follows observeOn, so this
                                        // save runs on the main thread.
                                        return ImageUtils.saveBitmap(currentBitmap,
                                                "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(path -> {
                        if (!path.isEmpty()) {
                            ImageSaturationActivity.start(ImageEditActivity.this, path,
                                    1002);
                            dismissProgress();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (title.equals(getString(R.string.post_image_brightness))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        return ImageUtils.saveBitmap(currentBitmap,
                                                "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(path -> {
                        if (!path.isEmpty()) {
                            ImageBrightnessActivity.start(ImageEditActivity.this, path,
                                    1003);
                            dismissProgress();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (title.equals(getString(R.string.post_image_contrast))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        return ImageUtils.saveBitmap(currentBitmap,
                                                "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(path -> {
                        if (!path.isEmpty()) {
                            ImageContrastActivity.start(ImageEditActivity.this, path,
                                    1005);
                            dismissProgress();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (title.equals(getString(R.string.post_image_sharpen))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        return ImageUtils.saveBitmap(currentBitmap,
                                                "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(path -> {
                        if (!path.isEmpty()) {
                            ImageSharpenActivity.start(ImageEditActivity.this, path,
                                    1006);
                            dismissProgress();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (title.equals(getString(R.string.post_image_vignette))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        return ImageUtils.saveBitmap(currentBitmap,
                                                "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(path -> {
                        if (!path.isEmpty()) {
                            ImageVignetteActivity.start(ImageEditActivity.this, path,
                                    1007);
                            dismissProgress();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (title.equals(getString(R.string.post_image_heighlight))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        return ImageUtils.saveBitmap(currentBitmap,
                                                "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(path -> {
                        if (!path.isEmpty()) {
                            ImageHeighlightActivity.start(ImageEditActivity.this, path,
                                    1008);
                            dismissProgress();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (title.equals(getString(R.string.post_image_colour))) {
                    showProgress();
                    permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            map(new Function<Boolean, String>() {
                                @Override
                                public String apply(Boolean aBoolean) {
                                    if (aBoolean) {
                                        return ImageUtils.saveBitmap(currentBitmap,
                                                "temp_clip");
                                    } else
                                        return "";
                                }
                            }).subscribe(path -> {
                        if (!path.isEmpty()) {
                            ImageColorActivity.start(ImageEditActivity.this, path,
                                    1009);
                            dismissProgress();
                        } else {
                            dismissProgress();
                            Toast.makeText(ImageEditActivity.this, "Please manually give permission", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
