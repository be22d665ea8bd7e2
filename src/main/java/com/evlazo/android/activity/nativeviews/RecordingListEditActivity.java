/*
 * Edit-mode screen for recordings. It hosts a RecordingListFragment created with the flag true and
 * handles only the fragment's delete callback, which it forwards to the NpvrController. Between
 * onResume and onPause it listens for scheduling results. A failed deletion shows an error dialog
 * naming the status and then reloads the recordings. Leaving through back or the toolbar up button
 * uses the same fade transition RecordingListActivity uses to open this screen.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.evlazo.android.R;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fragment.RecordingListFragment;
import com.evlazo.android.service.DialogService;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

public class RecordingListEditActivity extends BaseNativeActivityNav implements
        RecordingListFragment.OnRecordingListFragmentListener, NpvrController.OnRecordingsSchedulingListener {

    /**
     * Fragment tag; RecordingScheduledListEditActivity uses the same string, which is harmless
     * because each activity has its own fragment manager.
     */
    private static final String TAG_RECORDING_EDIT_FRAGMENT = "TAG_RECORDING_EDIT_MODE";
    private static final String TAG_FRAGMENT_DIALOG_ERROR = "TAG_FRAGMENT_DIALOG_ERROR";

    private static final String TAG = RecordingScheduledListEditActivity.class
            .getSimpleName();

    private NpvrController mNpvrController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recording_scheduled_edit_list);

        mNpvrController = NpvrController.getInstance(this);

        // Get a list fragment; a recreated activity keeps the one the framework restored
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction t = fm.beginTransaction();

            RecordingListFragment recordingListFragment = RecordingListFragment.newInstance(true);
            t.add(R.id.content_frame, recordingListFragment,
                    TAG_RECORDING_EDIT_FRAGMENT);
            t.commit();
        }

        super.onCreateNavigationAndToolbar(false);
        // Shows the up arrow, whose click onOptionsItemSelected handles by finishing with a fade.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration spans onResume to onPause, so delete results reach onRecordingDeleted while
        // this screen is in front.
        mNpvrController.registerOnRecordingSchedulingListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mNpvrController.unRegisterOnRecordingsSchedulingListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the fade applies to the finish that back triggers.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /*
     * Handle Actionbar item Clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;

        switch (item.getItemId()) {
            // Back
            case android.R.id.home:
                // finish comes before overridePendingTransition so the closing uses fades.
                // Returning true marks the item as handled.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_npvr_recordings;
    }

    @Override
    protected boolean showFinishAppFlow() {
        return false;
    }

    /**
     * Selection, play and open-edit requests do nothing on this edit screen.
     */
    @Override
    public void onRecordingListItemSelected(Recording recording, Channel channel) {
    }

    @Override
    public void onRecordingListPlay(Recording recording, Channel channel) {
    }

    @Override
    public void onRecordingListOpenEditMode() {
    }

    @Override
    public void onRecordingListDelete(Recording recording) {
        // Hands the deletion to the controller; its outcome arrives in onRecordingDeleted.
        mNpvrController.deleteRecording(recording, FoMediaPlayerFragment.newInstance(
                mApplicationController.getFoMediaPlayerProperties()).getFoPlayerVersion(), true);
    }

    @Override
    public void onRecordingDeleted(NetworkStatus status) {
        // status must be non-null, since equals is called on it. SUCCESS needs no action. Any
        // other status, such as NETWORK_ERROR, shows an alert with the enum's name in the message
        // and then reloads the recordings from the controller.
        if (!status.equals(NetworkStatus.SUCCESS)) {
            AlertDialogFragment df = DialogService.getAlertDialog(
                    getString(R.string.generic_error),
                    getString(R.string.recording_delete_error, status.name()));
            df.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);

            mNpvrController.loadRecordings(FoMediaPlayerFragment.newInstance(
                    mApplicationController.getFoMediaPlayerProperties()).getFoPlayerVersion());
        }
    }

    @Override
    public void onRecordingScheduled(NetworkStatus status,
            RecordingScheduleState recordingsScheduledState, Channel channel, Program program) {
        // Not implemented
    }
}
