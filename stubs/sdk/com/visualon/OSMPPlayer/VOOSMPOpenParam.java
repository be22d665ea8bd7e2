/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayer), written for this project.
 * It provides only the types and members the media-player module calls; it decodes no video.
 */
package com.visualon.OSMPPlayer;

/**
 * Arguments of VOCommonPlayer.open.
 */
public class VOOSMPOpenParam {

    private int mDecoderType;

    public VOOSMPOpenParam() {
    }

    /** @param decoderType one video and one audio VO_OSMP_DECODER_TYPE value, OR-ed together */
    public void setDecoderType(int decoderType) {
        mDecoderType = decoderType;
    }
}
