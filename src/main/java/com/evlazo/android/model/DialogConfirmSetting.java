package com.evlazo.android.model;

/**
 * Serializable settings handed to ConfirmDialogFragment.newInstance. It is an alert setting
 * without use of the checkbox and dialog id: title, text and the OK and Cancel labels, all
 * starting as empty strings (an empty label means the default one).
 */
public class DialogConfirmSetting extends DialogAlertSetting {

	private static final long serialVersionUID = -2618402271790263641L;

	/**
	 * A null title or text keeps the empty-string default.
	 */
	public DialogConfirmSetting(String title, String text) {
		super(title, text);
	}
}
