/*
 * Shows the favourite channels passed in as an argument in a RecyclerView, where the user reorders
 * them by dragging. newInstance stores the list in the argument Bundle, and onCreateView reads it
 * back before initView builds the adapter. An ItemTouchHelper, driven by a
 * SimpleItemTouchHelperCallback wrapping the adapter, performs the moves. The adapter starts drags
 * through onStartDrag and reports each position change through onPositionChanged. That change is
 * forwarded to the host with the adapter's whole channel list.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlazo.android.R;
import com.evlazo.android.adapter.FavoriteChannelsSortRecyclerListAdapter;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.model.OnDragListener;
import com.evlazo.android.service.SimpleItemTouchHelperCallback;
import com.evlazo.android.view.DividerItemDecorationView;

import java.util.ArrayList;

public class UserSettingFavouriteSortFragment extends BaseFragment implements OnDragListener {

	private static final String TAG = UserSettingFavouriteSortFragment.class.getSimpleName();

	/**
	 * Bundle key shared by newInstance and onCreateView.
	 */
	private static final String INTENT_KEY_TEMP_FAVOURITESLIST = "TEMP_FAVOURITES_LIST";
	
	private View mRootView;
	private OnUserSettingFavouriteSortFragmentListener mListener;
	
	private RecyclerView mRecycleView;
	private ItemTouchHelper mItemTouchHelper;
	
	// Favorite channels
	private ArrayList<Channel> mTemporaryFavoritesList;
	
	public static UserSettingFavouriteSortFragment newInstance(ArrayList<Channel> temporaryFavoriteChannelList) {
		UserSettingFavouriteSortFragment userSettingFavouriteFragment = new UserSettingFavouriteSortFragment(); 
		
		Bundle args = new Bundle();
        // The list goes in as a Serializable. When the arguments are saved with the fragment
        // state, its Channel elements must be serializable as well.
        args.putSerializable(INTENT_KEY_TEMP_FAVOURITESLIST, temporaryFavoriteChannelList);
        userSettingFavouriteFragment.setArguments(args);		
		
		return userSettingFavouriteFragment;
	}
	
	public UserSettingFavouriteSortFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the Listener so we can send events to the host
			mListener = (OnUserSettingFavouriteSortFragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_setting_favourite_sort, container, false);
		
		// Unchecked cast of the argument. getArguments is null unless the fragment was made
		// through newInstance, so it must be created that way.
		mTemporaryFavoritesList = (ArrayList<Channel>) getArguments().getSerializable(INTENT_KEY_TEMP_FAVOURITESLIST);
		
		mRootView = rootView;
		
		initView(mRootView);
		overrideFonts(getActivity(), rootView);
	      
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears all items, so this screen shows no action items, including the sort action added
		// by the selection screen.
		menu.clear();
		menu.removeItem(R.id.action_usersetting_favorites_sort);
	}
	
	private void initView(View rootView) {
		mRecycleView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		
		// This fragment is passed as the adapter's OnDragListener, which is how drag starts and
		// position changes reach it.
		FavoriteChannelsSortRecyclerListAdapter adapter = new FavoriteChannelsSortRecyclerListAdapter(getActivity(), this, mTemporaryFavoritesList);
		// setHasFixedSize lets the RecyclerView skip relayout when item changes do not alter its
		// own size.
		mRecycleView.setHasFixedSize(true);
		mRecycleView.addItemDecoration(new DividerItemDecorationView(getActivity(), R.drawable.shape_listview_divider));
		mRecycleView.setAdapter(adapter);
		mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		// Moves detected by the touch helper are delivered to the adapter through this callback.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecycleView);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Called back by the adapter to begin a drag on the given row, for example from a handle
		// rather than only from a long press.
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onPositionChanged(int startPosition, int endPosition, ArrayList<Channel> channels) {
		// The start and end positions are ignored. The host receives the complete list after every
		// single move.
		mListener.onFavoriteOrderChanged(channels);
	}
	
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnUserSettingFavouriteSortFragmentListener {
		/**
		 * Save new favorite order.
		 * 
		 * @param favoriteChannelList
		 */
		public void onFavoriteOrderChanged(ArrayList<Channel> favoriteChannelList);
	}
}
