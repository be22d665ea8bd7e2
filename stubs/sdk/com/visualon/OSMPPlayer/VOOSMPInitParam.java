/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayer), written for this project.
 * It provides only the types and members the media-player module calls; it decodes no video.
 */
package com.visualon.OSMPPlayer;

import android.content.Context;

/**
 * Arguments of VOCommonPlayer.init.
 */
public class VOOSMPInitParam {

    private Context mContext;
    private String mLibraryPath;

    public VOOSMPInitParam() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setLibraryPath(String libraryPath) {
        mLibraryPath = libraryPath;
    }
}
