/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayer), written for this project.
 * It provides only the types and members the media-player module calls; it decodes no video.
 */
package com.visualon.OSMPPlayer;

import android.graphics.Rect;
import android.view.View;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;

/**
 * The player. Its events reach the listener on the main thread, posted after the call that
 * caused them has returned.
 */
public interface VOCommonPlayer {

    /* Life cycle */

    VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path);

    /** @param dir the directory that holds the licence file */
    VO_OSMP_RETURN_CODE setLicenseFilePath(String dir);

    VO_OSMP_RETURN_CODE suspend(boolean flag);

    VO_OSMP_RETURN_CODE resume(View view);

    VO_OSMP_RETURN_CODE destroy();

    /* View */

    VO_OSMP_RETURN_CODE setView(View view);

    VO_OSMP_RETURN_CODE setViewSize(int width, int height);

    VO_OSMP_RETURN_CODE setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio);

    VO_OSMP_RETURN_CODE setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect);

    VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    /* DRM */

    VO_OSMP_RETURN_CODE setDRMAdapter(String libFileName, boolean flag);

    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName);

    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);

    String getDRMUniqueIdentifier();

    /* Playback */

    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

    VO_OSMP_RETURN_CODE start();

    VO_OSMP_RETURN_CODE pause();

    VO_OSMP_RETURN_CODE stop();

    VO_OSMP_RETURN_CODE close();

    boolean canBePaused();

    /** @param ms the position to seek to, in milliseconds */
    VO_OSMP_RETURN_CODE setPosition(long ms);

    /** @return the position in milliseconds */
    long getPosition();

    /** @return the duration in milliseconds, 0 for a live stream */
    long getDuration();

    VO_OSMP_STATUS getPlayerStatus();

    VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable);

    /* Subtitles */

    int getSubtitleCount();

    VOCommonPlayerAssetSelection.VOOSMPAssetIndex getPlayingAsset();

    VOCommonPlayerAssetSelection.VOOSMPAssetProperty getSubtitleProperty(int index);

    boolean isSubtitleAvailable(int index);

    /** @param index the subtitle to use from the next commitSelection, -1 for none */
    VO_OSMP_RETURN_CODE selectSubtitle(int index);

    VO_OSMP_RETURN_CODE commitSelection();

    VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    VO_OSMP_RETURN_CODE resetSubtitleParameter();
}
