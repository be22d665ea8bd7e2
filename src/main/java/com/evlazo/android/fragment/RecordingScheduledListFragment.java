/*
 * Lists scheduled recordings from a cursor loader supplied by NpvrController and passes delete and
 * edit-mode requests to the host activity through OnRecordingScheduledListFragmentListener. The
 * host must implement that interface or onAttach throws. newInstance puts the edit-mode flag in
 * the arguments; onCreate reads it, and both the options menu and the adapter depend on it.
 * onCreateView wires the adapter's delete callback and starts the loader, whose callbacks swap
 * cursors into the adapter until onDetach destroys the loader and drops the cursor.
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
import android.widget.ListView;

import com.evlazo.android.R;
import com.evlazo.android.adapter.RecordingScheduledListAdapter;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.model.Recording;

public class RecordingScheduledListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String BUNDLE_KEY_EDITMODE = "BUNDLE_KEY_EDITMODE";
	private static final String TAG = RecordingScheduledListFragment.class.getSimpleName();

	/**
	 * Id of the only loader here; the callbacks act only on this id.
	 */
	private static final int LOADER_RECORDINGS_SCHEDULED = 1;
	/**
	 * Host callbacks: one opens edit mode from the menu, the other deletes a scheduled recording
	 * chosen in a row.
	 */
	public interface OnRecordingScheduledListFragmentListener {
        void onOpenRecordingScheduledListEditMode();
        void onRecordingScheduledListItemDelete(final Recording recording);
	}
	
	private RecordingScheduledListAdapter mRecordingScheduledAdapter;
    private ListView mRecordingScheduledListView;
	/**
	 * The initial true is always overwritten in onCreate, where a missing argument gives false.
	 */
	private boolean mEditMode = true;
	
	private OnRecordingScheduledListFragmentListener mListener;
	
	private NpvrController mNpvrController;	
	
	public RecordingScheduledListFragment() {
	}


	public static RecordingScheduledListFragment newInstance(boolean editMode) {
		RecordingScheduledListFragment npvrListFragment = new RecordingScheduledListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_EDITMODE, editMode);
        npvrListFragment.setArguments(args);
        return npvrListFragment;
    }	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time with IllegalArgumentException when the host lacks the listener.
		if (activity instanceof OnRecordingScheduledListFragmentListener) {
            mListener = (OnRecordingScheduledListFragmentListener) activity;
        } else {
            throw new IllegalArgumentException(activity.toString()
                    + " does not implement the OnRecordingScheduledListFragmentListener interface");
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mEditMode = getArguments().getBoolean(BUNDLE_KEY_EDITMODE);
        setHasOptionsMenu(true);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.recordinglist, menu);
	    // The recording action group is shown only outside edit mode.
	    if (!mEditMode)
		menu.setGroupVisible(R.id.action_group_recording,true);
	    else
		menu.setGroupVisible(R.id.action_group_recording,false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// True marks the edit-mode item as handled; other items go to the superclass.
		boolean retval = true;
		
		switch (item.getItemId())
		{
		case R.id.action_recording_open_editmode:
		    if (mListener!=null)
			mListener.onOpenRecordingScheduledListEditMode();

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
	    final View rootView = inflater.inflate(R.layout.fragment_recording_scheduled_list, container, false);

	    mNpvrController = NpvrController.getInstance(getActivity());
	    // The adapter gets the edit-mode flag at construction, so onCreate must have read it
	    // first.
	    mRecordingScheduledAdapter = new RecordingScheduledListAdapter(getActivity(), mEditMode);
	    mRecordingScheduledAdapter.setOnScheduledListAdapterInterface(new RecordingScheduledListAdapter.OnScheduledRecordingListAdapterInterface() {
			@Override
			public void onRecordingScheduledListDelete(final Recording recording) {
				// The null check lets a delete raised while no host is set pass without effect.
				if (mListener!=null)
					mListener.onRecordingScheduledListItemDelete(recording);
			}
		});

	    mNpvrController = NpvrController.getInstance(getActivity());
	    mRecordingScheduledListView = (ListView)rootView.findViewById(R.id.recordingScheduledListView);
	    mRecordingScheduledListView.setAdapter(mRecordingScheduledAdapter);


	    // Starts or reconnects the loader; onCreateLoader needs mNpvrController, which is assigned
	    // above.
	    getLoaderManager().initLoader(LOADER_RECORDINGS_SCHEDULED, null, this);

	    overrideFonts(getActivity(), rootView);
	    return rootView;
    }

	@Override
	public void onDetach() {
		// Failures while tearing down are ignored so super.onDetach still runs.
		try {
			getLoaderManager().destroyLoader(LOADER_RECORDINGS_SCHEDULED);
			if (mRecordingScheduledAdapter != null) {
				// Passing null to changeCursor drops the adapter's cursor before the adapter is
				// released.
				mRecordingScheduledAdapter.changeCursor(null);
				mRecordingScheduledAdapter = null;
			}
		} catch (Throwable t) {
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
			case LOADER_RECORDINGS_SCHEDULED:
				cursorLoader = mNpvrController.getScheduledRecordingListCursorLoader();
				break;
		}
		return cursorLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_RECORDINGS_SCHEDULED) {
			// Shows the loaded schedule by replacing the adapter's cursor.
			mRecordingScheduledAdapter.swapCursor(data);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_RECORDINGS_SCHEDULED) {
			// The loader's cursor is about to become invalid, so the adapter lets go of it.
			mRecordingScheduledAdapter.swapCursor(null);
		}
		
	}
}
