/*
 * Shows and edits the general user preferences: automatic login, fair warning, help on startup,
 * power message and streaming profile. Each preference is an included row that holds a switch or a
 * spinner. The User and Setting objects travel as serialized fragment arguments from newInstance
 * and are read back in onCreateView. initView then uses them to seed the controls. Any control
 * change runs saveUser, which copies every control's state into both objects and passes them to
 * the host activity; the options menu forwards logout to the same activity.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.adapter.StreamingProfileAdapter;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

public class UserSettingGeneralFragment extends BaseFragment {

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type and
     * keeps it as mListener.
     */
    public interface OnUserSettingProfileFragmentListener {
        void onUserSettingProfileUpdateUser(User user, Setting setting);
        void onUserSettingProfileLogout();
    }

    private static final String TAG = UserSettingGeneralFragment.class.getSimpleName();
    private static final String BUNDLE_KEY_USER = "BUNDLE_KEY_USER";
    private static final String BUNDLE_KEY_SETTING = "BUNDLE_KEY_SETTING";

    private View mRootView;
    private OnUserSettingProfileFragmentListener mListener;
    private Switch mSwitchAutoLogin;
    private Switch mSwitchHelp;
    private Switch mSwitchPower;
    private Switch mSwitchShowFairWarning;
    private Spinner mStreamingProfileSpinner;
    private StreamingProfileAdapter mStreamingProfileAdapter;

    private User mUser;
    private Setting mSetting;

    /**
     * The only path that sets the arguments onCreateView reads, so a fragment created with the
     * bare constructor has null arguments and fails when its view is created.
     */
    public static UserSettingGeneralFragment newInstance(User user, Setting setting) {
        UserSettingGeneralFragment fragment = new UserSettingGeneralFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_USER, user);
        bundle.putSerializable(BUNDLE_KEY_SETTING, setting);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time lets saveUser and onOptionsItemSelected call mListener without a
        // null check.
        if (!(activity instanceof OnUserSettingProfileFragmentListener)) {
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
        mListener = (OnUserSettingProfileFragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the
        // usersetting menu is shown while this fragment owns the menu.
        menu.clear();
        menu.removeItem(R.id.action_usersetting_logout);
        inflater.inflate(R.menu.usersetting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        // Logout is consumed here and reports true; any other id falls through to the superclass,
        // and its answer becomes the result.
        switch (item.getItemId()) {
            case R.id.action_usersetting_logout:
                mListener.onUserSettingProfileLogout();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_setting_profile, container, false);
        // mUser and mSetting must be assigned before initView, which reads them to seed every
        // control.
        mUser = (User) getArguments().getSerializable(BUNDLE_KEY_USER);
        mSetting = (Setting) getArguments().getSerializable(BUNDLE_KEY_SETTING);

        mRootView = rootView;
        initView(mRootView);
        overrideFonts(getActivity(), rootView);

        return rootView;
    }

    /**
     * Every included row reuses the same child ids (includeSwitch, includeSwitchTitle,
     * includeSwitchText), so each lookup is scoped to its include view rather than the root.
     * Checked states and the spinner selection are set before listeners are attached, so seeding
     * the values does not call saveUser.
     */
    private void initView(View rootView) {
        mStreamingProfileAdapter = new StreamingProfileAdapter(getActivity());

        final View includeAutomaticLogin = rootView.findViewById(R.id.includeAutomaticLogin);
        mSwitchAutoLogin = (Switch) includeAutomaticLogin.findViewById(R.id.includeSwitch);
        // Automatic login is the only value read from Setting; the other controls are seeded from
        // User.
        mSwitchAutoLogin.setChecked(mSetting.isAutomaticLogin());
        ((TextView) includeAutomaticLogin.findViewById(R.id.includeSwitchTitle)).setText(R.string.usersetting_autologin_title);
        ((TextView) includeAutomaticLogin.findViewById(R.id.includeSwitchText)).setText(R.string.usersetting_autologin_text);
        mSwitchAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveUser();
            }
        });

        final View includeShowFairWarning = rootView.findViewById(R.id.includeShowFairWarning);
        mSwitchShowFairWarning = (Switch) includeShowFairWarning.findViewById(R.id.includeSwitch);
        mSwitchShowFairWarning.setChecked(mUser.isShowFairWarning());
        ((TextView) includeShowFairWarning.findViewById(R.id.includeSwitchTitle)).setText(R.string.usersetting_showfairwarning_title);
        ((TextView) includeShowFairWarning.findViewById(R.id.includeSwitchText)).setText(R.string.usersetting_showfairwarning_text);
        mSwitchShowFairWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveUser();
            }
        });

        // The fair warning row is hidden when the app setting disables it, but its switch still
        // exists and saveUser writes its unchanged value back.
        if(!mSetting.isShowFairWarningEnabledInApp()) {
            includeShowFairWarning.setVisibility(View.GONE);
        }

        final View includeShowHelp = rootView.findViewById(R.id.includeShowHelp);
        mSwitchHelp = (Switch) includeShowHelp.findViewById(R.id.includeSwitch);
        mSwitchHelp.setChecked(mUser.isShowHelpOnStartUp());
        ((TextView) includeShowHelp.findViewById(R.id.includeSwitchTitle)).setText(R.string.usersetting_showhelp_title);
        ((TextView) includeShowHelp.findViewById(R.id.includeSwitchText)).setText(R.string.usersetting_showhelp_text);
        // The help row is always hidden; its switch keeps the user's stored value, so saving
        // leaves that flag as it was.
        includeShowHelp.setVisibility(View.GONE);
        mSwitchHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveUser();
            }
        });

        final View includeShowPower = rootView.findViewById(R.id.includeShowPower);
        mSwitchPower = (Switch) includeShowPower.findViewById(R.id.includeSwitch);
        mSwitchPower.setChecked(mUser.isShowPowerMessageOnStartup());
        ((TextView) includeShowPower.findViewById(R.id.includeSwitchTitle)).setText(R.string.usersetting_showpowermessage_title);
        ((TextView) includeShowPower.findViewById(R.id.includeSwitchText)).setText(R.string.usersetting_showpowermessage_text);
        mSwitchPower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveUser();
            }
        });
        // Hidden like the help row, so the power flag is written back unchanged on every save.
        includeShowPower.setVisibility(View.GONE);

        final View includeStreamingProfile = rootView.findViewById(R.id.includeStreamingProfile);
        ((TextView) includeStreamingProfile.findViewById(R.id.includeSpinnerTitle)).setText(R.string.usersetting_profile_title);
        ((TextView) includeStreamingProfile.findViewById(R.id.includeSpinnerText)).setText(R.string.usersetting_profile_text);
        mStreamingProfileSpinner = (Spinner) includeStreamingProfile.findViewById(R.id.includeSpinner);
        mStreamingProfileSpinner.setAdapter(mStreamingProfileAdapter);
        // Passing false skips the selection animation; the position comes from the string array
        // lookup below.
        mStreamingProfileSpinner.setSelection(getStreamingProfilePosition(mUser.getStreamingProfile()), false);
        mStreamingProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                saveUser();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // The streaming profile row is always hidden, yet saveUser still reads the profile from
        // the spinner's selected view.
        includeStreamingProfile.setVisibility(View.GONE);
    }

    /**
     * Finds the index of the profile's enum name in the streaming_profiles_enum_name array using a
     * case-insensitive match. For example, with entries {LOW, HIGH} and a profile named High, the
     * method returns 1. If no entry matches, it returns 0, the first spinner item. A null profile
     * throws a NullPointerException at name().
     */
    private int getStreamingProfilePosition(FoMediaPlayerStreamingProfile streamingProfile) {
        int result = 0;
        String[] streamingProfileEnums = getActivity().getResources().getStringArray(R.array.streaming_profiles_enum_name);
        for (int i = 0; i < streamingProfileEnums.length; i++) {
            if(streamingProfile.name().equalsIgnoreCase(streamingProfileEnums[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Shows the save toast before anything is stored, regardless of the outcome. Every control is
     * then read, including the hidden ones, so every field is rewritten on each change, not only
     * the one that changed.
     */
    private void saveUser() {
        ToastService toastService = new ToastService();
        toastService.showToast(getActivity(), getActivity().getString(R.string.usersetting_toast_save), Toast.LENGTH_SHORT);

        // The profile is taken from the tag stored under tag_streaming_profile on the spinner's
        // currently selected row view, not from the adapter item.
        FoMediaPlayerStreamingProfile streamingProfile = (FoMediaPlayerStreamingProfile) mStreamingProfileSpinner.getSelectedView().getTag(R.id.tag_streaming_profile);
        mSetting.setAutomaticLogin(mSwitchAutoLogin.isChecked());
        mUser.setShowHelpOnStartUp(mSwitchHelp.isChecked());
        mUser.setShowPowerMessageOnStartup(mSwitchPower.isChecked());
        mUser.setStreamingProfile(streamingProfile);
        mUser.setShowFairWarning(mSwitchShowFairWarning.isChecked());
        // Both mutated objects are handed to the activity; storing them is left to the listener.
        mListener.onUserSettingProfileUpdateUser(mUser, mSetting);
    }
}
