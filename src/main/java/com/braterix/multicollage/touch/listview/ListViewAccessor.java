/*
 * Exposes a list view's positions, children, adapter, header count, scrolling and scroll range,
 * extent and offset through one interface. It also declares swapItems for exchanging two
 * positions, so callers can work on a list without depending on the list class itself.
 */
package com.braterix.multicollage.touch.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public interface ListViewAccessor {

    void swapItems(int positionOne, int positionTwo);

    int getFirstPosition();

    int getLastPosition();

    ViewGroup getContainer();

    ListView getListView();

    View getChildAt(int position);

    int indexOfChild(View draggedItemView);

    int getChildCount();

    ListAdapter getAdapter();

    int pointToPosition(int x, int y);

    int getPositionForView(View view);

    void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

    void smoothScrollBy(int distance, int duration);

    int getHeaderViewsCount();

    int getFirstVisiblePosition();

    int computeScrollRange();

    int computeScrollExtent();

    int computeScrollOffset();
}
