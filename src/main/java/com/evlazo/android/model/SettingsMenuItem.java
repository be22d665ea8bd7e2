/*
 * Settings menu entry that pairs a display title with an integer id, meant to be INVALID or one of
 * the four menu constants declared here.
 */
package com.evlazo.android.model;

public class SettingsMenuItem {
	private static final long serialVersionUID = 812714221491359794L;
	
	/**
	 * INVALID (-1) is the field default, but the only constructor replaces it.
	 */
	public static final int INVALID = -1;
	public static final int PARENTAL_CONTROL = 0;
	public static final int FAVORITES = 1;
	public static final int GENERAL_SETTINGS = 2;
	public static final int ABOUT = 3;
	
    private String title;
    /**
     * The value is whatever the caller passes, and it is not checked against the constants above.
     */
    private int settingsItemId = INVALID;
 
    public SettingsMenuItem(String title, int settingsItemId){
        this.title = title;
        this.settingsItemId = settingsItemId;
    }
 
    public String getTitle(){
        return this.title;
    }
     
    public void setTitle(String title){
        this.title = title;
    }
 
    public int getSettingsItemId(){return this.settingsItemId;}

    public void setSettingsItemId(int settingsItemId){this.settingsItemId = settingsItemId;}

	@Override
	public String toString() {
		return "SettingsMenuItem{" +
				"title='" + title + '\'' +
				", settingsItemId=" + settingsItemId +
				'}';
	}
}
