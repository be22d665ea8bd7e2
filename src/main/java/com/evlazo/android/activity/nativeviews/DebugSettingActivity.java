package com.evlazo.android.activity.nativeviews;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fragment.DebugPasswordFragment;
import com.evlazo.android.fragment.DebugSettingFragment;

public class DebugSettingActivity extends Activity implements DebugSettingFragment.OnDebugSettingFragmentListener, DebugPasswordFragment.OnDebugPasswordFragmentListener {

    public static final String BUNDLE_KEY_REQUEST_PASSWORD = "BUNDLE_KEY_REQUEST_PASSWORD";

    public static final String FRAGMENT_DEBUGSETTING_TAG = "FRAGMENT_DEBUGSETTINGS_TAG";
    public static final String FRAGMENT_DEBUGPASSWORD_TAG = "FRAGMENT_DEBUGPASSWORD_TAG";

    private DebugSettingFragment mDebugSettingFragment;
    private DebugPasswordFragment mDebugPasswordFragment;

    private SettingController mSettingController;
    private UserController mUserController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_settings);

        // Controller's
        mSettingController = SettingController.getInstance(this);
        mUserController = UserController.getInstance(this);

        // Should we ask for password first or not
        boolean requestPassword = getIntent().getBooleanExtra(BUNDLE_KEY_REQUEST_PASSWORD, false);

        // The extra defaults to false, so callers that do not set it open the settings directly,
        // without the password step. A recreated activity keeps the fragment the framework restored.
        if(savedInstanceState == null && requestPassword) {
            // Create DebugPassword Fragment and add to view - first get password //
            mDebugPasswordFragment = DebugPasswordFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mDebugPasswordFragment, FRAGMENT_DEBUGPASSWORD_TAG);
            // The add is put on the back stack, so pressing back removes the password fragment and
            // leaves the container empty.
            transaction.addToBackStack(null);
            transaction.commit();
        } else if(savedInstanceState == null) {
            // Create DebugSetting Fragment and add to view - password accepted //
            mDebugSettingFragment = DebugSettingFragment.newInstance(mSettingController.getSetting());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mDebugSettingFragment, FRAGMENT_DEBUGSETTING_TAG);
            transaction.commit();
        }
    }

    @Override
    public void onUpdateDebugSetting(Setting setting) {
        //Update setting
        mSettingController.update(setting);

        //Logout user and close current activity
        mUserController.logout();
        // Saving debug settings always logs the user out. The flags below start StartupActivity in
        // a cleared task, so none of the old activities remain underneath it.
        finish();

        //Open startup activity, and clear activity stack
        Intent intent = new Intent(this, StartupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onDebugPasswordEntered(boolean acceptPassword) {
        // Find the fragment on screen
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_DEBUGPASSWORD_TAG);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even if the activity state has
            // already been saved.
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // Cancel closes the screen without the settings
        if (!acceptPassword) {
            finish();
            return;
        }

        // Create DebugSetting Fragment and add to view - password accepted //
        mDebugSettingFragment = DebugSettingFragment.newInstance(mSettingController.getSetting());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, mDebugSettingFragment, FRAGMENT_DEBUGSETTING_TAG);
        transaction.commit();
    }
}
