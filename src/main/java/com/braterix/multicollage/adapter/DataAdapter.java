/*
 * ListView adapter that hands view creation and binding to an ItemProvider. It keeps an ItemHolder
 * on each row view's tag, so recycled rows keep their view cache.
 */
package com.braterix.multicollage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DataAdapter extends BaseAdapter {

    protected Context context;
    protected ItemProvider provider;

    public DataAdapter(Context context, ItemProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public int getCount() {
        // Zero rows when there is no provider.
        return provider != null ? provider.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder h;
        if (convertView == null) {
            // The position goes in as createView's view type, which matches RecyclerDataAdapter,
            // whose view type is the position.
            convertView = provider.createView(context, position);
            h = new ItemHolder(convertView, context);
            convertView.setTag(h);
        } else
            h = (ItemHolder) convertView.getTag();
        if (provider != null) {
            h.position = position;
            provider.bindView(context, h, position);
        }
        return convertView;
    }
}
