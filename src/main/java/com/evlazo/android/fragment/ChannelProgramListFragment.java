/*
 * Shows one channel's programs, passed in as a serialized argument, in a parallax list. The list
 * has the channel icon as a header and a pinned section header. The program cursor loader is
 * supplied by the host through the callback interface. Pagination requests from the adapter,
 * refreshes, taps on the header and program choices are all forwarded to the host. The channel is
 * looked up again on resume, on visibility changes, on item clicks and on lock-change events. A
 * block overlay is shown whenever that channel is parental-locked and locks are enabled in the
 * settings. A correct password validates a lock session for the channel, then either hides the
 * overlay or passes the chosen program on.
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
import android.widget.Button;

import com.android.volley.toolbox.ImageLoader;
import com.evlazo.android.R;
import com.evlazo.android.adapter.ChannelProgramListAdapter;
import com.evlazo.android.dialogfragment.PasswordDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.view.FloatingActionButton;
import com.evlazo.android.view.HeaderNetworkView;
import com.evlazo.android.view.ParallaxListView;

public class ChannelProgramListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, EpgController.OnEpgParentalLockChangeListener {

    private static final String TAG = ChannelProgramListFragment.class.getSimpleName();

    /**
     * Loader id shared by initLoader, the loader callbacks and destroyLoader.
     */
    private static final int LOADER_PROGRAMS = 1;
    private static final String TAG_FRAGMENT_DIALOG_PASSWORD = "TAG_FRAGMENT_DIALOG_PASSWORD";

    /**
     * Bundle key written by newInstance and read back in onCreateView; both must use this
     * constant.
     */
    private static final String BUNDLE_KEY_CHANNEL = "CHANNEL";
    private Channel mChannel;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ChannelProgramListAdapter mProgramListAdapter;
    private EpgController mEpgController;
    private SettingController mSettingController;
    private ImageLoader mImageLoader;

    private OnChannelProgramListFragmentInterface mListener;

    private FloatingActionButton mFloatingActionButton;
    private ParallaxListView mProgramListView;
    private HeaderNetworkView mHeaderNetworkView;
    private View mHeaderView;

    private View mRootView;
    private View mParentalBlockOverlay;
    private Button mParentalUnblockButton;

    /**
     * The channel is stored through putSerializable, so Channel must be serializable. The stored
     * copy is only a starting point and is replaced by fresh lookups later.
     */
    public static ChannelProgramListFragment newInstance(Channel channel) {
        ChannelProgramListFragment programListFragment = new ChannelProgramListFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_CHANNEL, channel);
        programListFragment.setArguments(args);
        return programListFragment;
    }

    /**
     * Callbacks the host must provide. Besides the user actions, the host also builds the program
     * cursor loader for a channel, so it decides which programs are queried.
     */
    public interface OnChannelProgramListFragmentInterface {
        void onChannelProgramPlay(Channel channel);

        void onChannelProgramPaginationRequest(Program program);

        void onProgramSelected(Channel channel, Program program);

        void onChannelProgramRefresh(Channel channel);

        CursorLoader getChannelProgramCursorLoader(Channel channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_channelprogram_list, container, false);
        // getArguments is dereferenced directly, so the fragment has to be created through
        // newInstance.
        mChannel = (Channel) getArguments().getSerializable(BUNDLE_KEY_CHANNEL);

        mEpgController = EpgController.getInstance(getActivity());
        mSettingController = SettingController.getInstance(getActivity());
        mProgramListView = (ParallaxListView) mRootView.findViewById(R.id.programListView);

        mParentalBlockOverlay = mRootView.findViewById(R.id.includeParentblock);
        mParentalUnblockButton = (Button) mParentalBlockOverlay.findViewById(R.id.parentLockUnblock);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_channelprogram_list_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mImageLoader = VolleyQueueSingleton.getInstance(getActivity()).getImageLoader();
        // The header is inflated with the list as parent only to get layout parameters; passing
        // false leaves it unattached until initViews adds it as the parallax header.
        mHeaderView = inflater.inflate(R.layout.include_listheader, mProgramListView, false);
        mHeaderNetworkView = (HeaderNetworkView) mHeaderView.findViewById(R.id.itemListHeader);
        mFloatingActionButton = (FloatingActionButton) mRootView.findViewById(R.id.button_floating_action);
        initViews();
        return mRootView;
    }

    /**
     * Wires the views in order: the unblock button, the adapter, the header image and click, the
     * list, and the floating button. It starts the program loader only after the adapter exists,
     * because onLoadFinished writes into it.
     */
    private void initViews() {
        mParentalUnblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unblock button asks for the parental password. Only a validated entry hides
                // the overlay; a failed entry leaves it showing.
                PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(
                        getString(R.string.parentallock_password_title),
                        getString(R.string.parentallock_password_text)
                );
                passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
                passwordDialogFragment.registerListener(
                        getActivity(),
                        new PasswordDialogFragment.OnPasswordDialogFragmentListener() {
                            @Override
                            public void onPasswordValidation(boolean validated) {
                                if (validated) {
                                    mEpgController.validateParentalLockSession(mChannel);
                                    mParentalBlockOverlay.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        });

        // The adapter is given the channel and reports when it needs more programs. That request
        // goes straight to the host with the program it was raised for.
        mProgramListAdapter = new ChannelProgramListAdapter(getActivity(), mChannel, new ChannelProgramListAdapter.OnProgramListAdapterInterface() {
            @Override
            public void onProgramPaginationRequest(Program program) {
                mListener.onChannelProgramPaginationRequest(program);
            }
        });

        mHeaderNetworkView.setDefaultImageResId(R.drawable.shape_background_placeholder);
        mHeaderNetworkView.setErrorImageResId(R.drawable.shape_background_placeholder);
        // Placeholder shapes cover both loading and a failed image load of the channel icon.
        mHeaderNetworkView.setImageUrl(mChannel.getIconImageUrl(), mImageLoader);

        mHeaderNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header tap starts playback of the whole channel, and is ignored if no host
                // is set.
                if (mListener != null) {
                    mListener.onChannelProgramPlay(mChannel);
                }
            }
        });

        mProgramListView.addParallaxedHeaderView(mHeaderView);
        mProgramListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_program_section, mProgramListView, false));
        mProgramListView.setAdapter(mProgramListAdapter);
        mProgramListView.setOnItemClickListener(this);

        mFloatingActionButton.attachToListView(mProgramListView);
        mFloatingActionButton.hide(false);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Far jumps skip the animation. With the first visible row at 250,
                                // setSelection(0) jumps at once. At 40, the list scrolls back
                                // smoothly.
                                if (mProgramListView.getFirstVisiblePosition() > 100) {
                                    mProgramListView.setSelection(0);
                                } else {
                                    mProgramListView.smoothScrollToPosition(0);
                                }
                            }
                        }
        );
        // The adapter serves as the floating button's scroll listener.
        mFloatingActionButton.setOnScrollListener(mProgramListAdapter);

        // The loader's cursor comes from the host via onCreateLoader.
        getLoaderManager().initLoader(LOADER_PROGRAMS, null, this);

        overrideFonts(getActivity(), mRootView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnChannelProgramListFragmentInterface) {
            mListener = (OnChannelProgramListFragmentInterface) activity;
        } else {
            // Attaching to a host without the callback interface fails immediately, so mListener
            // is set whenever the fragment is attached.
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
    }

    @Override
    public void onDetach() {
        try {
            // Same teardown as the channel list: destroy the loader, close the adapter's cursor,
            // and swallow any throwable so super.onDetach always runs.
            getLoaderManager().destroyLoader(LOADER_PROGRAMS);
            if (mProgramListAdapter != null) {
                mProgramListAdapter.changeCursor(null);
                mProgramListAdapter = null;
            }
        } catch (Throwable e) {
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh channel and check parental lock
        if (mChannel != null) {
            // The lock state may have changed while paused, so the channel is looked up again; a
            // channel no longer stored keeps the one held. The change listener is registered only
            // while resumed and is removed in onPause.
            refreshChannel();
        }
        // The overlay needs both conditions. For example, a locked channel with locks disabled in
        // the settings stays visible.
        if (mChannel.isUiParentalLocked() && mSettingController.getSetting().isParentalLocksEnabled()) {
            mParentalBlockOverlay.setVisibility(View.VISIBLE);
        } else {
            mParentalBlockOverlay.setVisibility(View.GONE);
        }
        // Registered with the current channel so that lock changes for it call
        // onEpgParentalLockChanged. It is removed again in onPause.
        mEpgController.registerOnEpgParentalLockChangeListener(mChannel, this);
    }

    /**
     * A pager calls this when the page's visibility changes. Repeating the lock check here lets a
     * page swiped into view show the current lock state without waiting for onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh channel and check parental lock
        if (mChannel != null) {
            refreshChannel();
            if (mChannel.isUiParentalLocked() && mSettingController.getSetting().isParentalLocksEnabled()) {
                mParentalBlockOverlay.setVisibility(View.VISIBLE);
            } else {
                mParentalBlockOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no lock events reach a paused page.
        mEpgController.unRegisterOnEpgParentalLockChangeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row id is resolved to a full program through the controller.
        final Program program = mEpgController.getProgram(id);

        refreshChannel();
        // A password is asked for when either the channel or the program is locked and locks are
        // enabled. A channel no longer stored is checked as last held. If the program lookup is
        // null, the check is skipped and the host receives the values as they are.
        if (program != null && mChannel != null &&
                (mChannel.isUiParentalLocked() || program.isUiParentalLocked()) && mSettingController.getSetting().isParentalLocksEnabled()) {
            PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(
                    getString(R.string.parentallock_password_title),
                    getString(R.string.parentallock_password_text)
            );
            passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
            passwordDialogFragment.registerListener(getActivity(), new PasswordDialogFragment.OnPasswordDialogFragmentListener() {
                @Override
                public void onPasswordValidation(boolean validated) {
                    if (validated) {
                        mEpgController.validateParentalLockSession(mChannel);
                        // On a validated password, the session is recorded for the channel before
                        // the host gets the program. On a failed entry, nothing is forwarded.
                        mListener.onProgramSelected(mChannel, program);
                    }
                }
            });
        } else {
            // Unlocked content, or locks switched off, goes to the host without a prompt.
            mListener.onProgramSelected(mChannel, program);
        }
    }

    /**
     * Called by the host once its refresh is done; it stops the pull-to-refresh spinner.
     */
    public void hideRefresher() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_PROGRAMS:
                // The host builds the loader for this channel, so the query is defined outside
                // this fragment.
                cursorLoader = mListener.getChannelProgramCursorLoader(mChannel);
                break;
            default:
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_PROGRAMS:
                // swapCursor keeps the old cursor open for the loader to close.
                mProgramListAdapter.swapCursor(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_PROGRAMS:
                // Drops the adapter's cursor reference before the loader closes it.
                mProgramListAdapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Passes the current channel so the host refreshes its programs. The spinner stays until
        // hideRefresher is called.
        mListener.onChannelProgramRefresh(mChannel);
    }

    @Override
    public void onEpgParentalLockChanged(Channel channel) {
        // The channel is looked up again by id (the one registered in onResume; the given one is
        // null when it is no longer stored). A null lookup keeps the channel held.
        refreshChannel();
        // Unlike onResume, this check tolerates a null channel: it hides the overlay.
        if (mChannel != null && mChannel.isUiParentalLocked() && mSettingController.getSetting().isParentalLocksEnabled()) {
            mParentalBlockOverlay.setVisibility(View.VISIBLE);
        } else {
            mParentalBlockOverlay.setVisibility(View.GONE);
        }
    }

    /** Looks the page's channel up again; a channel no longer stored keeps the one held. */
    private void refreshChannel() {
        // Relies on mChannel already being set, since its id is the lookup key.
        Channel channel = mEpgController.getChannel(mChannel.getId());
        if (channel != null) {
            mChannel = channel;
        }
    }
}
