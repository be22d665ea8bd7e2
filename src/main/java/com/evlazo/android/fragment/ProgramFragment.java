/*
 * Shows the details of one program on one channel: the channel logo header, title, description,
 * time and genre, and controls for scheduling or deleting a network recording. The program and
 * channel come from the arguments, and the program is swapped for the EPG controller's copy with
 * the same id when one exists. Recording controls appear only when the user has the network
 * recording product, the channel is timeshiftable and the program is recordable. Clicks on the
 * header and the buttons go to the host activity, which onAttach requires to implement
 * OnProgramFragmentListener. The host can then switch the controls through the public show, enable
 * and disable methods.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.service.Utils;
import com.evlazo.android.view.HeaderNetworkView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ProgramFragment extends BaseFragment {

    private static final String TAG = ProgramFragment.class.getSimpleName();
    private static final String BUNDLE_KEY_PROGRAM = "bundle_key_program";
    private static final String BUNDLE_KEY_CHANNEL = "bundle_key_channel";
    private HeaderNetworkView mHeaderNetworkView;
    private TextView mProgramTitle;
    private TextView mProgramDescription;
    private TextView mProgramTime;
    private TextView mProgramGenre;
    private ImageView mRecordingIndicator;
    private Button mRecordingScheduleButton;
    private Button mRecordingDeleteScheduleButton;
    private RelativeLayout mControlButtonContainer;
    private SimpleDateFormat mSimpleDateFormatProgram;
    private EpgController mEpgController;
    private NpvrController mNpvrController;
    private UserController mUserController;
    private Program mProgram;
    private Channel mChannel;
    /**
     * Existing recording for this program, looked up only when the recording controls are offered.
     */
    private Recording mRecording;
    private OnProgramFragmentListener mListener;

    /**
     * Both objects are stored as Serializable entries, and onCreateView throws if either key is
     * missing.
     */
    public static ProgramFragment newInstance(Channel channel, Program program) {
        ProgramFragment programFragment = new ProgramFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_PROGRAM, program);
        args.putSerializable(BUNDLE_KEY_CHANNEL, channel);

        programFragment.setArguments(args);

        return programFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_program, container, false);

        Bundle bundle = getArguments();

        mEpgController = EpgController.getInstance(getActivity());
        mNpvrController = NpvrController.getInstance(getActivity());
        mUserController = UserController.getInstance(getActivity());

        // A missing key throws IllegalArgumentException, while a key holding null skips the setup
        // below and returns the inflated layout unfilled.
        if (bundle.containsKey(BUNDLE_KEY_PROGRAM)) {
            mProgram = (Program) bundle.getSerializable(BUNDLE_KEY_PROGRAM);
        } else {
            throw new IllegalArgumentException("No program defined");
        }

        if (bundle.containsKey(BUNDLE_KEY_CHANNEL)) {
            mChannel = (Channel) bundle.getSerializable(BUNDLE_KEY_CHANNEL);
        } else {
            throw new IllegalArgumentException("No channel defined");
        }

        if (mProgram != null && mChannel != null) {
            // Prefers the controller's copy of the program by id and keeps the argument copy if
            // the controller returns null.
            Program program = mEpgController.getProgram(mProgram.getId());

            if (program != null) {
                mProgram = program;
            }

            // Hour and minute in UTC, so the Date from Utils.getDateWithTimezoneOffset is printed
            // without a second zone shift.
            mSimpleDateFormatProgram = new SimpleDateFormat("HH:mm", Locale.getDefault());
            mSimpleDateFormatProgram.setTimeZone(TimeZone.getTimeZone("UTC"));

            ImageLoader imageLoader = VolleyQueueSingleton.getInstance(getActivity()).getImageLoader();

            mHeaderNetworkView = (HeaderNetworkView) rootView.findViewById(R.id.programListHeaderInclude).findViewById(R.id.itemListHeader);
            mHeaderNetworkView.setDefaultImageResId(R.drawable.shape_background_placeholder);
            mHeaderNetworkView.setErrorImageResId(R.drawable.shape_background_placeholder);
            mHeaderNetworkView.setImageUrl(mChannel.getIconImageUrl(), imageLoader);
            // Tapping the channel header asks the host to play that channel's stream.
            mHeaderNetworkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.onProgramFragmentPlayStream(mChannel);
                    }
                }
            });

            mRecordingIndicator = (ImageView) rootView.findViewById(R.id.programScheduled);

            mControlButtonContainer = (RelativeLayout) rootView.findViewById(R.id.fragmentProgramControlsContainer);

            mRecordingScheduleButton = (Button) rootView.findViewById(R.id.programScheduleNewRecording);
            mRecordingScheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onProgramFragmentScheduleRecording(mChannel, mProgram);
                    }
                }
            });

            mRecordingDeleteScheduleButton = (Button) rootView.findViewById(R.id.programDeleteScheduledRecording);
            mRecordingDeleteScheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onProgramFragmentDeleteScheduledRecording(mProgram);
                    }
                }
            });

            mProgramTitle = (TextView) rootView.findViewById(R.id.programTitle);
            mProgramDescription = (TextView) rootView.findViewById(R.id.programDescription);
            mProgramTime = (TextView) rootView.findViewById(R.id.programTime);
            mProgramGenre = (TextView) rootView.findViewById(R.id.programGenre);

            mProgramTitle.setText(mProgram.getTitle());
            mProgramDescription.setText(mProgram.getLongText());
            // Start and end are each shifted by Utils.getDateWithTimezoneOffset, formatted as
            // HH:mm and inserted into the fragment_time string.
            mProgramTime.setText(getString(R.string.fragment_time, mSimpleDateFormatProgram.format(Utils.getDateWithTimezoneOffset(mProgram.getStartTime())), mSimpleDateFormatProgram.format(Utils.getDateWithTimezoneOffset(mProgram.getEndTime()))));

            mProgramGenre.setText(Utils.translateGenres(mProgram.getGenre(), getActivity()));

            // All three conditions must hold; for example, on a channel that is not timeshiftable
            // the whole control container is hidden.
            if (mUserController.isProductAvailable(ProductType.NETWORK_RECORDING) && mChannel.isTimeshiftable() && mProgram.isRecordable()) {
                mRecording = mNpvrController.getRecording(mProgram);

                mControlButtonContainer.setVisibility(View.VISIBLE);
                // The schedule button is made visible here, and
                // showDeleteScheduledRecordingControls hides it again when a recording already
                // exists.
                mRecordingScheduleButton.setVisibility(View.VISIBLE);

                if (mRecording != null) {
                    showDeleteScheduledRecordingControls();
                } else {
                    showScheduleRecordingControls();
                }
            } else {
                mControlButtonContainer.setVisibility(View.GONE);
            }

            overrideFonts(getActivity(), rootView);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnProgramFragmentListener)) {
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
        mListener = (OnProgramFragmentListener) activity;
    }

    /**
     * The null check on the delete button works as a test that the views were built, since all the
     * controls are assigned together in onCreateView; before that, or when the view setup was
     * skipped, these methods do nothing. The recording indicator is visible exactly when the
     * delete button is.
     */
    public void showDeleteScheduledRecordingControls() {
        if (mRecordingDeleteScheduleButton != null) {
            mRecordingDeleteScheduleButton.setVisibility(View.VISIBLE);
            mRecordingScheduleButton.setVisibility(View.GONE);
            mRecordingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void showScheduleRecordingControls() {
        if (mRecordingDeleteScheduleButton != null) {
            mRecordingDeleteScheduleButton.setVisibility(View.GONE);
            mRecordingScheduleButton.setVisibility(View.VISIBLE);
            mRecordingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the enabled state and leaves visibility alone; enableRecordingControls reverses
     * it.
     */
    public void disableRecordingControls() {
        if (mRecordingDeleteScheduleButton != null) {
            mRecordingDeleteScheduleButton.setEnabled(false);
            mRecordingScheduleButton.setEnabled(false);
        }
    }

    public void enableRecordingControls() {
        if (mRecordingDeleteScheduleButton != null) {
            mRecordingDeleteScheduleButton.setEnabled(true);
            mRecordingScheduleButton.setEnabled(true);
        }
    }

    /**
     * Callbacks the host activity implements to schedule a recording, delete a scheduled one or
     * start playing the channel.
     */
    public interface OnProgramFragmentListener {

        void onProgramFragmentScheduleRecording(Channel channel, Program program);

        void onProgramFragmentDeleteScheduledRecording(Program program);

        void onProgramFragmentPlayStream(Channel channel);
    }

}
