/*
 * Shows the active recordings in a list fed by a cursor loader from NpvrController and passes
 * play, select and delete actions to the host activity through OnRecordingListFragmentListener.
 * newInstance stores the edit-mode flag in the arguments, and onCreate reads it before the menu
 * and adapter use it. onCreateView builds the adapter, reads the playback and parental-lock
 * settings once, wires the adapter and row-click handlers, then starts the loader whose callbacks
 * swap cursors into the adapter. Both the play path and the row-click path need playback enabled,
 * and both ask for a password when a locked recording is opened outside edit mode with parental
 * locks on.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlazo.android.R;
import com.evlazo.android.adapter.RecordingListAdapter;
import com.evlazo.android.dialogfragment.PasswordDialogFragment;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.Setting;

public class RecordingListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String BUNDLE_KEY_EDITMODE = "BUNDLE_KEY_EDITMODE";
    private static final String TAG = RecordingListFragment.class.getSimpleName();
    private static final String TAG_FRAGMENT_DIALOG_PASSWORD = "TAG_FRAGMENT_DIALOG_PASSWORD";

    /**
     * Id of the only loader this fragment starts; the loader callbacks compare against it, so
     * other ids are ignored.
     */
    private static final int LOADER_RECORDINGS = 1;
    /**
     * Callbacks the host activity must implement; play and selection pass the recording with its
     * channel, delete passes only the recording.
     */
    public interface OnRecordingListFragmentListener {
        void onRecordingListPlay(final Recording recording,final Channel channel);
        void onRecordingListOpenEditMode();
        void onRecordingListItemSelected(final Recording recording, final Channel channel);
        void onRecordingListDelete(final Recording recording);
    }

    private RecordingListAdapter mRecordingAdapter;
    /**
     * Stays false until onCreate reads the argument; in edit mode the recording menu group is
     * hidden and the password prompt is skipped.
     */
    private boolean mEditMode = false;
    private ListView mRecordingsListView;

    private OnRecordingListFragmentListener mListener;
    /**
     * Read once in onCreateView, so a settings change is seen only after the view is created
     * again.
     */
    private boolean mIsParentalLocksEnabled;

    /**
     * Kept from onCreateView; each play or row click asks it whether NPVR playback is enabled.
     */
    private Setting mSettings;
    private SettingController mSettingController;

    private NpvrController mNpvrController;

    public RecordingListFragment() {
    }

    /**
     * Puts the edit-mode flag in the arguments so it is still there when the system re-creates the
     * fragment.
     */
    public static RecordingListFragment newInstance(boolean editMode) {
        RecordingListFragment npvrListFragment = new RecordingListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_EDITMODE, editMode);
        npvrListFragment.setArguments(args);
        return npvrListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with IllegalArgumentException when the host lacks the listener,
        // instead of failing on the first callback.
        if (activity instanceof OnRecordingListFragmentListener) {
            mListener = (OnRecordingListFragmentListener) activity;
        } else {
            throw new IllegalArgumentException(activity.toString() + " does not implement the OnRecordingListFragmentListener interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a missing key gives false.
        mEditMode = getArguments().getBoolean(BUNDLE_KEY_EDITMODE, false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recordinglist, menu);
        if (!mEditMode)
            menu.setGroupVisible(R.id.action_group_recording,true);
        else
            menu.setGroupVisible(R.id.action_group_recording,false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True marks the edit-mode item as handled; every other item goes to the superclass, whose
        // result is returned.
        boolean retval = true;

        switch (item.getItemId())
        {
            case R.id.action_recording_open_editmode:
                if (mListener != null)
                    mListener.onRecordingListOpenEditMode();

                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_recording_list, container, false);

        // Needs mEditMode already set by onCreate, since the adapter gets the flag at
        // construction.
        mRecordingAdapter = new RecordingListAdapter(getActivity(),mEditMode);
        mSettingController = SettingController.getInstance(getActivity());
        mSettings = mSettingController.getSetting();
        mIsParentalLocksEnabled = mSettingController.getSetting().isParentalLocksEnabled();

        // Play and delete requests raised inside adapter rows arrive here and go on to the host.
        mRecordingAdapter.setOnRecordingListAdapterInterface(new RecordingListAdapter.OnRecordingListAdapterInterface() {
            @Override
            public void onRecordingPlay(final Channel channel,final Recording recording) {
                // With NPVR playback disabled the play request is dropped with no feedback.
                if (mSettings.isNpvrPlaybackEnabled()) {
                    // If parental lock on this recording and parental locks enabled then check for password
                    if (recording.isUiParentalLocked() && !mEditMode && mIsParentalLocksEnabled) {
                        // The dialog is shown, then its listener is registered; playback starts
                        // only when validation reports true, and false does nothing.
                        PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(getString(R.string.parentallock_password_title), getString(R.string.parentallock_password_text));
                        passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
                        passwordDialogFragment.registerListener(getActivity(), new PasswordDialogFragment.OnPasswordDialogFragmentListener() {
                            @Override
                            public void onPasswordValidation(boolean passwordValidated) {
                                // Everything ok, lets play back the recording
                                if (passwordValidated) {
                                    mListener.onRecordingListPlay(recording,channel);
                                }
                            }
                        });
                    } else {
                        mListener.onRecordingListPlay(recording,channel);
                    }
                }
            }

            @Override
            public void onRecordingDelete(Recording recording) {
                mListener.onRecordingListDelete(recording);
            }
        });


        // Must be set before initLoader below, because onCreateLoader and the row-click lookup
        // both use this controller.
        mNpvrController = NpvrController.getInstance(getActivity());
        mRecordingsListView = (ListView)rootView.findViewById(R.id.recordingListView);
        mRecordingsListView.setAdapter(mRecordingAdapter);

        mRecordingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Looks the recording up again by the id of the row's tagged recording, so the
                // lock check uses the controller's copy; the adapter must have set tag_recording
                // on the row view.
                final Recording recording = mNpvrController.getRecording(((Recording) view.getTag(R.id.tag_recording)).getId());

                if (mSettings.isNpvrPlaybackEnabled()) {
                    // If parental lock on this recording and parental locks enabled then check for password
                    if (recording.isUiParentalLocked() && !mEditMode && mIsParentalLocksEnabled) {
                        PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(getString(R.string.parentallock_password_title),getString(R.string.parentallock_password_text));
                        passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
                        passwordDialogFragment.registerListener(getActivity(), new PasswordDialogFragment.OnPasswordDialogFragmentListener() {
                            @Override
                            public void onPasswordValidation(boolean passwordValidated) {
                                // Everything ok, pass the selected recording on
                                if (passwordValidated) {
                                    // The channel is read from the row's tag only once the
                                    // password has been validated.
                                    mListener.onRecordingListItemSelected(recording,(Channel)view.getTag(R.id.tag_channel));
                                }
                            }
                        });
                    } else {
                        mListener.onRecordingListItemSelected(recording,(Channel)view.getTag(R.id.tag_channel));
                    }
                }

            }
        });

        // Starts the loader, or reconnects to an existing one; onCreateLoader, onLoadFinished and
        // onLoaderReset of this fragment receive its events.
        getLoaderManager().initLoader(LOADER_RECORDINGS, null, this);

        overrideFonts(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        // Any failure during teardown is ignored so that super.onDetach still runs.
        try {
            getLoaderManager().destroyLoader(LOADER_RECORDINGS);
            if (mRecordingAdapter != null) {
                // Passing null to changeCursor drops the adapter's cursor before the adapter
                // itself is released.
                mRecordingAdapter.changeCursor(null);
                mRecordingAdapter = null;
            }
        } catch (Throwable e) {
            // Ignore
        }
        super.onDetach();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unknown id returns null.
        CursorLoader cursorLoader = null;
        switch (id)
        {
            case LOADER_RECORDINGS:
                cursorLoader = mNpvrController.getActiveRecordingListCursorLoader();
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_RECORDINGS) {
            // Shows the freshly loaded recordings by replacing the adapter's cursor with the
            // loader's result.
            mRecordingAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_RECORDINGS) {
            // The loader's cursor is about to become invalid, so the adapter must stop referring
            // to it.
            mRecordingAdapter.swapCursor(null);
        }
    }
}
