/*
 * Shows the favourite channels in a list fed by a cursor loader. The host activity must implement
 * the listener interface, which onAttach enforces. Every user action is forwarded to the host:
 * pull-to-refresh, tapping a row, and the play action inside a row. The loader is started in
 * onCreateView, takes its query from the EPG controller's favourite-channel cursor loader, and
 * hands its cursor to the adapter. The host ends the refresh spinner by calling hideRefresher,
 * since onRefresh only passes the request on. onDetach destroys the loader and releases the
 * adapter's cursor.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlazo.android.R;
import com.evlazo.android.adapter.ChannelListAdapter;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.view.FloatingActionButton;

public class ChannelListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ChannelListFragment.class.getSimpleName();

    /**
     * The same loader id is used by initLoader, by the callbacks' switch statements and by
     * destroyLoader; all of them must agree.
     */
    private static final int LOADER_CHANNELS = 0;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mChannelList;
    private ChannelListAdapter mChannelListAdapter;
    private OnChannelListFragmentListener mListener;
    private EpgController mEpgController;

    public static ChannelListFragment newInstance() {
        ChannelListFragment channelListFragment = new ChannelListFragment();
        Bundle args = new Bundle();
        channelListFragment.setArguments(args);
        return channelListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time means the later calls through mListener never meet a host that
        // lacks the interface.
        if (!(activity instanceof OnChannelListFragmentListener)) {
            throw new IllegalArgumentException(activity.toString() + " does not implement the ActivityController interface");
        }
        mListener = (OnChannelListFragmentListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);

        mEpgController = EpgController.getInstance(getActivity());

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_channellist_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mChannelList = (ListView) rootView.findViewById(R.id.channelListView);
        FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.button_floating_action);
        floatingActionButton.attachToListView(mChannelList);
        floatingActionButton.hide(false);
        // Tapping the floating button scrolls the list back to the first row.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChannelList.smoothScrollToPosition(0);
            }
        });

        mChannelListAdapter = new ChannelListAdapter(getActivity());
        mChannelListAdapter.setOnChannelListAdapterInterface(new ChannelListAdapter.OnChannelListAdapterInterface() {
            @Override
            public void onChannelPlay(Channel channel) {
                // Only the channel id reaches the host for playback, not the Channel object.
                mListener.onChannelListPlay(channel.getId());
            }
        });
        mChannelList.setAdapter(mChannelListAdapter);
        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id from the adapter is used to look the full channel up through the
                // controller. Whatever that lookup returns is passed to the host unchanged.
                mListener.onChannelListItemSelected(mEpgController.getChannel(id));
            }
        });

        // initLoader reuses a loader that already exists with this id, so recreating the view
        // rebinds to it rather than starting a new query. The loader's finished cursor then
        // arrives in onLoadFinished.
        getLoaderManager().initLoader(LOADER_CHANNELS, null, this);

        overrideFonts(getActivity(), rootView);
        return rootView;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unknown id falls through and returns null.
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_CHANNELS:
                cursorLoader = mEpgController.getFavoriteChannelListCursorLoader();
                break;
            default:
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_CHANNELS:
                // swapCursor leaves the previous cursor open, because the loader owns its cursors
                // and closes them itself.
                mChannelListAdapter.swapCursor(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_CHANNELS:
                // On reset, the adapter drops its reference before the loader closes the cursor,
                // so the list never reads a closed cursor.
                mChannelListAdapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        // changeCursor(null) closes the adapter's current cursor. Any throwable in this teardown
        // is swallowed so that super.onDetach is still reached, which Fragment requires.
        try {
            getLoaderManager().destroyLoader(LOADER_CHANNELS);
            if (mChannelListAdapter != null) {
                mChannelListAdapter.changeCursor(null);
                mChannelListAdapter = null;
            }
        } catch (Throwable e) {
        }
        super.onDetach();
    }

    /**
     * Called by the host when its refresh work is finished. The layout field is set in
     * onCreateView, so this may only be called after the view exists.
     */
    public void hideRefresher() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Only forwards the request; the spinner stays visible until the host calls hideRefresher.
        mListener.onRefreshChannelList();
    }

    /**
     * Contract the host activity must fulfil: refresh the channel data, open a selected channel,
     * and start playback by channel id.
     */
    public interface OnChannelListFragmentListener {
        void onRefreshChannelList();

        void onChannelListItemSelected(Channel channel);

        void onChannelListPlay(long channelID);
    }
}
