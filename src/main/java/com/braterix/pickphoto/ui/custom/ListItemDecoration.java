/*
 * Gives each row of a RecyclerView a bottom offset equal to the picker's list-gap dimension, in
 * pixels.
 */
package com.braterix.pickphoto.ui.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.pickphoto.R;

/**
 * Leaves a gap below every row of a list.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Only the bottom is set, so there is no space above the first row and a gap below the last
    // one.
    outRect.bottom = view.getResources().getDimensionPixelSize(R.dimen.pickphoto_list_gap);
  }
}
