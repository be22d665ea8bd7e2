/*
 * Pages through a given channel array, building a PlayerChannelFragment for each position.
 */
package com.evlazo.android.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fragment.PlayerChannelFragment;

public class PlayerChannelAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = PlayerChannelAdapter.class.getSimpleName();

	private Channel[] mChannels;
	private Channel mChannel;
	
	public interface OnChannelSectionPagerAdapterInterface {
		void onViewPagerScrollViewTouchEvent();
	}
	
	public PlayerChannelAdapter(FragmentManager fm, Channel[] channels) {
		super(fm);
		// The array is kept as passed, and its length sets the page count.
		mChannels 		   = channels;
	}
	
	@Override
	public Fragment getItem(int position) {
		mChannel = mChannels[position];
		
		// FragmentStatePagerAdapter calls this only when it needs a fragment for the position, and
		// each call builds a new one.
		return PlayerChannelFragment.newInstance(mChannel);
	}
	
	@Override
	public int getCount() {
		return mChannels.length;
	}
}
