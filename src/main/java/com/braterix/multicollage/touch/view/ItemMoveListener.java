/*
 * Callback given the source and target positions when an item is moved.
 */
package com.braterix.multicollage.touch.view;

public interface ItemMoveListener {

    void onItemMoved(int fromPosition, int toPosition);
}
