package com.braterix.multicollage.imageedit.draglistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braterix.multicollage.touch.view.ItemSwapListener;

/**
 * ListView whose rows are reordered by dragging: a long press picks a row up, moving the finger
 * over other rows moves it there one place at a time through the adapter's onItemSwapped, and
 * lifting the finger drops it. The adapter must be an ItemSwapListener, such as DragListAdapter.
 */
public class DynamicListView extends ListView {

    /**
     * INVALID_POSITION while no row is being dragged.
     */
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        this(context, null);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true uses up the long press, so no click follows, and dragging starts.
                draggedPosition = position;
                return true;
            }
        });
    }

    /**
     * Exchanges the items at the two adapter positions.
     */
    public void swapItems(int positionOne, int positionTwo) {
        ((ItemSwapListener) getAdapter()).onItemSwapped(positionOne, positionTwo);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, every event is taken from the rows, so the moves reach onTouchEvent.
        return draggedPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggedPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // INVALID_POSITION where no row is under the finger, as past the last row; then
                // nothing moves.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Stepping one place at a time moves the row there and keeps the others in order.
                while (target != INVALID_POSITION && draggedPosition != target) {
                    // For example, dragging from 2 to 5 swaps 2 with 3, 3 with 4 and 4 with 5. The
                    // row ends at 5 and rows 3 to 5 move up one.
                    int next = draggedPosition < target ? draggedPosition + 1 : draggedPosition - 1;
                    swapItems(draggedPosition, next);
                    draggedPosition = next;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting ends the drag; the list still gets the event so its own gesture ends
                // too.
                draggedPosition = INVALID_POSITION;
                return super.onTouchEvent(ev);
            default:
                // Other events during a drag are taken, so the list does not scroll or click.
                return true;
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
}
