/*
 * Asks for a password in a non-cancelable dialog and checks it with UserController before telling
 * a listener. Callers create it with newInstance, then call registerListener to supply the
 * listener and the Context used to hide the keyboard. onCreateDialog builds the dialog with
 * placeholder button handlers. onResume then replaces those handlers and the editor action, so a
 * wrong password keeps the dialog open and shows an error. OK and the keyboard's Done action both
 * go through submitPassword; Cancel reports false and closes.
 */
package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.UserController;

public class PasswordDialogFragment extends DialogFragment {

	private static final String TAG = AssetPlayerPickerDialogFragment.class.getSimpleName();
	private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
	private static final String BUNDLE_KEY_DESCRIPTION = "BUNDLE_KEY_DESCRIPTION";
	private EditText mPasswordEditText;
	private TextView mWrongPasswordMessageTextView;
	private View mView;	
	private Context mContext;
	/**
	 * Assigned in onCreateDialog, before onResume wires up submitPassword.
	 */
	private UserController mUserController;
	/**
	 * Set by registerListener and cleared together with mContext after a successful submit; the
	 * null checks in the handlers cover both the unregistered and the cleared case.
	 */
	private OnPasswordDialogFragmentListener mListener;

	public interface OnPasswordDialogFragmentListener {
		// Called with true after a valid password is submitted, or with false when the dialog is cancelled
		public void onPasswordValidation(boolean validated);
    }

	
	public static PasswordDialogFragment newInstance(String title, String description) {

		PasswordDialogFragment frag = new PasswordDialogFragment();
		Bundle args = new Bundle();
		
		// Add settings as dialog info
		args.putString(BUNDLE_KEY_DESCRIPTION, description);
		args.putString(BUNDLE_KEY_TITLE, title);
		
		frag.setArguments(args);
        return frag;
    }
	
	/**
	 * Call after newInstance and before the user can submit; the Context is used only to look up
	 * the input method service.
	 */
	public void registerListener(Context context, OnPasswordDialogFragmentListener listener) {
		mContext = context;
		mListener = listener;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        mUserController = UserController.getInstance(getActivity());
        
        final String title = getArguments().getString(BUNDLE_KEY_TITLE);
        final String description = getArguments().getString(BUNDLE_KEY_DESCRIPTION);
        
        mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_password, null);
        mPasswordEditText = (EditText) mView.findViewById(R.id.fragmentDialogPasswordEditText);
        mWrongPasswordMessageTextView = (TextView) mView.findViewById(R.id.fragmentDialogPasswordWrongPassword);


        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
        .setPositiveButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// Replaced in onResume, so the dialog is not dismissed automatically.
	        }
	    })
	    .setNegativeButton(getString(android.R.string.cancel),
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// Replaced in onResume, so the dialog is not dismissed automatically.
	        }
	    })
	    .setMessage(description).
		setTitle(title);

        
        dialog.setView(mView);
        return dialog.create();
    }

	// Button listeners are set in onResume, as the builder's listeners always dismiss the dialog.
	private void submitPassword(AlertDialog dialog) {
		if (mUserController.validatePassword(mPasswordEditText.getText().toString())) {
			// With no listener registered, a correct password neither reports, hides the keyboard
			// nor dismisses the dialog.
			if (mListener != null) {
				mListener.onPasswordValidation(true);
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
				mListener = null;
				mContext = null;
				dialog.dismiss();
			}
		} else {
			// A wrong password reveals the error text and leaves the dialog open; nothing shown
			// here hides the text again on a later attempt.
			mWrongPasswordMessageTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches the buttons here rather than in onCreateDialog because they exist only once the
		// dialog is shown, which has happened by onResume.
		final AlertDialog dialog = (AlertDialog) getDialog();

		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A View.OnClickListener set directly on the button replaces the dialog's own handler,
		// which would otherwise dismiss the dialog after a click.
		positiveButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	submitPassword(dialog);
		    }
		});
		
		Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		negativeButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	if (mListener != null) {
					mListener.onPasswordValidation(false);
				}
		    	
		    	// mContext is null if registerListener was never called, and in that case the
		    	// keyboard is left as it is.
		    	if (mContext != null) {
		    		// Hide keyboard
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
		    	}
				
				dialog.dismiss();   
		    }
		});
		
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Done on the soft keyboard submits the same way as OK; returning false lets the
		        // editor still run its own handling of the action.
		        if (actionId == EditorInfo.IME_ACTION_DONE) { 
		        	submitPassword(dialog);
		        }
		        return false;
		        }
		}); 
	}
}
