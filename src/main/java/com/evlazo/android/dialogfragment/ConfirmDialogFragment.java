/*
 * Shows a non-cancelable confirmation built from a DialogConfirmSetting passed through the
 * argument Bundle. onCreateDialog reads the setting, falls back to string resources for button
 * labels left empty, and wires both buttons to the host activity. If the activity implements
 * OnConfirmDialogListener, it learns which button was tapped and gets the fragment's tag, so one
 * activity can tell several confirmations apart.
 */
package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.evlazo.android.R;
import com.evlazo.android.model.DialogConfirmSetting;

// Used to present basic confirmations to the user. 
public class ConfirmDialogFragment extends DialogFragment {
	
	/**
	 * Implemented by the host activity; confirm is true for the positive button and false for the
	 * negative one.
	 */
	public interface OnConfirmDialogListener {
		// Called when the user taps on the OK / Cancel button
	    void onConfirmClosed(boolean confirm, String tag);
	}
	
	private static final String TAG = ConfirmDialogFragment.class.getSimpleName();
	public static final String BUNDLE_KEY_SETTINGS = "BUNDLE_KEY_SETTINGS";
	
	public static ConfirmDialogFragment newInstance(DialogConfirmSetting dialogConfirmSetting) {

		ConfirmDialogFragment frag = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		
		// Add settings as dialog info
		args.putSerializable(BUNDLE_KEY_SETTINGS, dialogConfirmSetting);

        frag.setArguments(args);
        
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
    	final DialogConfirmSetting dcs = (DialogConfirmSetting)getArguments().getSerializable(BUNDLE_KEY_SETTINGS);
    	
    	// An empty label in the setting keeps the resource default, and any other value replaces
    	// it; the cancel label below follows the same rule.
    	String okButton = getString(R.string.confirm_dialog_ok);
    	if (!dcs.getOkButton().equals(""))
    		okButton = dcs.getOkButton();
    		
    	String cancelBtn = getString(R.string.confirm_dialog_cancel);
    	if (!dcs.getCancelButton().equals(""))
    		cancelBtn = dcs.getCancelButton();
    	
        // Back presses and outside taps cannot close the dialog, so the result comes through one
        // of the two buttons.
        setCancelable(false);
       
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setPositiveButton(okButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// getTag() is the tag given when the fragment was shown, which lets the
                	// activity route the result.
                	if (getActivity() instanceof OnConfirmDialogListener) {
        		    	((OnConfirmDialogListener)getActivity()).onConfirmClosed(true, getTag());
                	} else {
                		Log.d(TAG, "Parent activity is not an instance of OnConfirmDialogListener");
                	}
                }
            }
          ).setNegativeButton(cancelBtn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	if (getActivity() instanceof OnConfirmDialogListener) {
            		    	((OnConfirmDialogListener)getActivity()).onConfirmClosed(false, getTag());
                    	} else {
                    		Log.d(TAG, "Parent activity is not an instance of OnConfirmDialogListener");
                    	}
                    }
                }
          ).setTitle(dcs.getTitle())
          .setMessage(dcs.getText())
          .create();
        
        return dialog;
    }
    
  
}
