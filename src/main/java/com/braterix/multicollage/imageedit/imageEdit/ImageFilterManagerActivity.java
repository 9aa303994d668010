/*
 * Lets the user choose which filters the editor's strip shows and in what order, and hands the
 * choice back to the caller. onCreate reads the saved comma list from FilterPrefs, ticks those
 * codes and appends the other known codes unticked. One FilterItems object holds both the row
 * order and the ticked set, and the adapter, the tap listener and done() all read or change that
 * same object. done() keeps the ticked codes in row order, saves them under FILTERS_KEY and
 * returns them. The back arrow finishes with no result.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.braterix.multicollage.R;
import com.braterix.multicollage.activity.BaseActivity;
import com.braterix.multicollage.adapter.ContainerViews;
import com.braterix.multicollage.adapter.FilterPrefs;
import com.braterix.multicollage.adapter.ItemHolder;
import com.braterix.multicollage.adapter.ItemProvider;
import com.braterix.multicollage.imageedit.draglistview.view.DragListAdapter;
import com.braterix.multicollage.imageedit.draglistview.view.DynamicListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The filter manager: lists the strip's filters, ticked when the strip shows them, in the strip's
 * order followed by the unticked ones. A tap ticks or unticks a filter, a long press and drag
 * moves it. Done saves the ticked codes in list order and returns them as the comma list
 * "filters" with RESULT_OK; back returns nothing.
 */
public class ImageFilterManagerActivity extends BaseActivity {
    /**
     * The FilterPrefs key ImageEditActivity keeps the strip under (its cacheKey).
     */
    private static final String FILTERS_KEY = "0000";
    /**
     * The filters the strip can show besides "65", which it always shows first.
     */
    private static final String[] FILTER_CODES = {"48", "49", "50", "51"};

    /**
     * Shared by the adapter, the tap listener and done(), so a tap's change to checked is what
     * done() later reads.
     */
    private final FilterItems filterItems = new FilterItems();

    /**
     * The list shows the filters by name, so the image is not needed here.
     */
    public static void start(BaseActivity activity, String imageUrl, int requestCode) {
        // No extras are sent, and imageUrl is not passed on; the caller gets the result under
        // requestCode in its onActivityResult.
        activity.startActivityForResult(new Intent(activity, ImageFilterManagerActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter_manager);

        // Saved codes come first and start ticked, and empty pieces are skipped; for example
        // "50,,49" gives rows 50 and 49, both ticked.
        List<String> codes = new ArrayList<>();
        for (String code : FilterPrefs.getInstance().getFilters(FILTERS_KEY).split(",")) {
            if (!code.isEmpty()) {
                codes.add(code);
                filterItems.checked.add(code);
            }
        }
        // Known codes not already listed are added unticked in FILTER_CODES order, so "50,49"
        // becomes rows 50, 49, 48, 51.
        for (String code : FILTER_CODES) {
            if (!codes.contains(code)) {
                codes.add(code);
            }
        }
        filterItems.setItems(codes);

        final DragListAdapter<String> adapter = new DragListAdapter<>(this, filterItems);
        DynamicListView listView = findView(R.id.filter_manager_list);
        listView.setAdapter(adapter);
        // A tap toggles the code: remove() returns false when the code was not ticked, and it is
        // then added. notifyDataSetChanged rebinds the rows so the check mark follows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = adapter.getItem(position);
                if (!filterItems.checked.remove(code)) {
                    filterItems.checked.add(code);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onViewsReady(ContainerViews views) {
        // The left container finishes without setResult, so the caller sees RESULT_CANCELED with
        // no data. The right container calls done().
        views.centerContainerTitleText.setText(R.string.manage);
        views.leftContainerRightImage.setVisibility(View.VISIBLE);
        views.leftContainerRightImage.setBackgroundResource(R.drawable.ic_arrow_back_white_24dp);
        views.toolbar.setBackgroundResource(R.color.black);
        views.centerContainerTitleText.setTextColor(getResources().getColor(R.color.white));
        views.rightContainerTitleText.setText(R.string.action_done);
        views.rightContainerTitleText.setTextColor(getResources().getColor(R.color.colorPrimary));
        views.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /**
     * Joins the ticked codes in the current row order with commas. For example, rows 51, 48, 49,
     * 50 with 49 unticked give "51,48,50"; with nothing ticked, the list is empty.
     */
    private void done() {
        StringBuilder sb = new StringBuilder();
        for (String code : filterItems.getItems()) {
            if (filterItems.checked.contains(code)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(code);
            }
        }
        // The list is saved before finishing so the editor's next strip load reads the new order;
        // the same string is returned as the "filters" extra.
        FilterPrefs.getInstance().saveFilters(FILTERS_KEY, sb.toString());
        setResult(RESULT_OK, new Intent().putExtra("filters", sb.toString()));
        finish();
    }

    /**
     * The rows: filter codes, labelled text_filter_&lt;code&gt;, ticked when in checked.
     */
    private static class FilterItems extends ItemProvider<String> {
        /**
         * The codes that are ticked; it holds membership only, and the row order lives in items.
         */
        final Set<String> checked = new HashSet<>();

        @Override
        public View createView(Context context, int viewType) {
            return View.inflate(context, R.layout.item_filter_manager, null);
        }

        @Override
        public void bindView(Context context, ItemHolder holder, int pos) {
            String code = items.get(pos);
            CheckedTextView text = holder.findView(R.id.filter_manager_text);
            // Each code needs a string resource named text_filter_ plus the code; getIdentifier
            // returns 0 when none is found.
            text.setText(context.getResources().getIdentifier("text_filter_" + code, "string",
                    context.getPackageName()));
            text.setChecked(checked.contains(code));
        }

        @Override
        public void setItems(List<String> items) {
            // Keeps the caller's list object itself, so the list built in onCreate becomes the
            // rows.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
