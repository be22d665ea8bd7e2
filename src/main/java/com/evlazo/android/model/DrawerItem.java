/*
 * Serializable navigation drawer entry that pairs a display title with an integer id, expected to
 * be one of the DRAWERITEMID constants.
 */
package com.evlazo.android.model;

import java.io.Serializable;

public class DrawerItem implements Serializable {
	private static final long serialVersionUID = 812714221491359794L;
	
	/**
	 * The ids are not contiguous: no constant uses 1.
	 */
	public static final int DRAWERITEMID_INVALID = -1;
	public static final int DRAWERITEMID_TVGUIDE = 0;
	public static final int DRAWERITEMID_SETTINGS = 2;
	public static final int DRAWERITEMID_NPVR_RECORDINGS = 3;
	public static final int DRAWERITEMID_NPVR_RECORDINGS_SCHEDULED = 4;
	public static final int DRAWERITEMID_VOD = 5;

	
    private String title;
    /**
     * The only constructor always overwrites this default with the caller's id.
     */
    private int drawerItemId = DRAWERITEMID_INVALID;
 
    public DrawerItem(String title, int drawerItemId){
        this.title = title;
        this.drawerItemId = drawerItemId;
    }
 
    public String getTitle(){
        return this.title;
    }
     
    public void setTitle(String title){
        this.title = title;
    }
 
    public int getDrawerItemId(){return this.drawerItemId;}

    public void setDrawerItemId(int drawerItemId){this.drawerItemId = drawerItemId;}

	@Override
	public String toString() {
		return "DrawerItem [title=" + title + ", drawerItemId=" + drawerItemId
				+ "]";
	}

}
