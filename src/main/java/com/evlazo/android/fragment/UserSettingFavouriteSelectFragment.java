/*
 * Lets the user tick which channels belong to the favourite list and keeps the chosen channels in
 * a working list that is later handed to the host activity. A first channel query builds the
 * working list: every channel when no default favourite list exists, otherwise only channels
 * already flagged as favourite. A nested second query builds the adapter's list, ticking each
 * channel the working list contains. Each toggle, and each reordered list returned through
 * setSortedChannelList, marks the data as changed. Then onDestroy renumbers the working list and
 * asks the host to store it. The host must implement the listener interface.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlazo.android.R;
import com.evlazo.android.adapter.FavoriteChannelsSelectBaseAdapter;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;

import java.util.ArrayList;

public class UserSettingFavouriteSelectFragment extends BaseFragment {
	
	private static final String TAG = UserSettingFavouriteSelectFragment.class.getSimpleName();
	
	private View mRootView;
	private OnUserSettingFavoriteSelectFragmentListener mListener;
	private EpgController mEpgController;
	private SettingController mSettingController;
	private ChannelTransformer mChannelTransformer;
	
	private ListView mChannelListView;
	
	private FavoriteChannelsSelectBaseAdapter mFavoriteChannelsAdapter;
	
	// Temporarily store the favorites list here.
	private ArrayList<Channel> mTemporaryFavouritesList;

	/**
	 * Dirty flag. It is set by any toggle or by setSortedChannelList and checked in onDestroy, so
	 * leaving the screen without a change stores nothing. A channel ticked and then unticked still
	 * counts as a change.
	 */
	private boolean mSaveData = false;
	
	public static UserSettingFavouriteSelectFragment newInstance() {
		return new UserSettingFavouriteSelectFragment();
	}
		
	public UserSettingFavouriteSelectFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast below turns a host that lacks the listener into an IllegalArgumentException at
		// attach time, instead of a failure on the first callback.
		super.onAttach(activity);
		
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the Listener so we can send events to the host
			mListener = (OnUserSettingFavoriteSelectFragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Without this call onCreateOptionsMenu is never called, and the sort action would not
		// appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_setting_favourite_select, container, false);
		// The controllers and transformer must exist before initView, because the query callbacks
		// use them to read channels and the default favourite list.
		mEpgController = EpgController.getInstance(getActivity());
		mSettingController = SettingController.getInstance(getActivity());
		mChannelTransformer = new ChannelTransformer(getActivity(), mSettingController.getSetting());
		
		mRootView = rootView;
		
		initView(mRootView);
		overrideFonts(getActivity(), rootView);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		
		// The working list's order becomes the stored favourite order. For example, [C, A, B]
		// gives C=0, A=1, B=2. A newly ticked channel is inserted at index 0, so it ends up first.
		if (mSaveData) {
			int i = 0;
			for (Channel channel : mTemporaryFavouritesList) {
				channel.setSortOrderFavorite(i++);
			}
			
			mListener.onUserSettingStoreFavorites(mTemporaryFavouritesList);
		}
		
		super.onDestroy();
	}
	
	private void initView(View rootView) {
		// The working list is rebuilt empty each time the view is created, before the query
		// callbacks fill it.
		mTemporaryFavouritesList = new ArrayList<>();
		
		mChannelListView = (ListView) rootView.findViewById(R.id.channelListView);
		// Columns passed as the first query's ordering: favourite order first, then general order,
		// then _id to break ties.
		String sortOrder = "sort_order_favorites, sort_order, _id";
		
		mEpgController.getChannelListCursor(new EpgController.OnDbQueryCallback() {
			@Override
			public void onCursorLoaded(Cursor channelCursor) {
				
				final ArrayList<Channel> channelList = new ArrayList<Channel>();
				
				// Check if user has favorite list
				Cursor defaultFavoriteListCursor = mEpgController.getDefaultFavoriteListCursor();
				// Only the count matters, so the cursor is closed immediately.
				boolean foundDefaultFavouriteList = defaultFavoriteListCursor.getCount() > 0;
				defaultFavoriteListCursor.close();
				
				Log.e(TAG, "Found default favourite list: " + foundDefaultFavouriteList);
				while (channelCursor.moveToNext()) {
					Channel channel = mChannelTransformer.cursorToChannel(channelCursor);
					channelList.add(channel);
				}
				
				// Close cursor
				channelCursor.close();
				
				// With no stored favourites, every channel becomes a favourite numbered by its
				// position, e.g. three channels get 0, 1 and 2.
				if (!foundDefaultFavouriteList) {
					for (int i = 0; i < channelList.size(); i++) {
						Channel channel = channelList.get(i);
						channel.setVisibleFavorite(true);
						channel.setSortOrderFavorite(i);
						mTemporaryFavouritesList.add(channel);
					}
				}
				else {
					for (int i = 0; i < channelList.size(); i++) {
						Channel channel = channelList.get(i);
						if(channel.isVisibleFavorite()) {
							mTemporaryFavouritesList.add(channel);
						}
					}
				}
				
				// Runs a second query inside the first callback. Its list backs the adapter and
				// receives the flag changes made by toggling; each channel is ticked as it is in the
				// working list.
				mEpgController.getChannelListCursor(new EpgController.OnDbQueryCallback() {
					@Override
					public void onCursorLoaded(Cursor cursor) {
						
						final ArrayList<Channel> channelListTemp = new ArrayList<Channel>();
						
						while (cursor.moveToNext()) {
							Channel channel = mChannelTransformer.cursorToChannel(cursor);
							// The tick state comes from contains on the working list, which
							// compares with Channel.equals. The working list holds objects from
							// the first query, so matching depends on how equality is defined.
							channel.setVisibleFavorite(mTemporaryFavouritesList.contains(channel));
							channelListTemp.add(channel);
						}
						
						// The fragment may already be detached when this callback arrives. In that
						// case no adapter is set, but the cursor below is still closed.
						if (getActivity() != null) {
							mFavoriteChannelsAdapter = new FavoriteChannelsSelectBaseAdapter(getActivity(), channelListTemp, new FavoriteChannelsSelectBaseAdapter.OnFavoriteChannelListAdapterInterface() {
								@Override
								public void onChannelFavorite(boolean selected, Channel channel) {
									
									// Any toggle marks the data for storing on destroy.
									mSaveData = true;
									
									if (selected) {
										Log.d(TAG, "1 channelListTemp.indexOf(channel): " + channelListTemp.indexOf(channel));
										// Sets the flag on the adapter-list entry equal to the
										// toggled channel. Adding at index 0 puts the newest
										// selection at the head of the working list.
										channelListTemp.get(channelListTemp.indexOf(channel)).setVisibleFavorite(true);
										mTemporaryFavouritesList.add(0, channel);
									} else {
										Log.d(TAG, "2 channelListTemp.indexOf(channel): " + channelListTemp.indexOf(channel));
										channelListTemp.get(channelListTemp.indexOf(channel)).setVisibleFavorite(false);
										// ArrayList.remove drops only the first element equal to
										// the channel.
										mTemporaryFavouritesList.remove(channel);
									}
								}
							});
							mChannelListView.setAdapter(mFavoriteChannelsAdapter);
						}
						
						cursor.close();
					}
				});
			}
		}, sortOrder);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Everything already in the menu is dropped, so only the items inflated from
		// R.menu.favorites remain.
		menu.clear();
		menu.removeItem(R.id.action_usersetting_favorites_sort);
		inflater.inflate(R.menu.favorites, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnValue;
		
		switch (item.getItemId()) {
		case R.id.action_usersetting_favorites_sort:
			
			// Hands the working list itself to the host, not a copy, so the host sees later
			// toggles made in this fragment.
			mListener.onUserSettingFavoriteOpenSort(mTemporaryFavouritesList);
			
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}
	
	/**
	 * Sets a new sorted list of channels.
	 * 
	 * @param channels
	 */
	public void setSortedChannelList(ArrayList<Channel> channels) {
		// Replaces the working list reference with the host's reordered list and marks it for
		// storing, so onDestroy numbers the channels in this new order.
		mSaveData  = true;
		mTemporaryFavouritesList = channels;
	}
	
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnUserSettingFavoriteSelectFragmentListener {
		/**
		 * Opens sort order fragment.
		 * 
		 * @param favoriteChannelList 
		 */
		public void onUserSettingFavoriteOpenSort(ArrayList<Channel> favoriteChannelList);
		
		/**
		 * Store favorite list.
		 * 
		 * @param favoriteChannelList 
		 */
		public void onUserSettingStoreFavorites(ArrayList<Channel> favoriteChannelList);
	}
}
