/*
 * Manages parental control: an age rating spinner and a list of channels that can each be locked.
 * On view creation it gets the controller singletons and registers for age-rating list updates and
 * user age-rating results, which it unregisters in onDestroyView; channel lock results are
 * received only while the fragment is resumed. Choosing a rating sends it through UserController
 * and redraws the spinner, while toggling a channel calls EpgController.setChannelLock. When the
 * server reports a failure, the fragment shows a toast and restores the previous state; in every
 * case the EPG and NPVR parental locks are then synced.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.adapter.LockedChannelsAdapter;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.service.ToastService;

import java.util.ArrayList;
import java.util.List;

public class UserSettingParentalControlFragment extends BaseFragment implements
        SettingController.OnServerPropertyListener,
        UserController.OnUserAgeRatingUpdateListener,
        EpgController.OnEpgChannelLockListener,
        AdapterView.OnItemSelectedListener {

    private final static String TAG = UserSettingParentalControlFragment.class.getSimpleName();
    private LockedChannelsAdapter mLockedChannelsAdapter;
    private Spinner mAgeRatingSpinner;
    private ListView mChannelListView;
    private View mRootView;
    private SettingController mSettingController;
    private ChannelTransformer mChannelTransformer;
    private UserController mUserController;
    private EpgController mEpgController;
    private NpvrController mNpvrController;
    private ToastService mToastService;
    private List<String> mAgeRatingList;
    /**
     * Loaded from SettingController in initView and passed to the channel adapter; server pushes
     * of this flag are ignored.
     */
    private boolean mCanOverwriteParentelLocks = false;

    public static UserSettingParentalControlFragment newInstance() {
        return new UserSettingParentalControlFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lock results arrive only between onResume and onPause, so a result delivered while
        // paused does not trigger a revert or sync here.
        mEpgController.registerEpgChannelLockListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEpgController.unRegisterEpgChannelLockListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_setting_parentalcontrol, container, false);

        // The controllers are obtained here, which is before onResume registers the lock listener
        // on mEpgController.
        mEpgController = EpgController.getInstance(getActivity());
        mNpvrController = NpvrController.getInstance(getActivity());
        mSettingController = SettingController.getInstance(getActivity());
        mUserController = UserController.getInstance(getActivity());
        mToastService = new ToastService();

        // Built from the current setting and used to turn each channel cursor row into a Channel.
        mChannelTransformer = new ChannelTransformer(getActivity(), mSettingController.getSetting());

        mRootView = rootView;
        // Registered in onCreateView and removed in onDestroyView, so these callbacks only arrive
        // while the view exists.
        mSettingController.registerOnAgeRatingListener(this);
        mUserController.registerOnUserAgeRatingListener(this);
        initView(mRootView);
        overrideFonts(getActivity(), rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSettingController.unRegisterOnAgeRatingListener();
        mUserController.unRegisterOnUserAgeRatingListener();
    }

    /**
     * Also called from onEpgChannelLockUpdated to rebuild after a failure. It reloads the
     * overwrite flag and rating list, redraws the spinner, queries channels again and replaces the
     * list adapter.
     */
    private void initView(View rootView) {
        mCanOverwriteParentelLocks = mSettingController.loadCanOverwriteParentalLocks();
        mAgeRatingSpinner = (Spinner) rootView.findViewById(R.id.userSettingAgeRating);
        mAgeRatingList = mSettingController.loadAndGetAgeRatings(); // Set default list
        setAgeRatingControls(mAgeRatingList, mUserController.getActiveUser().getAgeRating());
        mChannelListView = (ListView) rootView.findViewById(R.id.userSettingListView);

        // The callback reads every row into a new list, closes the cursor and then installs a
        // fresh adapter, discarding the previous one.
        mEpgController.getChannelListCursor(new EpgController.OnDbQueryCallback() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                ArrayList<Channel> channelList = new ArrayList<>();
                while(cursor.moveToNext()) {
                    Channel channel = mChannelTransformer.cursorToChannel(cursor);
                    channelList.add(channel);
                }
                cursor.close();
                mLockedChannelsAdapter = new LockedChannelsAdapter(
                        getActivity(),
                        channelList,
                        mCanOverwriteParentelLocks,
                        new LockedChannelsAdapter.OnLockedChannelListAdapterInterface() {
                            @Override
                            public void onChannelLocked(boolean isLocked, Channel channel) {
                                // The lock is sent to EpgController; its result comes back through
                                // onEpgChannelLockUpdated.
                                mEpgController.setChannelLock(channel, isLocked);
                            }
                        });
                mChannelListView.setAdapter(mLockedChannelsAdapter);
            }
        });
    }

    /**
     * Detaches the listener while the adapter and selection change, so programmatic selection does
     * not call onItemSelected and send the rating again. For example, the list {"0","7","12"} with
     * rating 12 is shown as {off label, 7, 12} with index 2 selected. With rating 0, no label
     * equals "0", so the fallback selects index 0.
     */
    private void setAgeRatingControls(List<String> ageRatingList, int ageRating) {

        // Deactivate the listener temporarily
        mAgeRatingSpinner.setOnItemSelectedListener(null);

        // Change list values
        List<String> tempAgeRatingList = new ArrayList<String>();
        for (String string : ageRatingList) {
            if(string.equals("0")) {
                tempAgeRatingList.add(getString(R.string.usersetting_parental_control_agerating_off));
            } else {
                tempAgeRatingList.add(string);
            }
        }

        // Create adapter
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, tempAgeRatingList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAgeRatingSpinner.setAdapter(spinnerArrayAdapter);
        // From here on, mAgeRatingList holds the displayed labels, not raw values, which is why
        // onItemSelected treats position 0 as off instead of parsing it.
        mAgeRatingList = tempAgeRatingList;

        // Set default selection
        String selectedAgeRatingStr = "" + ageRating;
        boolean didSetItem = false;
        for (int i = 0; i < tempAgeRatingList.size(); i++) {
            if(tempAgeRatingList.get(i).equals(selectedAgeRatingStr)) {
                mAgeRatingSpinner.setSelection(i, false);
                didSetItem = true;
                break;
            }
        }

        // Set default in case no items has been selected
        if(tempAgeRatingList.size() > 0 && !didSetItem) {
            mAgeRatingSpinner.setSelection(0, false);
        }

        // Activate the listener again
        mAgeRatingSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to rating 0 because the first entry is expected to be the off label,
        // which cannot be parsed. Other positions parse their label; position 2 of {off, 7, 12}
        // gives 12.
        int selectedAgeRating = 0;
        
        // If not 0, set the selected age rating
        if(position != 0) {
            selectedAgeRating = Integer.parseInt(mAgeRatingList.get(position));
        }

        // Try to update the rating any way
        mUserController.updateAgeRatingAgeLevel(selectedAgeRating);

        // Always refresh the controls with the selected rating
        setAgeRatingControls(mAgeRatingList, selectedAgeRating);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // Server property listener for ages
    @Override
    public void onSettingsAgeRatingListUpdated(List<String> ageRatingList) {
        // The raw server list is stored first; setAgeRatingControls then replaces it with the
        // display labels.
        mAgeRatingList = ageRatingList;
        setAgeRatingControls(ageRatingList, mUserController.getActiveUser().getAgeRating());
    }

    // Server property listener for overwrite channel lock
    @Override
    public void onSettingsCanOverwriteChannelLocks(boolean canOverwriteChannelLocks) {
        // Unused
    }

    // Server listener for api callback of user age rating
    @Override
    public void onUserAgeRatingUpdatedListener(NetworkStatus networkStatus) {
        // On failure, and only while the fragment is attached, the spinner is reset to the active
        // user's stored rating. The syncs below run for every status.
        if(networkStatus != NetworkStatus.SUCCESS && getActivity() != null) {
            // Toast error
            mToastService.showToast(getActivity(), getString(R.string.usersetting_parental_control_agerating_change_failed), Toast.LENGTH_SHORT);

            // Reset controls to previous rating
            setAgeRatingControls(mAgeRatingList, mUserController.getActiveUser().getAgeRating());
        }

        mEpgController.syncParentalLocks();
        mNpvrController.syncParentalLocks();
    }

    @Override
    public void onEpgChannelLockUpdated(NetworkStatus networkStatus, Channel channel) {
        // Any failure rebuilds the whole view from the controllers instead of reverting only this
        // channel's toggle.
        if(networkStatus != NetworkStatus.SUCCESS) {
            // Revert all ui operations
            initView(mRootView);

            // Toast
            mToastService.showToast(getActivity(), getString(R.string.usersetting_parental_control_lock_channel_failed), Toast.LENGTH_SHORT);
        }

        // The EPG sync is limited to the affected channel, while the NPVR sync covers everything.
        mEpgController.syncParentalLocks(channel);
        mNpvrController.syncParentalLocks();
    }
}
