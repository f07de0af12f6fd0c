/*
 * Implemented by adapters that ItemMoveCallback drives with adapter positions.
 */
package com.sollemex.www.sollemex.helper;

/**
 * An adapter whose rows can be moved by dragging and removed by swiping.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
