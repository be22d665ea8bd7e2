/*
 * Shows a configurable error screen whose title, message and three buttons come from the arguments
 * Bundle that newInstance fills. onCreateView reads those arguments back, sets the texts, and
 * hides the OK, Cancel or optional button unless its show flag is true. Each click is forwarded to
 * the attached activity along with the caller's id, so one activity can tell several error screens
 * apart. If the activity does not implement ErrorFragmentListener, clicks do nothing. setErrorText
 * and setErrorTitle change only the current views, after onCreateView has run.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlazo.android.R;

public class ErrorFragment extends BaseFragment {

	private final static String TAG = ErrorFragment.class.getSimpleName();
	private final static String TAG_ERROR_TITLE = "TAG_ERROR_TITLE";
	private final static String TAG_ERROR_TEXT = "TAG_ERROR_TEXT";
	private final static String TAG_OK_BUTTON_TEXT = "TAG_OK_BUTTON_TEXT";
	private final static String TAG_CANCEL_BUTTON_TEXT = "TAG_CANCEL_BUTTON_TEXT";
	/**
	 * The integer stored under this key is echoed unchanged to every listener callback.
	 */
	private final static String TAG_ID = "TAG_ERROR_ID";
	private final static String TAG_SHOW_CANCEL_BUTTON = "TAG_SHOW_CANCEL_BUTTON";
	private final static String TAG_SHOW_OK_BUTTON = "TAG_SHOW_OK_BUTTON";
	private final static String TAG_SHOW_SETTINGS = "TAG_SHOW_SETTINGS";
	private final static String TAG_SHOW_SETTINGS_BUTTON_TEXT = "TAG_SHOW_SETTINGS_BUTTON_TEXT";

	private ErrorFragmentListener mListener;
	private TextView mErrorTitleTextView;
	private TextView mErrorTextView;
	private Button mCancelButton;
	private Button mOkButton;
	private Button mOptionalButton;

	/**
	 * Each callback receives the id passed to newInstance; callers decide what it identifies.
	 */
	public interface ErrorFragmentListener {
		void onErrorFragmentListenerOk(int id);
		void onErrorFragmentListenerCancel(int id);
		void onErrorFragmentListenerOptional(int id);
	}

	/**
	 * All nine values go into the fragment's arguments rather than fields, so they are available
	 * again when the framework recreates the fragment and onCreateView runs anew.
	 */
	public static ErrorFragment newInstance(String errorTitle, String errorText, String okButtonText, String cancelButtonText, boolean showOKButton, boolean showCancelButton, int id, boolean showSettingsButton, String showSettingsButtonText) {
		ErrorFragment errorFragment = new ErrorFragment();
		Bundle args = new Bundle();
		args.putString(TAG_ERROR_TITLE, errorTitle);
		args.putString(TAG_ERROR_TEXT, errorText);
		args.putString(TAG_OK_BUTTON_TEXT, okButtonText);
		args.putString(TAG_CANCEL_BUTTON_TEXT, cancelButtonText);
		args.putBoolean(TAG_SHOW_OK_BUTTON, showOKButton);
		args.putBoolean(TAG_SHOW_CANCEL_BUTTON, showCancelButton);
		args.putBoolean(TAG_SHOW_SETTINGS, showSettingsButton);
		args.putString(TAG_SHOW_SETTINGS_BUTTON_TEXT, showSettingsButtonText);
		args.putInt(TAG_ID, id);
		errorFragment.setArguments(args);

		return errorFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This check is optional; when it fails mListener stays null and every button click below
		// is silently ignored.
		if (activity instanceof ErrorFragmentListener) {
			mListener = (ErrorFragmentListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_error, container, false);

		// Data received in bundle
		Bundle bundle = getArguments();
		String errorText = bundle.getString(TAG_ERROR_TEXT);
		String errorTitle = bundle.getString(TAG_ERROR_TITLE);
		String okButtonText = bundle.getString(TAG_OK_BUTTON_TEXT);
		String cancelButtonText = bundle.getString(TAG_CANCEL_BUTTON_TEXT);
		String showSettingsButtonText = bundle.getString(TAG_SHOW_SETTINGS_BUTTON_TEXT);
		boolean showNetworkSettings = bundle.getBoolean(TAG_SHOW_SETTINGS);
		boolean showOkButton = bundle.getBoolean(TAG_SHOW_OK_BUTTON);
		boolean showCancelButton = bundle.getBoolean(TAG_SHOW_CANCEL_BUTTON);
		// The id is final so the anonymous click listeners can capture it.
		final int id = bundle.getInt(TAG_ID);

		// Get the ok button and sets the onclick listener
		mOkButton = (Button) rootView.findViewById(R.id.fragmentErrorButtonOk);
		mOkButton.setText(okButtonText);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onErrorFragmentListenerOk(id);
				}
			}
		});

		// The listener and text are set even when the button is hidden; GONE also removes the
		// button's space from the layout.
		if (!showOkButton){
			mOkButton.setVisibility(View.GONE);
		}

		// Get the cancel button and sets the onclick listener
		mCancelButton = (Button) rootView.findViewById(R.id.fragmentErrorButtonCancel);
		mCancelButton.setText(cancelButtonText);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onErrorFragmentListenerCancel(id);
				}
			}
		});

		if (!showCancelButton){
			mCancelButton.setVisibility(View.GONE);
		}

		// Get the optional button and sets the onclick listener
		mOptionalButton = (Button) rootView.findViewById(R.id.fragmentErrorOpenSettings);
		mOptionalButton.setText(showSettingsButtonText);
		// The optional button only gets a click listener when it is shown, so a hidden one never
		// reports onErrorFragmentListenerOptional.
		if (showNetworkSettings) {
			mOptionalButton.setVisibility(View.VISIBLE);
			mOptionalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onErrorFragmentListenerOptional(id);
					}
				}
			});
		} else {
			mOptionalButton.setVisibility(View.GONE);
		}


		// Set the error text message
		mErrorTextView = (TextView) rootView.findViewById(R.id.fragmentErrorText);
		mErrorTextView.setText(errorText);

		// Set The title of the error dialog
		mErrorTitleTextView = (TextView) rootView.findViewById(R.id.fragmentErrorHeadline);
		mErrorTitleTextView.setText(errorTitle);

		// Set the font
		overrideFonts(getActivity(), rootView);

		return rootView;
	}

	/**
	 * Has no effect before onCreateView, while the field is null. The arguments are not updated,
	 * so a recreated view shows the original text from newInstance again.
	 */
	public void setErrorText (String errorText) {
		if (mErrorTextView != null) {
			mErrorTextView.setText(errorText);
		}
	}

	/**
	 * Same rule as setErrorText: ignored until the view exists and not kept in the arguments.
	 */
	public void setErrorTitle (String errorTitle) {
		if (mErrorTitleTextView != null) {
			mErrorTitleTextView.setText(errorTitle);
		}
	}
}
