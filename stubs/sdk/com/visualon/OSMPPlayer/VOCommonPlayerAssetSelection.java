/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayer), written for this project.
 * It provides only the types and members the media-player module calls; it decodes no video.
 */
package com.visualon.OSMPPlayer;

/**
 * Views of the stream's selectable tracks.
 */
public interface VOCommonPlayerAssetSelection {

    /** The tracks currently in use. */
    interface VOOSMPAssetIndex {

        /** @return the selected subtitle index, or -1 when none is selected */
        int getSubtitleIndex();
    }

    /** The properties of one track: value 0 is the track index (Integer), value 1 its name (String). */
    interface VOOSMPAssetProperty {

        int getPropertyCount();

        Object getValue(int index);
    }
}
