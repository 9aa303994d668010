/*
 * Wraps a subclass's content in a shared base layout with a title bar. onCreate installs that
 * layout; each setContentView override then builds a view cache over the window, binds the title
 * bar's views into views, adds the content below the title bar and calls onViewsReady. findView,
 * setClickListener and setViewSelected go through that cache, so they work only after
 * setContentView. One lazily built progress dialog is shown on demand and dismissed on destroy.
 */
package com.braterix.multicollage.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braterix.multicollage.R;
import com.braterix.multicollage.adapter.ContainerViews;
import com.braterix.multicollage.adapter.ItemHolder;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Filled by bindViews on each setContentView call; its fields stay null before the first call.
     */
    public ContainerViews views = new ContainerViews();
    private ProgressDialog progressDialog;
    /**
     * Null until setContentView runs, and replaced by a fresh cache on every call.
     */
    private ItemHolder viewHelper;

    // Places the content below the custom title bar inside the base container.
    private void addToContainer(View view) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.BELOW, R.id.custom_title);
        // The base container must already exist, which the base layout set in onCreate provides.
        views.baseContainer.addView(view, rlp);
    }

    private void inflateContent(int layoutResID) {
        // Inflated with no parent, so the layout root's own params are dropped and addToContainer
        // supplies full-size ones.
        View view = View.inflate(this, layoutResID, null);
        addToContainer(view);
    }

    private void bindViews() {

        // Ids resolve against the decor view, which at this point holds the base layout but not
        // yet the content.
        views.baseContainer = viewHelper.findView(R.id.activity_base_container);

        views.toolbar = viewHelper.findView(R.id.custom_title);


        views.centerContainer = viewHelper.findView(R.id.center_container);
        views.centerContainerLeftImage = viewHelper.findView(R.id.center_container_left_image);
        views.centerContainerTitleText = viewHelper.findView(R.id.center_container_title_text);
        views.centerContainerRightImage = viewHelper.findView(R.id.center_container_right_image);

        views.leftContainer = viewHelper.findView(R.id.left_container);
        views.leftContainerLeftImage = viewHelper.findView(R.id.left_container_left_image);
        views.leftContainerRightImage = viewHelper.findView(R.id.left_container_right_image);
        views.leftContainerTitleText = viewHelper.findView(R.id.left_container_title_text);


        views.rightContainer = viewHelper.findView(R.id.right_container);
        views.rightContainerLeftImage = viewHelper.findView(R.id.right_container_left_image);

        views.rightContainerRightImage = viewHelper.findView(R.id.right_container_right_image);
        views.rightContainerTitleText = viewHelper.findView(R.id.right_container_title_text);

        views.centerContainer = viewHelper.findView(R.id.center_container);
        views.centerContainerLeftImage = viewHelper.findView(R.id.center_container_left_image);

        views.centerContainerRightImage = viewHelper.findView(R.id.center_container_right_image);
        views.centerContainerTitleText = viewHelper.findView(R.id.center_container_title_text);

    }

    private void initViewHelper() {
        this.viewHelper = new ItemHolder(getWindow().getDecorView(), this);
        bindViews();
    }

    /**
     * Returns this for chaining; a missing id throws inside ItemHolder.setOnClickListener.
     */
    public BaseActivity setClickListener(int resId, View.OnClickListener listener) {
        viewHelper.setOnClickListener(resId, listener);
        return this;
    }

    public BaseActivity setViewSelected(int resId, boolean isSelect) {
        viewHelper.setSelectedState(resId, isSelect);
        return this;
    }

    /**
     * Called last in every setContentView, once the content is added and the views are bound.
     */
    protected abstract void onViewsReady(ContainerViews views);

    public <T extends View> T findView(int resId) {
        return viewHelper.findView(resId);
    }

    /**
     * color is a resource id, not a color value: it goes to setBackgroundResource.
     */
    public void setBackgroundColor(int color) {
        // White is replaced by the status bar drawable.
        if (R.color.white == color) {
            color = R.drawable.shape_root_status_bar_white;
        }
        views.baseContainer.setBackgroundResource(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly, because the overrides below expect this base layout to be present
        // already.
        super.setContentView(R.layout.activity_base);
    }


    public void hideTitle() {
        views.toolbar.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Built before the content is added; lookups are lazy, so content ids still resolve later.
        initViewHelper();
        inflateContent(layoutResID);
        onViewsReady(views);
    }

    @Override
    public void setContentView(View view) {
        initViewHelper();
        addToContainer(view);
        onViewsReady(views);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initViewHelper();
        view.setLayoutParams(params);
        addToContainer(view);
        // addToContainer passes its own full-size params below the title bar; the given size is
        // put back on them.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rlp.width = params.width;
        rlp.height = params.height;
        onViewsReady(views);
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing would leak its window with the activity.
        dismissProgress();
        super.onDestroy();
    }

    public void dismissProgress() {
        // The instance is kept after dismissing, so showProgress reuses it.
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    public void showProgress() {

        // Created once and reused, so every later call shows the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(BaseActivity.this);
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setTitle("Filter");
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            // Back or an outside tap closes it without going through dismissProgress.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
        }

        progressDialog.show();
    }
}
