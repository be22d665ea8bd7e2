/*
 * Drag-reorder callbacks for a RecyclerView: one reports that a holder's drag has started, the
 * other reports a move together with the favorite channel list.
 */
package com.evlazo.android.model;

import android.support.v7.widget.RecyclerView;

import com.evlazo.android.fokusonlibrary.model.Channel;

import java.util.ArrayList;

public interface OnDragListener {

	public void onStartDrag(RecyclerView.ViewHolder viewHolder);
	public void onPositionChanged(int fromPosition, int toPosition, ArrayList<Channel> favoriteChannels);

}
