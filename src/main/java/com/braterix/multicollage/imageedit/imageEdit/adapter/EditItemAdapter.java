/*
 * Supplies the cells of a list of edit tools, each EditItem giving an icon resource and a label
 * that bindView puts into a layout inflated per position. A click on a cell writes the item's
 * label into the clicked view's tag and then hands that view to the listener set through
 * setOnItemClickListener, so the receiver can tell tools apart by v.getTag(). setItems has to run
 * before getCount or bindView, since both read the stored items.
 */
package com.braterix.multicollage.imageedit.imageEdit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.braterix.multicollage.MyApplication;
import com.braterix.multicollage.R;
import com.braterix.multicollage.imageedit.imageEdit.model.EditItem;
import com.braterix.multicollage.adapter.ItemHolder;
import com.braterix.multicollage.adapter.ItemProvider;
import com.braterix.multicollage.common.util.DensityUtils;

import java.util.List;
import java.util.Objects;

public class EditItemAdapter extends ItemProvider<EditItem> {

    private View.OnClickListener clickListener;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View createView(Context context, int position) {
        return View.inflate(context, R.layout.item_edit_recycler_view, null);
    }

    @Override
    public void bindView(Context context, final ItemHolder holder, int position) {
        final EditItem item = items.get(position);

        View container = holder.findView(R.id.item_edit_container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Every cell gets a 15dp left margin; together with the right padding below, the row ends
        // with the same 15dp gap it starts with.
        params.setMargins(DensityUtils.dp2px(15), 0, 0, 0);

        holder.setImageRes(R.id.item_edit_image, item.iconRes);
        holder.setTypeface(R.id.item_edit_text);
        holder.setTextColor(R.id.item_edit_text, Objects.requireNonNull(MyApplication.Companion.getContext()).getResources().getColor(R.color.white));
        holder.setText(R.id.item_edit_text, item.label);

        // Only the last position gets right padding; the else branch resets it to zero so a view
        // that once held the last cell does not keep the extra gap.
        if (position ==  getCount() - 1){
            holder.findView(R.id.item_edit_container).setPadding(0, 0, DensityUtils.dp2px(15),0);
        }else{
            holder.findView(R.id.item_edit_container).setPadding(0, 0, 0,0);
        }

        holder.setOnClickListener(R.id.item_edit_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set at click time, just before the listener runs, so the listener
                // sees the label of the item bound to this cell.
                v.setTag(item.label);
                if (clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setOnItemClickListener (View.OnClickListener listener){
        clickListener = listener;
    }

    @Override
    public void setItems(List models) {
        this.items = models;
    }
}
