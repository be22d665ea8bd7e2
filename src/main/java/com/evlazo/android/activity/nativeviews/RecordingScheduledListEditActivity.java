/*
 * Edit-mode screen for scheduled recordings. It hosts a RecordingScheduledListFragment created
 * with the flag true and forwards its delete callback to the NpvrController. It listens for
 * scheduling results only between onResume and onPause. A failed deletion shows an alert naming
 * the status and then reloads recordings. Back and the toolbar home item both close the screen
 * with the fade used to open it from RecordingScheduledListActivity.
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
import com.evlazo.android.fragment.RecordingScheduledListFragment;
import com.evlazo.android.service.DialogService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

public class RecordingScheduledListEditActivity extends BaseNativeActivityNav
        implements RecordingScheduledListFragment.OnRecordingScheduledListFragmentListener,
        NpvrController.OnRecordingsSchedulingListener {

    /**
     * This tag string equals the one in RecordingListEditActivity. That causes no clash, because
     * each activity has its own fragment manager.
     */
    private static final String TAG_RECORDING_SCHEDULED_EDIT_FRAGMENT = "TAG_RECORDING_EDIT_MODE";
    private static final String TAG_FRAGMENT_DIALOG_ERROR = "TAG_FRAGMENT_DIALOG_ERROR";

    private static final String TAG = RecordingScheduledListEditActivity.class.getSimpleName();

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

            RecordingScheduledListFragment recordingScheduledListFragment = RecordingScheduledListFragment.newInstance(true);
            t.add(R.id.content_frame, recordingScheduledListFragment,
                    TAG_RECORDING_SCHEDULED_EDIT_FRAGMENT);
            t.commit();
        }

        // Unlike RecordingListEditActivity, no setDisplayHomeAsUpEnabled call follows. A home item
        // that does arrive is still handled in onOptionsItemSelected.
        super.onCreateNavigationAndToolbar(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration spans onResume to onPause, so delete results reach onRecordingDeleted only
        // while this screen is in front.
        mNpvrController.registerOnRecordingSchedulingListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mNpvrController.unRegisterOnRecordingsSchedulingListener();
    }

    @Override
    public void onBackPressed() {
        // Called after super so the fade applies to the finish that back triggers.
        super.onBackPressed();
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
                // Returning true marks the home item as handled; other items go to the base class.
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
        // Hands the deletion to the controller with a version built from the application's player
        // properties; the outcome arrives in onRecordingDeleted.
        mNpvrController.deleteRecording(recording, FoMediaPlayerFragment.newInstance(
                mApplicationController.getFoMediaPlayerProperties()).getFoPlayerVersion(), true);
    }

    @Override
    public void onOpenRecordingScheduledListEditMode() {
        // Do nothing we are already in edit mode
    }

    @Override
    public void onRecordingDeleted(NetworkStatus status) {
        // status must be non-null, since equals is called on it. SUCCESS needs no action.
        // Otherwise an alert shows the status's enum name, and recordings are reloaded. The reload
        // builds its version from new FoMediaPlayerProperties, unlike the delete request, which
        // uses the application's properties.
        if (!status.equals(NetworkStatus.SUCCESS)) {
            AlertDialogFragment df = DialogService.getAlertDialog(
                    getString(R.string.generic_error),
                    getString(R.string.recording_delete_error, status.name()));
            df.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);

            mNpvrController.loadRecordings(FoMediaPlayerFragment.newInstance(
                    new FoMediaPlayerProperties()).getFoPlayerVersion());
        }
    }

    @Override
    public void onRecordingScheduled(NetworkStatus status,
            RecordingScheduleState recordingsScheduledState, Channel channel, Program program) {
        // Not implemented
    }

}
