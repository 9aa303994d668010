/*
 * Callback given the two positions when an item is swapped.
 */
package com.braterix.multicollage.touch.view;

public interface ItemSwapListener {

    void onItemSwapped(int fromPosition, int toPosition);
}
