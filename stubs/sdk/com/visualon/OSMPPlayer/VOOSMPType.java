/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayer), written for this project.
 * It provides only the types and members the media-player module calls; it decodes no video.
 * The numeric values are this stand-in's own.
 */
package com.visualon.OSMPPlayer;

/**
 * Holder of the SDK's enum types. Callers import the nested enums directly.
 */
public final class VOOSMPType {

    private VOOSMPType() {
    }

    /** Return code of player calls and the p1 of the OPEN_FINISHED event. */
    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0),
        /** The call does not fit the player's state (not initialised, nothing open, live stream). */
        VO_OSMP_ERR_STATUS(1),
        /** An argument was missing or out of range, e.g. an empty url. */
        VO_OSMP_ERR_PARAMETER(2),
        /** The licence file was not found. */
        VO_OSMP_ERR_LICENSE(3);

        private final int mValue;

        VO_OSMP_RETURN_CODE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_STOPPED,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_AUTO
    }

    /**
     * Decoder choice passed to open. Every value is its own bit, so one video and one audio
     * value can be OR-ed together.
     */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x01),
        VO_OSMP_DEC_VIDEO_IOMX(0x02),
        VO_OSMP_DEC_VIDEO_MEDIACODEC(0x04),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x08),
        VO_OSMP_DEC_AUDIO_SW(0x10),
        VO_OSMP_DEC_AUDIO_IOMX(0x20),
        VO_OSMP_DEC_AUDIO_MEDIACODEC(0x40);

        private final int mValue;

        VO_OSMP_DECODER_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT
    }

    public enum VO_OSMP_ZOOM_MODE {
        VO_OSMP_ZOOM_LETTERBOX,
        VO_OSMP_ZOOM_PANSCAN,
        VO_OSMP_ZOOM_FITWINDOW
    }
}
