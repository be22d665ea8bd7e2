/*
 * Serializable settings for an alert dialog: a title and text, optional OK, cancel and checkbox
 * labels, and an integer dialog id. The constructors fix title and text, and the other values are
 * filled in afterwards. setOkButton and setCheckboxText return the object so calls can be chained,
 * while setCancelButton and setDialogId return nothing.
 */
package com.evlazo.android.model;

import java.io.Serializable;

public class DialogAlertSetting implements Serializable {

	private static final long serialVersionUID = 5314551459483023176L;

	/**
	 * Each label starts as empty text rather than null, so a dialog built without a label still
	 * has a string to read.
	 */
	private String title = "";
	private String text = "";
	private String okButton = "";
	private String checkboxText = "";
	private String cancelButton = "";
	/**
	 * -1 is kept when the two-argument constructor is used.
	 */
	private int dialogId = -1; 
	
	/**
	 * A null title or text is skipped and the empty default stays, so getTitle and getText never
	 * return null.
	 */
	public DialogAlertSetting(String title, String text) {
		if (title != null) this.title = title;
		if (text != null) this.text = text; 		
	}

	public DialogAlertSetting(String title, String text, int dialogId) {
		this(title, text);
		this.dialogId = dialogId;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	/**
	 * Unlike the constructor, this stores null as given and returns this for chaining.
	 */
	public DialogAlertSetting setOkButton(String okButton) {
		this.okButton = okButton;
		return this;
	}	
	
	public String getOkButton() {
		return okButton;
	}

	public String getCheckboxText() {
		return checkboxText;
	}	

	public int getDialogId() {
		return dialogId;
	}

	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	public String getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(String cancelButton) {
		this.cancelButton = cancelButton;
	}

	public DialogAlertSetting setCheckboxText(String checkboxText) {
		this.checkboxText = checkboxText;
		return this;
	}

	@Override
	public String toString() {
		return "DialogAlertSetting{" +
				"title='" + title + '\'' +
				", text='" + text + '\'' +
				", okButton='" + okButton + '\'' +
				", checkboxText='" + checkboxText + '\'' +
				", cancelButton='" + cancelButton + '\'' +
				", dialogId=" + dialogId +
				'}';
	}
}
