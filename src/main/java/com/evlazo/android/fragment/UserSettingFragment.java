/*
 * Builds the top-level settings menu from the current Setting and forwards each tap to the host
 * activity through the listener interface. getMenuItems decides which entries exist from feature
 * flags and the FokusOn version number. initView binds them to a ListView and routes clicks by
 * each item's id. The parental control entry first shows a password dialog and opens its screen
 * only after successful validation. The controllers must be obtained before initView, because
 * getMenuItems reads the setting.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlazo.android.R;
import com.evlazo.android.adapter.SettingsMenuAdapter;
import com.evlazo.android.dialogfragment.PasswordDialogFragment;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.model.SettingsMenuItem;

import java.util.ArrayList;
import java.util.List;

public class UserSettingFragment extends BaseFragment {
	
	private static final String TAG_FRAGMENT_DIALOG_PASSWORD = "TAG_FRAGMENT_DIALOG_PASSWORD";
	private static final String TAG = UserSettingFragment.class.getSimpleName();
	
	private View mRootView;
	private OnUserSettingFragmentListener mListener;
	
	private ListView mListView;
	
	private UserController mUserController;
	private SettingController mSettingController;
	
	public static UserSettingFragment newInstance() {
		return new UserSettingFragment();
	}
	
	public UserSettingFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the Listener so we can send events to the host
			mListener = (OnUserSettingFragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_setting_menu, container, false);
		
		mRootView = rootView;
		// These must be set before initView, since getMenuItems calls
		// mSettingController.getSetting().
		mUserController = UserController.getInstance(getActivity());
		mSettingController = SettingController.getInstance(getActivity());
		
		initView(mRootView);
		overrideFonts(getActivity(), rootView);
		
		return rootView;
	}
	
	private void initView(View view) {
		
		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setAdapter(new SettingsMenuAdapter(getMenuItems(), getActivity()));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The menu item is read from the clicked row's tag, not from its position, so this
				// depends on the adapter tagging each row view with R.id.tag_settings_menu.
				SettingsMenuItem settingsMenuItem = (SettingsMenuItem) view.getTag(R.id.tag_settings_menu);
				
				// An id without a case here does nothing when clicked.
				switch (settingsMenuItem.getSettingsItemId()) {
					// Parental locks
					case SettingsMenuItem.PARENTAL_CONTROL: {
						PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(getString(R.string.parentallock_password_title), getString(R.string.parentallock_password_text));
						passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
						// The listener is registered after the dialog is shown. A false validation
						// result leaves the user on this menu.
						passwordDialogFragment.registerListener(getActivity(), new PasswordDialogFragment.OnPasswordDialogFragmentListener() {
							@Override
							public void onPasswordValidation(boolean validated) {
								if(validated) {
									mListener.onUserSettingParentalControlFragmentSelected();
								}
							}
						});
						break;
					}
					// Favorites
					case SettingsMenuItem.FAVORITES: {
						mListener.onUserSettingFavoriteFragmentSelected();
						break;
					}
					// General settings
					case SettingsMenuItem.GENERAL_SETTINGS: {
						mListener.onUserSettingGeneralSettingsFragmentSelected();
						break;
					}
					// About
					case SettingsMenuItem.ABOUT: {
						mListener.onUserSettingAboutFragmentSelected();
						break;
					}
				}
			}
		});
	}

	/**
	 * Entries are added in a fixed order: general, parental control, favourites, about. For
	 * example, FokusOn version 31450 with both features enabled yields general, favourites, about,
	 * because parental control needs at least 31500. General and about are always present, so the
	 * list is never empty.
	 */
	public List<SettingsMenuItem> getMenuItems() {
		List<SettingsMenuItem> settingMenuItems = new ArrayList<>();
		
		// General setting
		SettingsMenuItem generalSettingsMenuItem = new SettingsMenuItem(getString(R.string.usersetting_menu_general_settings), SettingsMenuItem.GENERAL_SETTINGS);
		settingMenuItems.add(generalSettingsMenuItem);
		
		Setting setting = mSettingController.getSetting();
		
		// Parental locks, only when enabled and supported by the FokusOn version
		if(setting.isParentalLocksEnabled() && setting.getFokusOnVersion() >= 31500L) {
			SettingsMenuItem loginSettingsMenuItem = new SettingsMenuItem(getString(R.string.usersetting_menu_parentalcontrol), SettingsMenuItem.PARENTAL_CONTROL);
			settingMenuItems.add(loginSettingsMenuItem);
		}
		
		// Check if favorites is on
		if(setting.getFokusOnVersion() >= 31400L && setting.isFavoritesEnabled()) {
			SettingsMenuItem favouritesSettingsMenuItem = new SettingsMenuItem(getString(R.string.usersetting_menu_favorites), SettingsMenuItem.FAVORITES);
			settingMenuItems.add(favouritesSettingsMenuItem);
		}
		
		// About
		SettingsMenuItem aboutSettingsMenuItem = new SettingsMenuItem(getString(R.string.usersetting_menu_about), SettingsMenuItem.ABOUT);
		settingMenuItems.add(aboutSettingsMenuItem);
		
		return settingMenuItems;
	}
	
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnUserSettingFragmentListener {
		/**
		 * Open general settings fragment.
		 */
		public void onUserSettingGeneralSettingsFragmentSelected();
		
		/**
		 * Open user settings fragment.
		 */
		public void onUserSettingParentalControlFragmentSelected();
		
		/**
		 * Open favorite channels fragment.
		 */
		public void onUserSettingFavoriteFragmentSelected();
		
		/**
		 * Open about fragment.
		 */
		public void onUserSettingAboutFragmentSelected();
	}
}
