/*
 * Hosts the user settings screen: a menu fragment and one detail pane (general settings,
 * favourites, parental control or about), shown side by side when the layout has a menu container
 * and stacked otherwise. The menu and detail fragments call back into this activity through their
 * listener interfaces. Each menu selection empties the back stack and adds the chosen detail
 * fragment to the container. For favourites, the select fragment opens a sort fragment with a
 * temporary list, sort changes are passed back to the select fragment found by its tag, and saving
 * goes through EpgController, which answers in onFavoritesUpdated while the activity is resumed.
 * Logout asks for confirmation and then restarts the app at StartupActivity in a fresh task.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.dialogfragment.ConfirmDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fragment.AboutFragment;
import com.evlazo.android.fragment.UserSettingFavouriteSelectFragment;
import com.evlazo.android.fragment.UserSettingFavouriteSortFragment;
import com.evlazo.android.fragment.UserSettingFragment;
import com.evlazo.android.fragment.UserSettingGeneralFragment;
import com.evlazo.android.fragment.UserSettingParentalControlFragment;
import com.evlazo.android.service.DialogService;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import java.util.ArrayList;

public class UserSettingActivity extends BaseNativeActivityNav implements
        UserSettingFragment.OnUserSettingFragmentListener,
        UserSettingGeneralFragment.OnUserSettingProfileFragmentListener,
        ConfirmDialogFragment.OnConfirmDialogListener,
        UserSettingFavouriteSelectFragment.OnUserSettingFavoriteSelectFragmentListener,
        UserSettingFavouriteSortFragment.OnUserSettingFavouriteSortFragmentListener,
        EpgController.OnFavoritesListener {

    public static final String TAG = UserSettingActivity.class.getSimpleName();

    public static final String FRAGMENT_DIALOG_LOGOUT_TAG = "FRAGMENT_DIALOG_LOGOUT_TAG";
    public static final String FRAGMENT_USERSETTING_PROFILE_TAG = "FRAGMENT_USERSETTING_PROFILE_TAG";
    public static final String FRAGMENT_USERSETTING_LOGIN_TAG = "FRAGMENT_USERSETTING_LOGIN_TAG";
    public static final String FRAGMENT_USERSETTING_MENU_TAG = "FRAGMENT_USERSETTINGS_MENU_TAG";
    public static final String FRAGMENT_USERSETTING_ABOUT_TAG = "FRAGMENT_USERSETTING_ABOUT_TAG";
    public static final String FRAGMENT_USERSETTING_FAVORITES_SELECT_TAG = "FRAGMENT_USERSETTING_FAVORITES_SELECT_TAG";
    public static final String FRAGMENT_USERSETTING_FAVORITES_SORT_TAG = "FRAGMENT_USERSETTING_FAVORITES_SORT_TAG";

    private EpgController mEpgController;

    private SettingController mSettingController;
    private UserController mUserController;

    private ToastService mToastService;

    private View mLoadingView;
    private TextView mLoadingTextView;

    /**
     * Number of back stack entries that onBackPressed treats as the resting state: 0 in one-pane
     * mode and 1 in two-pane mode, where the first detail fragment is itself added to the back
     * stack, so Back never pops the detail pane empty.
     */
    private int mNoOfExtraActiveFragments = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_usersettings);

        mSettingController = SettingController.getInstance(this);
        mUserController = UserController.getInstance(this);

        mEpgController = EpgController.getInstance(this);

        // This fragment is not added to any transaction here; it is only used to read the player
        // version that loadChannels needs.
        FoMediaPlayerFragment mediaPlayerFragment = FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties());

        mEpgController.loadChannels(mediaPlayerFragment.getFoPlayerVersion(),true);

        mLoadingView = findViewById(R.id.fragment_settings_loading_container);
        mLoadingTextView = (TextView) findViewById(R.id.loadingTextView);

        mToastService = new ToastService();

        UserSettingFragment userSettingFragment = UserSettingFragment.newInstance();
        // Built on every create but only added in two-pane mode on a fresh start.
        UserSettingGeneralFragment userSettingGeneralFragment = UserSettingGeneralFragment.newInstance(mUserController.getActiveUser(), mSettingController.getSetting());

        // The layout chooses the mode: only the two-pane layout contains fragment_settings_menu.
        // A recreated activity keeps the fragments and back stack the framework restored.
        if(findViewById(R.id.fragment_settings_menu) == null) {
            // One-pane layout

            mNoOfExtraActiveFragments = 0;
            if (savedInstanceState == null) {
                // Add the fragment to the 'fragment_settings_container' FrameLayout
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_settings_container, userSettingFragment, FRAGMENT_USERSETTING_MENU_TAG);
                transaction.commit();
            }

        } else {
            // Two-pane layout

            mNoOfExtraActiveFragments = 1;

            if (savedInstanceState == null) {
                // Add menu fragment to the 'fragment_settings_menu' FrameLayout
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_settings_menu, userSettingFragment, FRAGMENT_USERSETTING_MENU_TAG);
                transaction.commit();

                // Add profile fragment to the 'fragment_settings_container' FrameLayout
                transaction = getFragmentManager().beginTransaction();
                // This detail is on the back stack so the inclusive pop in the menu callbacks
                // removes it before another detail is added; mNoOfExtraActiveFragments is 1 to
                // match this entry.
                transaction.addToBackStack(null);
                transaction.add(R.id.fragment_settings_container, userSettingGeneralFragment, FRAGMENT_USERSETTING_LOGIN_TAG);
                transaction.commit();
            }
        }

        super.onCreateNavigationAndToolbar(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so favourites results reach this activity only
        // while it is in the foreground.
        mEpgController.registerOnFavoritesListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mEpgController.unRegisterOnFavoritesListener();
    }

    @Override
    public void onBackPressed() {

        // Example in two-pane mode: after favourites and then sort are opened the count is 2, so
        // Back pops the sort page; at count 1 the condition fails and the base class handles Back.
        // In one-pane mode the count of 1 for an open detail is above 0, so Back first returns to
        // the menu.
        if(getFragmentManager().getBackStackEntryCount() > mNoOfExtraActiveFragments) {
            getFragmentManager().popBackStack();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing, so any view whose click is routed here consumes the click with no effect.
     */
    public void preventClicks(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home: {

                // Up in the toolbar behaves like Back, so it closes an open detail before leaving
                // the screen.
                onBackPressed();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.drawer_settings);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_settings;
    }

    @Override
    public void onUserSettingFavoriteFragmentSelected() {

        // Pop every detail (a sort page above its favourites too) before adding the new one, so the
        // container and back stack hold at most one detail.
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }


        UserSettingFavouriteSelectFragment userSettingFavouriteSelectFragment = UserSettingFavouriteSelectFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(R.id.fragment_settings_container, userSettingFavouriteSelectFragment, FRAGMENT_USERSETTING_FAVORITES_SELECT_TAG);
        transaction.commit();
    }

    @Override
    public void onUserSettingParentalControlFragmentSelected() {
        // Same clearing as for favourites, so the container never stacks two detail fragments.
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        UserSettingParentalControlFragment userSettingParentalControlFragment = UserSettingParentalControlFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(R.id.fragment_settings_container, userSettingParentalControlFragment, FRAGMENT_USERSETTING_LOGIN_TAG);
        transaction.commit();
    }

    @Override
    public void onUserSettingGeneralSettingsFragmentSelected() {

        if(getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // A new instance is built from the current active user and setting, so it shows values
        // saved since onCreate rather than the ones read at startup.
        UserSettingGeneralFragment userSettingProfileFragment = UserSettingGeneralFragment.newInstance(mUserController.getActiveUser(), mSettingController.getSetting());

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(R.id.fragment_settings_container, userSettingProfileFragment, FRAGMENT_USERSETTING_PROFILE_TAG);
        transaction.commit();

    }

    @Override
    public void onUserSettingAboutFragmentSelected() {

        if(getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        AboutFragment aboutFragment = AboutFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(R.id.fragment_settings_container, aboutFragment, FRAGMENT_USERSETTING_ABOUT_TAG);
        transaction.commit();
    }

    @Override
    public void onUserSettingProfileUpdateUser(User user, Setting setting) {

        // With automatic login off, the caller's User object is changed so that updateUser
        // receives an empty password.
        if(!setting.isAutomaticLogin()) {
            user.setPassword("");
        }

        mUserController.updateUser(user);
        mSettingController.update(setting);
    }

    @Override
    public void onUserSettingProfileLogout() {

        // The tag given to show comes back in onConfirmClosed, which ignores it; any confirmation
        // that reaches that method logs the user out.
        ConfirmDialogFragment confirmDialog = DialogService.getConfirmDialog(getString(R.string.logout_title), getString(R.string.logout_text));

        confirmDialog.show(getFragmentManager(), FRAGMENT_DIALOG_LOGOUT_TAG);
    }

    @Override
    public void onConfirmClosed(boolean isConfirmed, String tag) {

        if(isConfirmed) {

            mUserController.logout();

            // finish together with CLEAR_TASK and NEW_TASK removes this activity and the rest of
            // the task, so Back after logout cannot return to the settings.
            finish();

            Intent intent = new Intent(this, StartupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    @Override
    public void onUserSettingFavoriteOpenSort(ArrayList<Channel> temporaryFavoritesList) {

        // Unlike the menu callbacks, this does not pop first, so the sort page sits on top of the
        // selection page and Back returns to it. Because add is used rather than replace, the
        // selection fragment stays in the container underneath.
        UserSettingFavouriteSortFragment userSettingFavouriteSortFragment = UserSettingFavouriteSortFragment.newInstance(temporaryFavoritesList);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(R.id.fragment_settings_container, userSettingFavouriteSortFragment, FRAGMENT_USERSETTING_FAVORITES_SORT_TAG);
        transaction.commit();
    }

    @Override
    public void onUserSettingStoreFavorites(ArrayList<Channel> temporaryFavoritesList) {

        // The overlay stays visible until onFavoritesUpdated hides it when the save finishes.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingTextView.setText(R.string.usersetting_favorites_saving);

        mEpgController.saveDefaultFavoriteList(temporaryFavoritesList);
    }

    @Override
    public void onFavoriteOrderChanged(ArrayList<Channel> temporaryFavoritesList) {

        // The lookup returns null when the selection page is not in the container, and the new
        // order is then dropped.
        UserSettingFavouriteSelectFragment userSettingFavouriteSelectFragment = (UserSettingFavouriteSelectFragment)getFragmentManager().findFragmentByTag(FRAGMENT_USERSETTING_FAVORITES_SELECT_TAG);

        if(userSettingFavouriteSelectFragment != null) {
            userSettingFavouriteSelectFragment.setSortedChannelList(temporaryFavoritesList);
        }
    }

    @Override
    public void onFavoritesUpdated(NetworkStatus networkStatus) {

        // The overlay is hidden for every result; only a status other than SUCCESS adds a short
        // failure toast.
        mLoadingView.setVisibility(View.GONE);

        if(!networkStatus.equals(NetworkStatus.SUCCESS)) {
            mToastService.showToast(this, getString(R.string.usersetting_favorites_saving_failed), Toast.LENGTH_SHORT);
        }
    }
}
