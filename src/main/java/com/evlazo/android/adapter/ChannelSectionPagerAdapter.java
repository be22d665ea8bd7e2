/*
 * Pages through the favorite channels, creating one ChannelProgramListFragment per channel. It
 * remembers the last fragment made for each channel id so callers can reach it through
 * getFragment. The channel list is read once, synchronously, in the constructor, so the page count
 * never changes for this adapter.
 */
package com.evlazo.android.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.fragment.ChannelProgramListFragment;

import java.util.HashMap;

public class ChannelSectionPagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = ChannelSectionPagerAdapter.class.getSimpleName();

	/**
	 * Keyed by channel id. getItem replaces the entry when a channel's page is built again, and
	 * destroyItem leaves the entry in place.
	 */
	private HashMap<Long, ChannelProgramListFragment> mFragmentReferenceMap;
	public EpgController mEpgController;
	private ChannelTransformer mChannelTransformer;
	private Context mContext;
	
	private Channel mChannel;
	private Channel[] mChannels;
	
	public ChannelSectionPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
		
		mFragmentReferenceMap = new HashMap<Long, ChannelProgramListFragment>();
		mEpgController = EpgController.getInstance(context);
		SettingService ss = new SettingService(context);
		
		
		mChannelTransformer = new ChannelTransformer(mContext, ss.getSetting());

		mChannels = loadChannelArray();
	}
	
	/**
	 * Loads the favorite channels synchronously
	 * @return
	 */
	private Channel[] loadChannelArray() {
		Cursor cursor = mEpgController.getFavoriteChannelListCursor();
		// The array is sized from the row count, so each row fills exactly one slot.
		Channel[] channels = new Channel[cursor.getCount()];
		
		int counter = 0;
		
		while (cursor.moveToNext()) {
			// The same two scaled sizes from Util are passed to the transformer for every channel.
			channels[counter] = mChannelTransformer.cursorToChannel(cursor, Util.convertWithScale(mContext, 400), Util.convertWithScale(mContext, 80));
			counter++;
		}

		// Closed once all rows are read; the cursor is not kept.
		cursor.close();
		
		return channels;
	}
	
	
	@Override
	public Fragment getItem(int position) {
		mChannel = mChannels[position];
		
		ChannelProgramListFragment channelProgramListFragment = ChannelProgramListFragment.newInstance(mChannel);
		mFragmentReferenceMap.put(mChannel.getChannelId(), channelProgramListFragment);
		return channelProgramListFragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		
		mChannel = mChannels[position];
	}
	
	@Override
	public int getCount() {
		return mChannels.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Channel channel = mChannels[position];
		// A null slot gets an empty title.
		return channel != null ? channel.getName() : "";
	}
	
	public Channel[] getChannelsArray() {
		return mChannels;
	}

	public ChannelProgramListFragment getFragment(final Channel channel) {
		// Returns null for a channel whose page was never created.
		return mFragmentReferenceMap.get(channel.getChannelId());
	}
}
