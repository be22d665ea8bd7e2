/*
 * Shows one EPG program in a ProgramFragment and carries out the fragment's requests: playing the
 * program's channel, scheduling a recording, and deleting a scheduled one. The Program and Channel
 * come in as serializable intent extras and are handed to the fragment. Recording requests go to
 * the NpvrController, which answers through the scheduling and state-change listeners registered
 * in onResume and removed in onPause. While a request is pending, the fragment's recording
 * controls are disabled and the progress indicator is shown until the matching callback arrives.
 * Parental-lock changes reported by the EpgController can close the screen.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.dialogfragment.PasswordDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fragment.ProgramFragment;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

public class ProgramActivity extends BaseNativeActivityNav implements ProgramFragment.OnProgramFragmentListener,
        NpvrController.OnRecordingsSchedulingListener, NpvrController.OnRecordingStateChangedForProgramListener,
        EpgController.OnEpgParentalLockChangeListener {

    /**
     * Intent extra keys read in onCreate. Values present under them are cast to Program and
     * Channel, so callers must store those types.
     */
    public static final String BUNDLE_KEY_PROGRAM = "BUNDLE_KEY_PROGRAM";
    public static final String BUNDLE_KEY_CHANNEL = "BUNDLE_KEY_CHANNEL";

    private static final String TAG_FRAGMENT_DIALOG_PASSWORD = "TAG_FRAGMENT_DIALOG_PASSWORD";

    private static final String TAG = ProgramActivity.class.getSimpleName();

    /**
     * Both are taken from the launching intent. mProgram keys the recording-state listener and the
     * lock re-check in onEpgParentalLockChanged; mChannel keys the parental-lock listener.
     */
    private Channel mChannel;
    private Program mProgram;
    /**
     * Holds either the newly added fragment or the restored one. It is null if findFragmentById
     * finds nothing in content_frame, which most callbacks check before use.
     */
    private ProgramFragment mProgramFragment;
    private NpvrController mNpvrController;
    private EpgController mEpgController;
    private SettingController mSettingController;
    private ToastService mToastService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program);

        Intent intent = getIntent();
        // The controllers are obtained through getInstance with this activity. Listener
        // registration and removal below go through these same references.
        mNpvrController = NpvrController.getInstance(this);
        mEpgController = EpgController.getInstance(this);
        mSettingController = SettingController.getInstance(this);
        // The extras are read on every creation, recreation included, so the fields are filled
        // even when the fragment is restored rather than built.
        mProgram = (Program) intent.getSerializableExtra(BUNDLE_KEY_PROGRAM);
        mChannel = (Channel) intent.getSerializableExtra(BUNDLE_KEY_CHANNEL);

        mToastService = new ToastService();

        // A recreated activity uses the fragment the framework restored
        if (savedInstanceState == null) {
            mProgramFragment = ProgramFragment.newInstance(mChannel, mProgram);

            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.add(R.id.content_frame, mProgramFragment);
            t.commit();
        } else {
            mProgramFragment = (ProgramFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        }

        super.onCreateNavigationAndToolbar(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration spans onResume to onPause, pairing with the unregister calls there. The
        // recording-state listener is tied to mProgram and the lock listener to mChannel.
        mNpvrController.registerOnRecordingSchedulingListener(this);
        mNpvrController.registerOnRecordingStateChangedForProgramListener(mProgram,
                this);
        mEpgController.registerOnEpgParentalLockChangeListener(mChannel, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mNpvrController.unRegisterOnRecordingsSchedulingListener();
        mNpvrController.unRegisterRecordingStateChangedForProgramListener();
        mEpgController.unRegisterOnEpgParentalLockChangeListener(this);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_tvguide;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.drawer_tvguide);
    }

    /**
     * Plays the controller's own Channel, looked up by the id of the one passed in. If that
     * channel is parental-locked and locks are enabled in settings, a password dialog comes first.
     * Only a true result marks the channel as validated for the EPG session and then plays it. A
     * false result leaves the screen unchanged.
     */
    @Override
    public void onProgramFragmentPlayStream(Channel channel) {
        // Declared final so the dialog callback below can capture it.
        final Channel tempChannel = mEpgController.getChannel(channel.getId());

        if (mEpgController.isParentalLocked(channel)
                && mSettingController.getSetting().isParentalLocksEnabled()) {
            PasswordDialogFragment dialog =
                    PasswordDialogFragment.newInstance(
                            getString(R.string.parentallock_password_title),
                            getString(R.string.parentallock_password_text));
            dialog.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
            dialog.registerListener(this, new PasswordDialogFragment.OnPasswordDialogFragmentListener() {

                @Override
                public void onPasswordValidation(boolean result) {
                    if (result) {
                        // save validation for epg
                        mEpgController.validateParentalLockSession(tempChannel);

                        // play
                        playChannel(tempChannel);
                    }
                }
            });
        } else {
            playChannel(tempChannel);
        }
    }

    /**
     * Disables the recording controls and shows progress before the request. onRecordingScheduled
     * undoes both when the result arrives.
     */
    @Override
    public void onProgramFragmentScheduleRecording(Channel channel, Program program) {
        setProgressBarIndeterminateVisibility(true);

        if (mProgramFragment != null) {
            mProgramFragment.disableRecordingControls();
        }

        // A new media-player fragment is built only to read its player version for the controller
        // call.
        mNpvrController.scheduleRecording(
                new FoMediaPlayerFragment().getFoPlayerVersion(), program, channel);
    }

    @Override
    public void onProgramFragmentDeleteScheduledRecording(Program program) {
        setProgressBarIndeterminateVisibility(true);

        if (mProgramFragment != null) {
            mProgramFragment.disableRecordingControls();
        }

        // The Recording to delete is looked up from the program through the controller's data.
        Recording recording = mNpvrController.getRecording(program);
        mNpvrController.deleteRecording(recording,
                new FoMediaPlayerFragment().getFoPlayerVersion(), false);
    }

    /**
     * Re-enables the controls and hides progress whatever the status. SUCCESS switches the
     * fragment to the schedule controls, NETWORK_ERROR shows the I/O toast, and any other status
     * shows the generic delete toast.
     */
    @Override
    public void onRecordingDeleted(NetworkStatus status) {
        if (mProgramFragment != null) {
            mProgramFragment.enableRecordingControls();
        }

        setProgressBarIndeterminateVisibility(false);
        Log.d(TAG, "onRecordingDeleted: " + status);

        if (status == NetworkStatus.SUCCESS) {
            if (mProgramFragment != null) {
                mProgramFragment.showScheduleRecordingControls();
            }
        } else if (status == NetworkStatus.NETWORK_ERROR) {
            mToastService.showToast(
                    this,
                    getString(R.string.fragment_schedule_delete_toast_error_io),
                    Toast.LENGTH_SHORT);
        } else {
            mToastService.showToast(this,
                    getString(R.string.fragment_schedule_delete_toast_error_generic),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Does the same cleanup as onRecordingDeleted. SUCCESS switches the fragment to the delete
     * controls, and NETWORK_ERROR shows the I/O toast. Any other status lets the schedule state
     * pick the message. For example, a failed status with PROGRAM_NOT_RECORDABLE shows the
     * program-not-recordable toast, a SUCCESS state shows nothing, and the remaining states show
     * the generic error.
     */
    @Override
    public void onRecordingScheduled(NetworkStatus status,
            RecordingScheduleState recordingScheduleState, Channel channel, Program program) {
        setProgressBarIndeterminateVisibility(false);

        if (mProgramFragment != null) {
            mProgramFragment.enableRecordingControls();
        }

        Log.e(TAG, "onRecording scheduled: " + status + ", recordingScheduleState: "
                + recordingScheduleState);

        if (status == NetworkStatus.SUCCESS) {
            if (mProgramFragment != null) {
                mProgramFragment.showDeleteScheduledRecordingControls();
            }
        } else if (status == NetworkStatus.NETWORK_ERROR) {
            mToastService.showToast(this,
                    getString(R.string.fragment_schedule_toast_error_io),
                    Toast.LENGTH_SHORT);
        } else {
            // The state must be non-null here, because switching on a null enum throws
            // NullPointerException.
            switch (recordingScheduleState) {
                case CHANNEL_NOT_RECORDABLE:
                    mToastService.showToast(this,
                            getString(R.string.fragment_schedule_toast_channel_not_recordable),
                            Toast.LENGTH_SHORT);
                    break;
                case CHANNEL_NOT_FOUND:
                case PROGRAM_NOT_ON_CHANNEL:
                case UNKNOWN:
                    mToastService.showToast(this,
                            getString(R.string.fragment_schedule_toast_error_generic),
                            Toast.LENGTH_SHORT);
                    break;
                case PROGRAM_NOT_RECORDABLE:
                    mToastService.showToast(this,
                            getString(R.string.fragment_schedule_toast_program_not_recordable),
                            Toast.LENGTH_SHORT);
                    break;
                case SUCCESS:
                    // All good
                    break;
                case PROGRAM_NOT_FOUND:
                default:
                    mToastService.showToast(this,
                            getString(R.string.fragment_schedule_toast_error_generic),
                            Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * Keeps the fragment's buttons in step with the state the controller reports for mProgram.
     * true shows the delete controls and false shows the schedule controls.
     */
    @Override
    public void onRecordingChangedState(boolean isScheduled) {
        if (isScheduled) {
            mProgramFragment.showDeleteScheduledRecordingControls();
        } else {
            mProgramFragment.showScheduleRecordingControls();
        }
    }

    /**
     * Closes the screen when the changed channel is UI-locked while locks are enabled. It also
     * closes when the latest copy of this program, re-read by id from the EpgController, is
     * UI-locked. If that lookup returns null, the program check keeps the screen open.
     */
    @Override
    public void onEpgParentalLockChanged(Channel channel) {
        Log.d(TAG, "onEpgParentLockChanged: " + channel);
        Setting setting = mSettingController.getSetting();

        if (channel.isUiParentalLocked() && setting.isParentalLocksEnabled()) {
            finish();
        }

        if (mProgram != null) {
            Program updateProgram = mEpgController.getProgram(mProgram.getId());
            if (updateProgram != null && updateProgram.isUiParentalLocked()
                    && setting.isParentalLocksEnabled()) {
                finish();
            }
        } else {
            // With no program from the intent, any lock change finishes the activity.
            finish();
        }

    }
}
