/*
 * Supplies item views and binding for both adapters in this package. The adapters ask for the
 * count, create views, then bind each position through an ItemHolder.
 */
package com.braterix.multicollage.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class ItemProvider<T> {
    protected List<T> items;

    public abstract View createView(Context context, int viewType);

    public abstract void bindView(Context context, ItemHolder holder, int pos);

    public abstract void setItems(List<T> items);

    public abstract int getCount();

    public List<T> getItems() {
        return this.items;
    }
}
