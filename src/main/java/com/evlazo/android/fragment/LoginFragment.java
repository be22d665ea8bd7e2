/*
 * Shows the login screen, including app and player version labels and a stay-signed-in checkbox.
 * The attaching activity must implement both OnLoginFragmentListener and LoginFragmentService, or
 * onAttach throws. initViews fills the username from the stored User if there is one, otherwise
 * from the arguments. Submitting, by button or the keyboard's done action, trims and validates
 * both fields, switches to the busy view and hands the credentials to the activity. The activity
 * later calls setView(false) to restore input. The busy flag is saved with instance state and
 * reapplied after recreation.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.service.ToastService;

public class LoginFragment extends BaseFragment {

	private static final String TAG = LoginFragment.class.getSimpleName();

	private static final String BUNDLE_KEY_USERNAME = "USERNAME";
	private static final String BUNDLE_KEY_APPVERSION = "APPVERSION";
	private static final String BUNDLE_KEY_PLAYERVERSION = "PLAYERVERSION";

	/**
	 * Key under which mIsBusy is saved and restored across recreation.
	 */
	private final static String INSTANCESTATE_TAG_LOGIN_ACTIVE = "INSTANCESTATE_TAG_LOGIN_ACTIVE";

	/**
	 * Widget instanzes
	 */
	private Button mSettingsButton;
	private EditText mUsernameEt;
	private EditText mPasswordEt;
	private Button mLoginButton;
	private ProgressBar mProgressBar;
	private CheckBox mLoginStaySignedInCb;
	private TextView mAppVersionTv;
	private TextView mPlayerVersionTv;

	private String mUsername;
	private ToastService mToastManager;

	private String mAppVersion = "";
	private String mPlayerVersion = "";

	private OnLoginFragmentListener mListener = null;

	private LoginFragmentService mLoginFragmentService = null;

	private User mUser;
	private Setting mSetting;

	/**
	 * Written only by setView and read by onSaveInstanceState and initViews; it reflects the last
	 * view state set.
	 */
	private volatile boolean mIsBusy = false;


	/**
	 * Interface for handling various events for this fragment.
	 * The interface needs to be implemented by the class using the fragment.
	 */
	public interface OnLoginFragmentListener {
		void onLogin(String username, String password, boolean rememberLogin);
		void onForgotPassword();
		void onHelp();
		void onOpenDebugSetting();
	}

	/**
	 * Interface for exchange of info between this fragment and the class using it.
	 */
	public interface LoginFragmentService {
		Setting getLoginFragmentSettings();
		User getLoginFragmentUser();
	}

	/**
	 * The two version strings are stored under their own keys, so their order in the parameter
	 * list does not matter after storage.
	 */
	public static LoginFragment newInstance(String username, String playerVersion, String appVersion) {
		LoginFragment loginFragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_USERNAME, username);
		args.putString(BUNDLE_KEY_APPVERSION, appVersion);
		args.putString(BUNDLE_KEY_PLAYERVERSION, playerVersion);

		loginFragment.setArguments(args);
		return loginFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The callback interface is checked first, so an activity that implements neither gets the
		// callback-interface message.
		if (activity instanceof OnLoginFragmentListener) {
			mListener = (OnLoginFragmentListener) activity;

			if (activity instanceof LoginFragmentService) {
				mLoginFragmentService = (LoginFragmentService) activity;
			} else {
				throw new IllegalArgumentException(activity.toString() + " does not implement the fragment service interface");
			}
		} else {
			throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		// Get data from the bundle
		Bundle bundle = getArguments();
		// Bundle.getString returns null for a missing key, so any of these can be null.
		mUsername = bundle.getString(BUNDLE_KEY_USERNAME);
		mAppVersion = bundle.getString(BUNDLE_KEY_APPVERSION);
		mPlayerVersion = bundle.getString(BUNDLE_KEY_PLAYERVERSION);

		mToastManager = new ToastService();

		// initViews calls mLoginFragmentService, so it depends on onAttach having set it; fonts
		// are applied after the views are populated.
		initViews(rootView);
		overrideFonts(getActivity(), rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only on recreation. A new instance has mIsBusy false, so initViews showed the idle view,
		// and this reapplies the saved busy state on top of it.
		if (savedInstanceState != null) {
			mIsBusy = savedInstanceState.getBoolean(INSTANCESTATE_TAG_LOGIN_ACTIVE);

			// Set the view
			setView(mIsBusy);
			Log.e(TAG, "onActivityCreated isBusy: " + mIsBusy);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "onSaveInstanceState isBusy: " + mIsBusy);
		// The flag is stored before the superclass saves the rest of the state.
		outState.putBoolean(INSTANCESTATE_TAG_LOGIN_ACTIVE, mIsBusy);

		super.onSaveInstanceState(outState);
	}

	private void initViews(View rootView) {
		// Get data from the parent activity
		mSetting = mLoginFragmentService.getLoginFragmentSettings();
		mUser = mLoginFragmentService.getLoginFragmentUser();

		// Get widgets
		mAppVersionTv = (TextView) rootView.findViewById(R.id.loginAppVersionTv);
		mAppVersionTv.setText(getString(R.string.login_app_version, mAppVersion));
		mPlayerVersionTv = (TextView) rootView.findViewById(R.id.loginPlayerVersionTv);
		mPlayerVersionTv.setText(getString(R.string.login_player_version, mPlayerVersion));
		mUsernameEt = (EditText) rootView.findViewById(R.id.usernameEt);
		mPasswordEt = (EditText) rootView.findViewById(R.id.passwordEt);
		mLoginButton = (Button) rootView.findViewById(R.id.loginButton);
		mLoginStaySignedInCb =  (CheckBox) rootView.findViewById(R.id.loginStaySignedInCb);
		// With no user the box defaults to checked; otherwise it follows the stored setting, which
		// requires mSetting to be non-null whenever mUser is.
		mLoginStaySignedInCb.setChecked(mUser == null ? true : mSetting.isAutomaticLogin());
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.loginProgressbar);

		// Setup listener for the login button
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					// Trimming means "  bob " is sent as "bob", and a password of only spaces
					// counts as empty.
					String username = mUsernameEt.getText().toString().trim();
					String password = mPasswordEt.getText().toString().trim();
					if (validateUsernamePassword(username, password)) {
						// The busy view hides the login button before the activity is called, so
						// it cannot be tapped again until setView(false).
						setView(true);
						mListener.onLogin(username, password, mLoginStaySignedInCb.isChecked());
					}
				}
			}
		});

		// Setup listener for the password editor
		mPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE submits. Returning false leaves the action unconsumed, so
				// the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String username = mUsernameEt.getText().toString().trim();
					String password = mPasswordEt.getText().toString().trim();
					if (validateUsernamePassword(username, password)) {
						setView(true);
						mListener.onLogin(username, password, mLoginStaySignedInCb.isChecked());
					}
				}
				return false;
			}
		});

		// Setup listener for the forgot button
		Button forgotPasswordButton = (Button) rootView.findViewById(R.id.loginForgotPassword);
		// The forgot-password and help views are optional in the layout; if absent, they simply
		// get no listener.
		if (forgotPasswordButton != null) {
			forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onForgotPassword();
				}
			});
		}

		View helpButton = rootView.findViewById(R.id.loginHelp);
		if (helpButton != null) {
			helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onHelp();
				}
			});
		}

		// If the user is not loaded then use the supplied user-name
		// If user is loaded then use used entered username
		if (mUser != null) {
			// A loaded user's name takes precedence over the username passed to newInstance.
			mUsernameEt.setText(mUser.getUsername());
		} else {
			mUsernameEt.setText(mUsername);
		}

		// Set the view - must be done after initializing the views and the username, which
		// decides the focus
		setView(mIsBusy);

		mSettingsButton = (Button) rootView.findViewById(R.id.loginSettingsButton);
		mSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onOpenDebugSetting();
			}
		});
	}

	/**
	 * Checks the username first. If both are empty, only the missing-username toast appears and
	 * focus goes to the username field.
	 */
	private boolean validateUsernamePassword(String username, String password) {
		boolean isValid = false;

		if (username.equals("")) {
			mToastManager.showToast(getActivity(), getString(R.string.login_username_missing), Toast.LENGTH_SHORT);
			mUsernameEt.requestFocus();
		} else if (password.equals("")) {
			mToastManager.showToast(getActivity(), getString(R.string.login_password_missing), Toast.LENGTH_SHORT);
			mPasswordEt.requestFocus();
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Called by the activity to set the GUI according to the calling activity status
	 */
	public void setView(boolean isBusy) {
		// Stored so onSaveInstanceState can persist the state the activity last requested.
		mIsBusy = isBusy;

		// Idle shows the login button and focuses the first field still to fill. For example, with
		// the username "bob" already filled in, focus goes to the password field.
		if (!isBusy) {
			mLoginButton.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);

			// Focus username / password
			if (mUsernameEt.getText().toString().equals("")) {
				mUsernameEt.requestFocus();
			} else {
				mPasswordEt.requestFocus();
			}
		} else {
			mUsernameEt.clearFocus();
			mPasswordEt.clearFocus();

			// Moves focus off both text fields while the login is in progress.
			mProgressBar.requestFocus();
			mLoginButton.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
