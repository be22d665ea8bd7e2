/*
 * Lists scheduled recordings in a RecordingScheduledListFragment and reloads recordings from the
 * NpvrController in each onResume. Delete requests go straight to the controller. The edit action
 * opens RecordingScheduledListEditActivity with a fade transition. Both scheduling-listener
 * callbacks only write an error-level log line and change nothing on screen.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fragment.RecordingScheduledListFragment;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

public class RecordingScheduledListActivity extends BaseNativeActivityNav
        implements RecordingScheduledListFragment.OnRecordingScheduledListFragmentListener,
        NpvrController.OnRecordingsSchedulingListener {

    private static final String TAG = RecordingListActivity.class.getSimpleName();

    private RecordingScheduledListFragment mRecordingScheduledListFragment;

    private NpvrController mNpvrController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the recording-list layout; the fragment is placed into its content_frame.
        setContentView(R.layout.activity_recording_list);

        super.onCreateNavigationAndToolbar(true);

        mNpvrController = NpvrController.getInstance(this);

        // Replaced on every onCreate, recreation included. It is built with false, where the edit
        // screen passes true.
        mRecordingScheduledListFragment = RecordingScheduledListFragment
                .newInstance(false);
        Bundle args = new Bundle();
        mRecordingScheduledListFragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, mRecordingScheduledListFragment)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading in onResume refreshes the data after returning from the edit screen. The
        // version comes from the application's player properties.
        mNpvrController.loadRecordings(FoMediaPlayerFragment.newInstance(
                mApplicationController.getFoMediaPlayerProperties())
                .getFoPlayerVersion());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_npvr_recordings_scheduled;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.drawer_recording_scheduled);
    }

    @Override
    protected boolean showFinishAppFlow() {
        return false;
    }

    @Override
    public void onRecordingScheduledListItemDelete(Recording recording) {
        // Hands the recording to the controller along with the player version built from the
        // application's player properties.
        mNpvrController.deleteRecording(recording, FoMediaPlayerFragment.newInstance(
                mApplicationController.getFoMediaPlayerProperties()).getFoPlayerVersion(), true);
    }

    @Override
    public void onOpenRecordingScheduledListEditMode() {
        Intent intent = new Intent(this, RecordingScheduledListEditActivity.class);
        startActivity(intent);
        // The fade here pairs with the fade the edit screen applies when it closes.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onRecordingDeleted(NetworkStatus status) {
        // Logs only; the status is not checked and no UI reacts.
        Log.e(TAG, "onRecordingDeleted");
    }

    @Override
    public void onRecordingScheduled(NetworkStatus status,
            RecordingScheduleState recordingsScheduledState, Channel channel, Program program) {
        Log.e(TAG, "onRecordingScheduled");
    }

}
