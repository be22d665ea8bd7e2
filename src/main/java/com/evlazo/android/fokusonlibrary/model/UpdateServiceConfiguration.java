package com.evlazo.android.fokusonlibrary.model;

/**
 * Which jobs the application update service runs on each pass. Both are on, so every pass
 * removes the programs that have ended and refreshes the now/next programs of the channels.
 */
public class UpdateServiceConfiguration {

    private boolean removeProgramsPassedEndtime = true;
    private boolean updateChannelNowNext = true;

    public boolean isRemoveProgramsPassedEndtime() {
        return removeProgramsPassedEndtime;
    }

    public boolean isUpdateChannelNowNext() {
        return updateChannelNowNext;
    }
}
