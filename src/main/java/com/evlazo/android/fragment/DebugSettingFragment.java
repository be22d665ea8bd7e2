/*
 * Shows a debug screen that lets the user edit connection, DRM, rendering and decoder options of a
 * Setting and send read-only device information by email. newInstance stores the Setting in the
 * arguments, onAttach takes the hosting activity as the listener, and onCreateView fills the edit
 * fields from that Setting, converts spinner positions to and from stored values, and wires two
 * buttons. The save button writes the fields back into the same Setting object and passes it to
 * the listener, but only when the portal URL is valid. The info section and the email body are
 * filled from the Setting held by SettingController and from a media player instance, not from the
 * Setting being edited.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

/**
 * A simple {@link BaseFragment} subclass. Activities that contain this fragment must implement the
 * {@link DebugSettingFragment.OnDebugSettingFragmentListener} interface to handle interaction events. Use
 * the {@link DebugSettingFragment#newInstance} factory method to create an instance of this fragment.
 */
public class DebugSettingFragment extends BaseFragment {

    private static final String TAG = DebugSettingFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the Setting and onCreateView reads it back, so
     * both sides must use this constant.
     */
    public static final String BUNDLE_KEY_SETTING = "BUNDLE_KEY_SETTING";

    /**
     * The Setting taken from the arguments; the save button changes this object in place and hands
     * it to the listener, so the listener receives the edited instance itself.
     */
    private Setting mSetting;

    /**
     * Becomes true only when the argument Setting has a non-null, non-empty MAC address; it
     * decides whether the serial, DRM and version lines show real values or "Not generated yet".
     */
    private boolean mIsDataPopulated = false;
    private Button mSettingSaveButton;

    /**
     * Edit fields filled from mSetting in onCreateView and read back into it by the save button.
     */
    private EditText mPortalUrlEditText;
    private EditText mPortalSubPageEditText;
    private EditText mDrmCasIdEt;
    private EditText mDrmCasUrlEt;
    private EditText mDrmCasPortEt;
    private EditText mRedirectServiceUrl;

    /**
     * The positions of these spinners are translated into stored values on save and back into
     * positions on load; the mappings are in onCreateView.
     */
    private Spinner mDecoderAudioSpinner;
    private Spinner mDecoderVideoSpinner;
    private Spinner mRenderingMethodSpinner;
    private Switch mShowStreamInfoSwitch;
    private Button mDebugInfoDeviceSendEmailButton;
    private Button mDebugInfoDumpDatabase;

    /**
     * Set in onAttach, which throws if the activity does not implement the interface, so it is
     * non-null whenever the save button can be clicked.
     */
    private OnDebugSettingFragmentListener mListener;

    /**
     * Read-only lines of the info section, filled once in onCreateView and not updated after a
     * save.
     */
    private TextView mPortalUrl;
    private TextView mPortalSubPage;
    private TextView mVerimatrixUrl;
    private TextView mVerimatrixPort;
    private TextView mGitHash;
    private TextView mInfoPlayer;
    private TextView mFlavour;
    private TextView mVersionName;
    private TextView mVersionCode;
    private TextView mApplicationId;
    private TextView mMac;
    private TextView mDeviceName;
    private TextView mSerial;
    private TextView mDRMId;
    private TextView mParentalControl;
    private TextView mFokusOnVersion;
    private TextView mDecoderAudio;
    private TextView mDecoderVideo;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment DebugSettingFragment.
     */
    public static DebugSettingFragment newInstance(Setting setting) {
        DebugSettingFragment fragment = new DebugSettingFragment();
        Bundle args = new Bundle();
        // Setting must be Serializable for this call; onCreateView reads it with getArguments(),
        // so a fragment created without these arguments would fail there.
        args.putSerializable(BUNDLE_KEY_SETTING, setting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked at attach time so a missing interface fails at once rather than on the first
        // save click.
        if (activity instanceof DebugSettingFragment.OnDebugSettingFragmentListener) {
            mListener = (DebugSettingFragment.OnDebugSettingFragmentListener) activity;
        } else {
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_debug_settings, container, false);

        // This is the object the save button changes and sends to the listener.
        mSetting = (Setting) getArguments().getSerializable(BUNDLE_KEY_SETTING);

        mSettingSaveButton = (Button) v.findViewById(R.id.fragment_debug_setting_save);

        mPortalUrlEditText = (EditText) v.findViewById(R.id.fragment_debug_setting_portalurl_et);
        mPortalUrlEditText.setText(mSetting.getPortalClientUrl());
        mPortalSubPageEditText = (EditText) v.findViewById(R.id.fragment_debug_setting_portalpath_et);
        mPortalSubPageEditText.setText(mSetting.getPortalClientSubPage());
        mDrmCasIdEt = (EditText) v.findViewById(R.id.fragment_debug_setting_drmname_et);
        mDrmCasIdEt.setText(mSetting.getDrmCasId());
        mDrmCasUrlEt = (EditText) v.findViewById(R.id.fragment_debug_setting_drmurl_et);
        mDrmCasUrlEt.setText(mSetting.getDrmCasUrl());
        mDrmCasPortEt = (EditText) v.findViewById(R.id.fragment_debug_setting_drmport_et);
        // The int port is turned into text by string concatenation, e.g. 8080 shows as "8080";
        // save parses it back with Integer.parseInt.
        mDrmCasPortEt.setText(mSetting.getDrmCasPort() + "");
        mRedirectServiceUrl = (EditText) v.findViewById(R.id.fragment_debug_redirect_routerUrl);
        // A null URL shows an empty field, which saves as empty.
        mRedirectServiceUrl.setText(mSetting.getRedirectRouterUrl());

        //Populate only if previously updated
        String macAddress = mSetting.getMacAddress();
        // An empty MAC address counts the same as null, so only a stored, non-empty MAC marks the
        // data as populated.
        if (macAddress != null && !"".equals(macAddress)) {
            mIsDataPopulated = true;
        }

        // The listener reads the spinners and the switch when clicked; they are assigned further
        // down in this method, which finishes before any click can happen.
        mSettingSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the portal URL is validated; if it fails, nothing is written to mSetting
                // and only the toast is shown, so the other fields cannot be saved on their own.
                if (Util.validateUrl(mPortalUrlEditText.getText().toString())) {
                    mSetting.setPortalClientUrl(mPortalUrlEditText.getText().toString());
                    mSetting.setPortalClientSubPage(mPortalSubPageEditText.getText().toString());
                    // Appending "" converts the Editable to a String, the same as toString(); the
                    // DRM fields are saved without any check.
                    mSetting.setDrmCasUrl(mDrmCasUrlEt.getText() + "");
                    mSetting.setDrmCasId(mDrmCasIdEt.getText() + "");
                    mSetting.setRedirectRouterUrl(mRedirectServiceUrl.getText().toString());

                    RenderingMethod renderingMethod = RenderingMethod.AUTOMATIC;
                    // Positions here must match the order of renderingMethodArray and the
                    // selection chain below. That array has seven entries, each with a case. Any
                    // other position keeps the AUTOMATIC default.
                    switch (mRenderingMethodSpinner.getSelectedItemPosition()) {
                        case 0: renderingMethod = RenderingMethod.AUTOMATIC; break;
                        case 1: renderingMethod = RenderingMethod.AUTOMATIC_APILEVEL21; break;
                        case 2: renderingMethod = RenderingMethod.NATIVE; break;
                        case 3: renderingMethod = RenderingMethod.HYBRID; break;
                        case 4: renderingMethod = RenderingMethod.HYBRID_FULL; break;
                        case 5: renderingMethod = RenderingMethod.HYBRID_FULL_APILEVEL21; break;
                        case 6: renderingMethod = RenderingMethod.HYBRID_FULL_TEST; break;
                    }
                    mSetting.setRenderingMethod(renderingMethod);
                    mSetting.setShowMediaPlayerStreamingInfo(mShowStreamInfoSwitch.isChecked());
                    // A port that does not parse falls back to 80: "8080" saves 8080, while "",
                    // "abc" or an int-overflowing "99999999999" all save 80. A negative number
                    // such as "-5" parses and is kept.
                    try {
                        mSetting.setDrmCasPort(Integer.parseInt(mDrmCasPortEt.getText() + ""));
                    } catch (NumberFormatException e) {
                        mSetting.setDrmCasPort(80);
                    }
                    // Decoder values: 3 = automatic, 2 = hardware, 1 = software
                    int videoDecoder = 1;
                    // Position 0 (AUTOMATIC) saves 3, 1 (HARDWARE) saves 2, 2 (SOFTWARE) saves 1;
                    // with no case matched, the initial 1 is kept.
                    switch (mDecoderVideoSpinner.getSelectedItemPosition()) {
                        case 0: videoDecoder = 3; break;
                        case 1: videoDecoder = 2; break;
                        case 2: videoDecoder = 1; break;
                    }
                    mSetting.setFoMediaPlayerVideoDecoder(videoDecoder);
                    int audioDecoder = 1;
                    // Same position-to-value mapping as the video decoder, applied to the audio
                    // spinner.
                    switch (mDecoderAudioSpinner.getSelectedItemPosition()) {
                        case 0: audioDecoder = 3; break;
                        case 1: audioDecoder = 2; break;
                        case 2: audioDecoder = 1; break;
                    }
                    mSetting.setFoMediaPlayerAudioDecoder(audioDecoder);
                    // Both flags are set on every valid save, even when no field changed.
                    mSetting.setPortalClientUrlModified(true);
                    mSetting.setSettingsModified(true);
                    // Hands the edited mSetting to the hosting activity; this fragment does not
                    // persist the setting.
                    mListener.onUpdateDebugSetting(mSetting);
                } else {
                    // Shown only when the portal URL fails validation; the entered values stay in
                    // the fields.
                    ToastService toastService = new ToastService();
                    toastService.showToast(getActivity(), getString(R.string.debugsetting_toast_error_invalidclientportal), Toast.LENGTH_SHORT);
                }
            }
        });

        mRenderingMethodSpinner = (Spinner) v.findViewById(R.id.fragment_debug_setting_renderingmethod);
        // Label order defines the positions used by the save switch and the selection chain below;
        // inserting or reordering a label shifts every later mapping.
        String[] renderingMethodArray = {"2G AUTOMATIC","2G AUTOMATIC_BELOW_APILEVEL21_USE_NATIVE","2G NATIVE", "2G HYBRID", "3G HYBRID", "3G HYBRID_BELOW_APILEVEL21_USE_NATIVE", "3G HYBRID_NATIVE_LOGIN"};

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, renderingMethodArray);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRenderingMethodSpinner.setAdapter(spinnerArrayAdapter);
        // Maps the stored rendering method to its label position, e.g. HYBRID_FULL selects
        // position 4; AUTOMATIC, and any value not listed including null, selects 0.
        if(mSetting.getRenderingMethod() == RenderingMethod.HYBRID){
            mRenderingMethodSpinner.setSelection(3);
        } else if(mSetting.getRenderingMethod() == RenderingMethod.NATIVE){
            mRenderingMethodSpinner.setSelection(2);
        } else if(mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL){
            mRenderingMethodSpinner.setSelection(4);
        } else if(mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_APILEVEL21){
            mRenderingMethodSpinner.setSelection(5);
        } else if(mSetting.getRenderingMethod() == RenderingMethod.AUTOMATIC_APILEVEL21){
            mRenderingMethodSpinner.setSelection(1);
        } else if(mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_TEST){
            mRenderingMethodSpinner.setSelection(6);
        } else {
            mRenderingMethodSpinner.setSelection(0);
        }

        mDecoderVideoSpinner = (Spinner) v.findViewById(R.id.fragment_debug_setting_videoDecoder);
        String[] videoDecoderArray = {"AUTOMATIC","HARDWARE","SOFTWARE"};

        ArrayAdapter<String> videoDecoderSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, videoDecoderArray);

        videoDecoderSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDecoderVideoSpinner.setAdapter(videoDecoderSpinnerArrayAdapter);
        // Reverse of the save mapping: 3 selects AUTOMATIC, 2 selects HARDWARE, and any other
        // value selects SOFTWARE, so a stored 0 or 5 is saved back as 1 after a save.
        if(mSetting.getFoMediaPlayerVideoDecoder() == 3){
            mDecoderVideoSpinner.setSelection(0);
        } else if (mSetting.getFoMediaPlayerVideoDecoder() == 2){
            mDecoderVideoSpinner.setSelection(1);
        } else {
            mDecoderVideoSpinner.setSelection(2);
        }

        mDecoderAudioSpinner = (Spinner) v.findViewById(R.id.fragment_debug_setting_audioDecoder);
        String[] audioDecoderArray = {"AUTOMATIC","HARDWARE","SOFTWARE"};

        ArrayAdapter<String> audioDecoderSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, audioDecoderArray);

        audioDecoderSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDecoderAudioSpinner.setAdapter(audioDecoderSpinnerArrayAdapter);
        // Same value-to-position mapping as for the video decoder, using the stored audio decoder
        // value.
        if(mSetting.getFoMediaPlayerAudioDecoder() == 3){
            mDecoderAudioSpinner.setSelection(0);
        } else if (mSetting.getFoMediaPlayerAudioDecoder() == 2){
            mDecoderAudioSpinner.setSelection(1);
        } else {
            mDecoderAudioSpinner.setSelection(2);
        }

        mShowStreamInfoSwitch = (Switch) v.findViewById(R.id.fragment_debug_setting_showstreaminfo_switch);
        // Reflects the stored flag; save copies the switch state back unchanged.
        mShowStreamInfoSwitch.setChecked(mSetting.isShowMediaPlayerStreamingInfo());

        // This player instance is created only to query version strings and the DRM identifier for
        // the info section and the email.
        final FoMediaPlayer mediaPlayer = FoMediaPlayerFragment.newInstance(new FoMediaPlayerProperties());

        mPortalUrl = (TextView) v.findViewById(R.id.debugInfoPortalUrl);
        mPortalSubPage = (TextView) v.findViewById(R.id.debugInfoPortalSubPage);
        mVerimatrixUrl = (TextView) v.findViewById(R.id.debugInfoVerimatrixUrl);
        mVerimatrixPort = (TextView) v.findViewById(R.id.debugInfoVerimatrixPort);
        mGitHash = (TextView) v.findViewById(R.id.debugInfoGitHash);
        mInfoPlayer = (TextView) v.findViewById(R.id.debugInfoPlayer);
        mFlavour = (TextView) v.findViewById(R.id.debugInfoGradleFlavour);
        mVersionName = (TextView) v.findViewById(R.id.debugInfoVersionName);
        mVersionCode = (TextView) v.findViewById(R.id.debugInfoVersionCode);
        mApplicationId = (TextView) v.findViewById(R.id.debugInfoApplicationId);
        mMac = (TextView) v.findViewById(R.id.debugInfoMac);
        mDeviceName = (TextView) v.findViewById(R.id.debugInfoDevice);
        mSerial = (TextView) v.findViewById(R.id.debugInfoSerial);
        mDRMId = (TextView) v.findViewById(R.id.debugInfoDrmId);
        mParentalControl = (TextView) v.findViewById(R.id.debugInfoParentalControl);
        mFokusOnVersion = (TextView) v.findViewById(R.id.debugInfoFokusOnVersion);
        mDecoderAudio = (TextView) v.findViewById(R.id.debugInfoAudioDecoder);
        mDecoderVideo = (TextView) v.findViewById(R.id.debugInfoVideoDecoder);
        mDebugInfoDeviceSendEmailButton = (Button) v.findViewById(R.id.debugInfoDeviceSendEmailButton);
        // The info section reads this Setting from SettingController, not mSetting, so edits typed
        // into the fields above do not appear here.
        SettingController settingController = SettingController.getInstance(getActivity());
        final Setting setting = settingController.getSetting();

        mPortalUrl.setText("Portal url: " + setting.getPortalClientUrl());
        mPortalSubPage.setText("Subpage path: " + setting.getPortalClientSubPage());
        mVerimatrixUrl.setText("VMX url: " + setting.getDrmCasUrl());
        mVerimatrixPort.setText("VMX port: " + setting.getDrmCasPort());
        // These lines are fixed text in the code; the email body repeats the same values, so both
        // places must be kept in step.
        mGitHash.setText("GIT hash: ae97b1e422e35163d45462f6e6405c6269483afc");
        mApplicationId.setText("App id: com.example.tvapp");
        mFlavour.setText("Flavour: flavourCustomer");
        mVersionCode.setText("Versioncode: 1290");
        mVersionName.setText("Versionname: 3.5.2");
        mInfoPlayer.setText("Info player: " + mediaPlayer.getPlayerVersion());
        mMac.setText("Mac: " + setting.getMacAddress());
        mDeviceName.setText("Device name: " + mediaPlayer.getFoPlayerVersion());
        // Decoders are printed as the raw stored numbers (3, 2 or 1), not as the spinner labels.
        mDecoderVideo.setText("Video decoder: " + setting.getFoMediaPlayerVideoDecoder());
        mDecoderAudio.setText("Audio decoder: " + setting.getFoMediaPlayerAudioDecoder());

        if (mIsDataPopulated) {
            // When populated, the serial source depends on the stored version: at 31500 or above
            // it comes from Util.getSerial, e.g. 31499 uses the player's DRM identifier instead.
            if (setting.getFokusOnVersion() >= 31500) {
                mSerial.setText("Serial: " + Util.getSerial(getActivity()));
            } else {
                mSerial.setText("Serial: " + mediaPlayer.getDrmUniqueIdentifier(getActivity()));
            }
        } else {
            mSerial.setText("Serial: " + "Not generated yet");
        }

        if (mIsDataPopulated) {
            // The DRM line always uses the player's identifier once populated, so with versions
            // below 31500 it matches the serial line.
            mDRMId.setText("DRM: " + mediaPlayer.getDrmUniqueIdentifier(getActivity()));
        } else {
            mDRMId.setText("DRM: " + "Not generated yet");
        }
        // Printed as "true" or "false" from the boolean.
        mParentalControl.setText("Parental control: " + setting.isParentalLocksEnabled());

        if (mIsDataPopulated) {
            // Shows the raw numeric version only when populated.
            mFokusOnVersion.setText("FokusOn version: " + setting.getFokusOnVersion());
        } else {
            mFokusOnVersion.setText("FokusOn version: " + "Not generated yet");
        }

        // Builds the email when clicked, so the body reflects the controller's setting at that
        // moment rather than at screen creation.
        mDebugInfoDeviceSendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serialValue = "Serial: ";
                String drmidValue = "DRM: ";
                // Unlike the on-screen serial line, this one does not check mIsDataPopulated; it
                // always takes a value from Util.getSerial or the DRM identifier using the same
                // 31500 threshold.
                if (setting.getFokusOnVersion() >= 31500) {
                    serialValue += Util.getSerial(getActivity());
                } else {
                    serialValue += mediaPlayer.getDrmUniqueIdentifier(getActivity());
                }
                if (mIsDataPopulated) {
                    drmidValue += mediaPlayer.getDrmUniqueIdentifier(getActivity());
                } else {
                    drmidValue += "Not generated yet";
                }

                // ACTION_SEND with a recipient, subject and plain-text body; the chooser lets the
                // user pick which app sends it.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"apps@vendor.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android debug info");

                // The body is one line per value in a fixed order, mirroring the info section but
                // with the serial and DRM lines built above.
                emailIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "Portalurl: " + setting.getPortalClientUrl() + "\n" +
                                "Subpage path: " + setting.getPortalClientSubPage() + "\n" +
                                "VMX: " + setting.getDrmCasUrl() + "\n" +
                                "VMX Port: " + setting.getDrmCasPort() + "\n" +
                                "Git hash: ae97b1e422e35163d45462f6e6405c6269483afc" + "\n" +
                                "App id: com.example.tvapp" + "\n" +
                                "Flavour: flavourCustomer" + "\n" +
                                "Version code: 1290" + "\n" +
                                "VersionName: 3.5.2" + "\n" +
                                "InfoPlayer: " + mediaPlayer.getPlayerVersion() + "\n" +
                                "Mac: " + setting.getMacAddress() + "\n" +
                                "DeviceName: " + mediaPlayer.getFoPlayerVersion() + "\n" +
                                serialValue + "\n" +
                                drmidValue + "\n" +
                                "Parental control: " + setting.isParentalLocksEnabled() + "\n" +
                                "FokusOn version: " + setting.getFokusOnVersion() + "\n");
                // The chooser title is empty.
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        // Applied last, to the whole inflated tree, so it reaches every view set up above.
        overrideFonts(getActivity(), v);
        return v;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnDebugSettingFragmentListener {
        /**
         * Called with the same Setting instance this fragment edited, after the portal URL passes
         * validation and all fields have been copied into it.
         */
        void onUpdateDebugSetting(Setting setting);
    }

}
