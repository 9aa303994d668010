/*
 * Adapts a DynamicListView to the ListViewAccessor interface by forwarding each call to the
 * wrapped list. Code written against ListViewAccessor can then query positions, children, adapter
 * and scroll metrics, and can trigger swaps and smooth scrolls, without depending on the concrete
 * view. The wrapper keeps no state beyond the list reference, so every result reflects the list at
 * the moment of the call.
 */
package com.braterix.multicollage.imageedit.draglistview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.braterix.multicollage.touch.listview.ListViewAccessor;

public class DynamicListViewWrapper implements ListViewAccessor {

    private final DynamicListView listView;

    public DynamicListViewWrapper(DynamicListView listView) {
        this.listView = listView;
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // The wrapper does no bounds check on either position; the swap is handled entirely by
        // DynamicListView.swapItems.
        listView.swapItems(positionOne, positionTwo);
    }

    @Override
    public int getFirstPosition() {
        // Gives the same value as getFirstVisiblePosition below; ListView positions include any
        // header views.
        return listView.getFirstVisiblePosition();
    }

    @Override
    public int getLastPosition() {
        return listView.getLastVisiblePosition();
    }

    @Override
    public ViewGroup getContainer() {
        // The container is the list itself, so indexOfChild and getChildAt work with indices among
        // the rows currently attached, not adapter positions.
        return listView;
    }

    @Override
    public int indexOfChild(View draggedItemView) {
        return listView.indexOfChild(draggedItemView);
    }

    @Override
    public int pointToPosition(int x, int y) {
        // AbsListView returns INVALID_POSITION when the point falls on no item.
        return listView.pointToPosition(x, y);
    }

    @Override
    public int getPositionForView(View view) {
        // AbsListView returns INVALID_POSITION when the view is not part of the list.
        return listView.getPositionForView(view);
    }

    @Override
    public View getChildAt(int position) {
        // This takes a child index: for a visible row, adding getFirstPosition to the index gives
        // its adapter position.
        return listView.getChildAt(position);
    }

    @Override
    public DynamicListView getListView() {
        return listView;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
        listView.setOnScrollListener(onScrollListener);
    }

    @Override
    public int getChildCount() {
        return listView.getChildCount();
    }

    @Override
    public void smoothScrollBy(int distance,int duration ){
        listView.smoothScrollBy(distance,duration );
    }

    @Override
    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    @Override
    public int computeScrollRange() {
        // Range, extent and offset come from the list's vertical scrollbar computation and share
        // one unit, which for AbsListView is not necessarily pixels.
        return listView.computeVerticalScrollRange();
    }

    @Override
    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    @Override
    public int computeScrollExtent() {
        return listView.computeVerticalScrollExtent();
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public int computeScrollOffset() {
        return listView.computeVerticalScrollOffset();
    }

}
