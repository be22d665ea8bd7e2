/*
 * Adapter callbacks for moving an item between positions or dismissing one.
 */
package com.evlazo.android.service;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
