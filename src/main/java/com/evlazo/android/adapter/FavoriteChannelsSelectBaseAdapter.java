package com.evlazo.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.service.Utils;

import java.util.ArrayList;

/**
 * List adapter for picking favourite channels: one checkbox row per channel, checked when the
 * channel is a visible favourite. A click reports the new state and the row's own Channel; the
 * listener updates the flag. The list is kept by reference.
 */
public class FavoriteChannelsSelectBaseAdapter extends BaseAdapter {

	private ArrayList<Channel> mChannelList;
	private LayoutInflater mLayoutInflater;
	private Typeface mFontRegular;
	private OnFavoriteChannelListAdapterInterface mListener;

	/**
	 * Caches to improve performance
	 */
	public static class ViewHolder {
		CheckBox checkBox;
	}

	public interface OnFavoriteChannelListAdapterInterface {
		public void onChannelFavorite(boolean selected, Channel channel);
	}

	public FavoriteChannelsSelectBaseAdapter(Context context, ArrayList<Channel> channelList, OnFavoriteChannelListAdapterInterface listener) {
		mChannelList = channelList;
		mLayoutInflater = LayoutInflater.from(context);
		mListener = listener;
		mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
	}

	@Override
	public int getCount() {
		return mChannelList.size();
	}

	@Override
	public Channel getItem(int position) {
		return mChannelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// The row layout of the locked-channels list fits as is: a checkbox with the channel name.
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.item_channel_locked, parent, false);
		}

		ViewHolder viewHolder = (ViewHolder) view.getTag();

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.itemChannelLockedCheckBox);
			Utils.overrideFonts(mFontRegular, view);
			view.setTag(viewHolder);
		}

		final Channel channel = mChannelList.get(position);
		// The channel is stored on the checkbox so a click reports the channel of the current
		// binding, not of an earlier position.
		viewHolder.checkBox.setTag(R.id.tag_channel, channel);
		viewHolder.checkBox.setText(channel.getName());
		viewHolder.checkBox.setChecked(channel.isVisibleFavorite());

		// CompoundButton toggles before calling the click listener, so isChecked is the new state.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompoundButton cb = (CompoundButton) v;
				if (mListener != null) {
					mListener.onChannelFavorite(cb.isChecked(), (Channel) cb.getTag(R.id.tag_channel));
				}
			}
		});

		return view;
	}
}
