/*
 * Pairs with ItemMoveCallback, whose long-press drag is off, so drags start only through this
 * call.
 */
package com.sollemex.www.sollemex.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by a list row when the user touches its drag handle, so the screen can start the drag.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
