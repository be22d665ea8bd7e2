/*
 * Holds the favourite channels in the order the user drags them into, with each row showing a
 * channel name and a drag handle. Moves and dismissals arrive as adapter positions through
 * onItemMove and onItemDismiss. Each one first changes the shared list and then notifies the
 * RecyclerView, so the list and the rows on screen stay in step. While a row is dragged, its
 * holder tints the background and then restores the background it was inflated with.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.model.OnDragListener;
import com.evlazo.android.service.ItemTouchHelperAdapter;
import com.evlazo.android.service.ItemTouchHelperViewHolder;
import com.evlazo.android.service.Utils;

import java.util.ArrayList;

/**
 * RecyclerView adapter for sorting the favourite channels by dragging. Touching a row's handle
 * starts the drag through the OnDragListener. Moves change the given list in place, and after
 * each move the listener gets the whole list.
 */
public class FavoriteChannelsSortRecyclerListAdapter extends RecyclerView.Adapter<FavoriteChannelsSortRecyclerListAdapter.ItemViewHolder>
		implements ItemTouchHelperAdapter {

	/**
	 * Background of a row while it is dragged.
	 */
	private static final int DRAG_BACKGROUND_COLOR = Color.argb(64, 128, 128, 128);

	/**
	 * This is the caller's list, not a copy, so moves and dismissals change it directly.
	 */
	private final ArrayList<Channel> mChannelList;
	private final OnDragListener mDragListener;
	private final LayoutInflater mLayoutInflater;
	private final Typeface mFontRegular;

	public FavoriteChannelsSortRecyclerListAdapter(Context context, OnDragListener dragListener, ArrayList<Channel> channelList) {
		mChannelList = channelList;
		mDragListener = dragListener;
		mLayoutInflater = LayoutInflater.from(context);
		mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(R.layout.item_favorite_channel_sort, parent, false);
		Utils.overrideFonts(mFontRegular, view);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, int position) {
		holder.name.setText(mChannelList.get(position).getName());
		// Set on every bind. It captures the holder rather than the position, so a recycled row
		// drags itself from wherever it sits now.
		holder.handle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					mDragListener.onStartDrag(holder);
				}
				// Returns false so the touch is not consumed. Only ACTION_DOWN starts a drag, and
				// later events of the gesture do nothing here.
				return false;
			}
		});
	}

	@Override
	public int getItemCount() {
		return mChannelList.size();
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Remove, then insert. In [A,B,C,D], a move from 0 to 2 gives [B,C,D] and then [B,C,A,D],
		// which matches what notifyItemMoved reports.
		Channel channel = mChannelList.remove(fromPosition);
		mChannelList.add(toPosition, channel);
		notifyItemMoved(fromPosition, toPosition);
		mDragListener.onPositionChanged(fromPosition, toPosition, mChannelList);
		// Every move is accepted; no position is refused.
		return true;
	}

	@Override
	public void onItemDismiss(int position) {
		// Unlike a move, a dismissal does not call the drag listener, but the caller's list still
		// loses the channel.
		mChannelList.remove(position);
		notifyItemRemoved(position);
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

		final TextView name;
		final View handle;
		private final Drawable mDefaultBackground;

		public ItemViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.itemFavoriteChannelSortName);
			handle = itemView.findViewById(R.id.itemFavoriteChannelSortHandle);
			// Kept so onItemClear can put back the inflated background after the drag tint.
			mDefaultBackground = itemView.getBackground();
		}

		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(DRAG_BACKGROUND_COLOR);
		}

		@Override
		public void onItemClear() {
			itemView.setBackground(mDefaultBackground);
		}
	}
}
