package com.evlazo.fokuson.mediaplayer;

/**
 * Class: FoMediaPlayerTVFormat
 * <p/>
 * How the video is fitted into the player view
 *
 */
public enum FoMediaPlayerTVFormat {
    LETTERBOX,
    CENTER_CUT_OUT,
    STRETCHED
}
