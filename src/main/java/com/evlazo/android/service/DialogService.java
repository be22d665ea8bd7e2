/*
 * Static factories that wrap a title, a description and optional labels or an id into a
 * DialogAlertSetting or DialogConfirmSetting, then pass it to the matching fragment's newInstance.
 * Callers get back a fragment to show. The fragment decides how those settings are displayed.
 */
package com.evlazo.android.service;

import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.dialogfragment.ConfirmDialogFragment;
import com.evlazo.android.model.DialogAlertSetting;
import com.evlazo.android.model.DialogConfirmSetting;

public class DialogService {
	
	/**
	 * No id is passed, so the setting keeps dialogId -1.
	 */
	public static AlertDialogFragment getAlertDialog(String title, String description){		
		 return AlertDialogFragment.newInstance(new DialogAlertSetting(title, description));
	}

	public static ConfirmDialogFragment getConfirmDialog(String title, String description){
		return ConfirmDialogFragment.newInstance(new DialogConfirmSetting(title, description));
	}
	
	public static AlertDialogFragment getAlertDialog(String title, String description, int dialogId){		
		 return AlertDialogFragment.newInstance(new DialogAlertSetting(title, description, dialogId));
	}	
	
	/**
	 * Builds the setting in one expression because setCheckboxText returns the same object.
	 */
	public static AlertDialogFragment getAlertDialogWithCheckbox(String title, String description, String checkboxText, int dialogId){		
		 return AlertDialogFragment.newInstance(new DialogAlertSetting(title, description, dialogId).setCheckboxText(checkboxText));
	}

	/**
	 * setCancelButton returns void, so the setting is built step by step before the fragment is
	 * created.
	 */
	public static AlertDialogFragment getAlertDialogWithCancelBtn(String title, String description, String okButton, String cancelButton, int dialogId){
		DialogAlertSetting dialogAlertSetting = new DialogAlertSetting(title, description, dialogId);
		dialogAlertSetting.setCancelButton(cancelButton);
		dialogAlertSetting.setOkButton(okButton);
		return AlertDialogFragment.newInstance(dialogAlertSetting);
	}

}
