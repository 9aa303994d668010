/*
 * View holder that caches child views by id over one root view. It offers chainable setters that
 * look a child up and change it. DataAdapter, RecyclerDataAdapter and BaseActivity use it, and the
 * adapters set position before passing it to ItemProvider.bindView.
 */
package com.braterix.multicollage.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.multicollage.MyApplication;

public class ItemHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private SparseArray<View> views;
    /**
     * Adapter position of the current binding, written before each bindView call.
     */
    public int position;

    public ItemHolder(View itemView, Context c) {
        super(itemView);
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    public ItemHolder setOnClickListener(int resId, View.OnClickListener listener) {
        // Throws if the id is missing from the view tree; only setText checks for null.
        findView(resId).setOnClickListener(listener);
        return this;
    }


    public ItemHolder setOnLongClickListener(int resId, View.OnLongClickListener listener) {
        findView(resId).setOnLongClickListener(listener);
        return this;
    }

    public ItemHolder setText(int resId, CharSequence text) {
        TextView view = findView(resId);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public ItemHolder setBackgroundRes(int resId, int backgroundRes) {
        findView(resId).setBackgroundResource(backgroundRes);
        return this;
    }

    public ItemHolder setSelectedState(int resId, boolean isSelected) {
        findView(resId).setSelected(isSelected);
        return this;
    }

    // Looks the view up once and caches it by id.
    public <T extends View> T findView(int resId) {
        View v = views.get(resId);
        if (v == null) {
            v = itemView.findViewById(resId);
            // A missing id stores null, which SparseArray.get also returns for an absent key, so
            // the tree is searched again on each call.
            views.put(resId, v);
        }
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // uses it.
        return (T) v;
    }

    /**
     * The cast throws ClassCastException if the id belongs to another view type, and a missing id
     * throws NullPointerException.
     */
    public ItemHolder setImageRes(int resId, int imageRes) {
        ((ImageView) findView(resId)).setImageResource(imageRes);
        return this;
    }

    /**
     * Fake bold draws thicker strokes through the view's Paint without changing its typeface.
     */
    public ItemHolder setBold(int resId, boolean bold) {
        ((TextView) findView(resId)).getPaint().setFakeBoldText(bold);
        return this;
    }

    public ItemHolder setTypeface(int resId) {
        ((TextView) findView(resId)).setTypeface(MyApplication.Companion.getTypeface());
        return this;
    }

    /**
     * textRes is a string resource id, unlike the CharSequence taken by setText.
     */
    public ItemHolder setTextRes(int resId, int textRes) {
        ((TextView) findView(resId)).setText(textRes);
        return this;
    }


    /**
     * color is a color value, not a resource id, unlike BaseActivity.setBackgroundColor.
     */
    public ItemHolder setTextColor(int resId, int color) {
        ((TextView) findView(resId)).setTextColor(color);
        return this;
    }

}
