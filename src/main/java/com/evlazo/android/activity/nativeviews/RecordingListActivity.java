/*
 * Shows the recordings in a RecordingListFragment and acts on its callbacks. Selecting or playing
 * an item opens PlayerRecordingActivity with that Recording. The edit action opens
 * RecordingListEditActivity with a fade, and delete requests go to the NpvrController. Recordings
 * are reloaded from the controller in every onResume, including on return from the edit or player
 * screens.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.StatisticsController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fragment.RecordingListFragment;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

public class RecordingListActivity extends BaseNativeActivityNav implements
        RecordingListFragment.OnRecordingListFragmentListener {

    private static final String TAG = RecordingListActivity.class.getSimpleName();

    private RecordingListFragment mRecordingListFragment;

    private NpvrController mNpvrController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recording_list);

        super.onCreateNavigationAndToolbar(true);

        mNpvrController = NpvrController.getInstance(this);
        // Assigns the base class's statistics controller, built with a fresh media-player fragment
        // and the string "ANDROID".
        mStatisticsController =
                StatisticsController.getInstance(this, new FoMediaPlayerFragment(),
                        "ANDROID");

        // The fragment is replaced on every onCreate, recreation included. It is built with false,
        // where the edit screen passes true.
        mRecordingListFragment = RecordingListFragment.newInstance(false);
        Bundle args = new Bundle();
        mRecordingListFragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, mRecordingListFragment).commit();
        // Shows the up arrow. Its click handling is left to the base class, since this class does
        // not override onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.syncNavigationAndToolbar();

        // The version passed to loadRecordings comes from a media-player fragment built with the
        // application's player properties.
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
        return R.id.navigation_npvr_recordings;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.drawer_recordings);
    }

    @Override
    protected boolean showFinishAppFlow() {
        return false;
    }

    @Override
    public void onRecordingListItemSelected(Recording recording, Channel channel) {
        Intent intent = new Intent(this, PlayerRecordingActivity.class);
        // The key is PlayerRecordingActivity.BUNDLE_KEY_RECORDING, which that activity reads.
        intent.putExtra(PlayerRecordingActivity.BUNDLE_KEY_RECORDING, recording);
        startActivity(intent);
    }

    @Override
    public void onRecordingListPlay(Recording recording, Channel channel) {
        // Opens the player for the recording the same way onRecordingListItemSelected does.
        Intent intent = new Intent(this, PlayerRecordingActivity.class);
        intent.putExtra(PlayerRecordingActivity.BUNDLE_KEY_RECORDING, recording);
        startActivity(intent);
    }

    @Override
    public void onRecordingListOpenEditMode() {
        Intent intent = new Intent(this, RecordingListEditActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onRecordingListDelete(Recording recording) {
        // Deletion results are not handled here, since this class does not implement the
        // scheduling listener.
        mNpvrController.deleteRecording(recording, FoMediaPlayerFragment.newInstance(
                mApplicationController.getFoMediaPlayerProperties()).getFoPlayerVersion(), true);
    }

}
