package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.evlazo.android.R;
import com.evlazo.android.model.DialogAlertSetting;

// Used to present basic dialogs to the user. (Ok-button and "Dont-ask-again" checkbox)
// Case specific data is sent to the dialog using newInstance. 
public class AlertDialogFragment extends DialogFragment {

	private static final String TAG = AlertDialogFragment.class.getSimpleName();
	// Used to store dialog settings / informations
	public static final String BUNDLE_KEY_SETTINGS = "BUNDLE_KEY_SETTINGS"; 
	
	public interface OnAlertDialogListener {
		// Called when the user taps on the OK / Cancel button
		public void onAlertDialogClosed(boolean cancel, boolean optionChecked, int alertDialogId);

    }
	
	/**
	 * Settings travel in the arguments bundle so they are restored if the system recreates the
	 * fragment. DialogAlertSetting must be Serializable to be stored this way.
	 */
	public static AlertDialogFragment newInstance(DialogAlertSetting dialogAlertSetting) {

		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		
		// Add settings as dialog info
		args.putSerializable(BUNDLE_KEY_SETTINGS, dialogAlertSetting);
	
        frag.setArguments(args);
        return frag;
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// Our settings for the dialog
    	final DialogAlertSetting das = (DialogAlertSetting) getArguments().getSerializable(BUNDLE_KEY_SETTINGS);
    	
        // Back and outside taps cannot close the dialog, so it only closes through a button that
        // reports to the listener.
        setCancelable(false);
        
        // Checkbox view
        final View view = getActivity().getLayoutInflater().inflate(R.layout.ui_alertdialog, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.alertdialogCheckbox);
        
        String okButton = getString(R.string.alert_dialog_ok);
        
        // An empty OK text keeps the default label from resources.
        if (!das.getOkButton().equals("")) {
        	okButton = das.getOkButton();
        }
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
			    .setPositiveButton(okButton,
			    		new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	// The host activity is the listener. If it does not implement the
			        	// interface, the tap is only logged and the dialog still closes.
			        	if (getActivity() instanceof OnAlertDialogListener) {
			    		    ((OnAlertDialogListener)getActivity()).onAlertDialogClosed(false, checkBox.isChecked(), das.getDialogId());
			        	} else {
			        		Log.d(TAG, "Parent activity is not an instance of OnAlertDialogListener");
			        	}
			        }
			    }).setTitle(das.getTitle()).setMessage(das.getText());
			   

        // Dont add the cancel button if left blank...
		if (!"".equals(das.getCancelButton())) {
			dialog.setNegativeButton(das.getCancelButton(),
				new DialogInterface.OnClickListener() {
				// Reports cancel = true, together with the checkbox state and the dialog id, as
				// the OK button does.
				public void onClick(DialogInterface dialog, int which) {
					if (getActivity() instanceof OnAlertDialogListener) {
						((OnAlertDialogListener)getActivity()).onAlertDialogClosed(true, checkBox.isChecked(), das.getDialogId());
					} else {
						Log.d(TAG, "Parent activity is not an instance of OnAlertDialogListener");
					}
				}
				});
		}
			
        // Add custom checkbox view if included in settings
 	    if (!"".equals(das.getCheckboxText())) {
		    // The inflated view is attached only when checkbox text is given. Otherwise checkBox
		    // is never shown and reports its layout default.
		    dialog.setView(view);
		    checkBox.setText(das.getCheckboxText());
	    }
	   
        return dialog.create();
    }
    
}
