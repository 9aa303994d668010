package com.braterix.multicollage.touch.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lets drag handling work with a list container without depending on the concrete view class.
 */
public interface ListViewAccessor {

    /**
     * The positions are adapter positions.
     */
    void swapItems(int positionOne, int positionTwo);

    int getFirstPosition();

    int getLastPosition();

    ViewGroup getContainer();

    View getChildAt(int position);

    int indexOfChild(View draggedItemView);

    int getChildCount();

    ListAdapter getAdapter();
}
