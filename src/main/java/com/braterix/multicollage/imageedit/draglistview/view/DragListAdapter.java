package com.braterix.multicollage.imageedit.draglistview.view;

import android.content.Context;
import android.widget.BaseAdapter;

import com.braterix.multicollage.adapter.DataAdapter;
import com.braterix.multicollage.adapter.ItemProvider;
import com.braterix.multicollage.touch.view.ItemCallback;
import com.braterix.multicollage.touch.view.ItemSwapListener;

import java.util.List;

/**
 * Adapter for the drag-sortable list, whose items can be swapped.
 */
public class DragListAdapter<T> extends DataAdapter implements ItemSwapListener, ItemCallback<T> {

    private BaseAdapter baseAdapter;


    /**
     * Items come from the provider; getItems() casts them to T unchecked, so the provider must
     * hold only T values.
     */
    public DragListAdapter(Context context, ItemProvider provider) {
        super(context,provider);
    }

    @SuppressWarnings("unchecked")
    public List<T> getItems() {
        return (List<T>) provider.getItems();
    }

    /**
     * Exchanges the items at the two positions; does not insert at that place.
     * notifyDataSetChanged() is called during the exchange.
     *
     * @param oldPosition
     *            The position where the item was pulled from
     * @param newPosition
     *            The position where the item was put
     */
    @Override
    public void onItemSwapped(int oldPosition, int newPosition) {

        // Get the old/new items
        T oldItem = getItems().set(oldPosition, getItem(newPosition));
        // The list is notified between the two set() calls, so observers see one slot already
        // overwritten and the item briefly present twice.
        notifyDataSetChanged();
        getItems().set(newPosition,oldItem);
    }

    @Override
    public T getItem(int position) {
        return (T)getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from hashCode(), so with stable ids claimed, two equal items in the list get
        // the same id.
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // baseAdapter is never assigned here, so this branch runs only if it is set elsewhere.
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
