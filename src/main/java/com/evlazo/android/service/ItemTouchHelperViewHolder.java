/*
 * Lets a view holder react when it becomes selected and when that state clears.
 */
package com.evlazo.android.service;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
