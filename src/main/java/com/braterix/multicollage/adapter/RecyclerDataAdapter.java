/*
 * RecyclerView adapter backed by an ItemProvider. It creates views through the provider, wraps
 * them in ItemHolder, and binds each position with the holder's position set first.
 */
package com.braterix.multicollage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerDataAdapter extends RecyclerView.Adapter<ItemHolder> {
    private ItemProvider provider;
    private final Context context;

    public RecyclerDataAdapter(Context context, ItemProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (provider != null) {
            holder.position = position;
            provider.bindView(context, holder, position);
        }
    }

    // Every position gets its own view type, passed on to ItemProvider.createView.
    @Override
    public int getItemViewType(int position) {
        // A holder is therefore never reused for another position; the view for each position is
        // created separately.
        return position;
    }

    @Override
    public int getItemCount() {
        return provider.getCount();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals the position, so the provider creates the view for that exact item.
        View rootView = provider.createView(context, viewType);
        return new ItemHolder(rootView, context);
    }

    /**
     * Rebinds every item after the provider's items changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
