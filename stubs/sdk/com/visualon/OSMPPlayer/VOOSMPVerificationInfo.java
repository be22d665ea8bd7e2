/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayer), written for this project.
 * It provides only the types and members the media-player module calls; it decodes no video.
 */
package com.visualon.OSMPPlayer;

/**
 * DRM verification data handed to VOCommonPlayer.setDRMVerificationInfo. The stand-in only
 * stores it.
 */
public class VOOSMPVerificationInfo {

    private int mDataFlag;
    private String mVerificationString;

    public VOOSMPVerificationInfo() {
    }

    public void setDataFlag(int dataFlag) {
        mDataFlag = dataFlag;
    }

    public void setVerificationString(String verificationString) {
        mVerificationString = verificationString;
    }
}
