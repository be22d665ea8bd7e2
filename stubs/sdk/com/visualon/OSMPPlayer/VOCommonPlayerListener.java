/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayer), written for this project.
 * It provides only the types and members the media-player module calls; it decodes no video.
 * The numeric values are this stand-in's own.
 */
package com.visualon.OSMPPlayer;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Receives the player's events. The player delivers them on the main thread, never from inside
 * the call that caused them.
 */
public interface VOCommonPlayerListener {

    VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);

    VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj);

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_PLAY_COMPLETE(1),
        VO_OSMP_CB_ERROR(2),
        VO_OSMP_SRC_CB_OPEN_FINISHED(3),
        VO_OSMP_CB_VIDEO_RENDER_START(4),
        VO_OSMP_SRC_CB_DRM_FAIL(5),
        VO_OSMP_CB_VIDEO_SIZE_CHANGED(6),
        VO_OSMP_CB_VIDEO_START_BUFFER(7),
        VO_OSMP_CB_VIDEO_STOP_BUFFER(8),
        VO_OSMP_SRC_CB_CONNECTION_FAIL(9),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO(10),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL(11),
        VO_OSMP_SRC_CB_PD_BUFFERING_PERCENT(12),
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL(13),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING(14),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR(15),
        VO_OSMP_SRC_CB_PROGRAM_CHANGED(16),
        VO_OSMP_CB_LICENSE_FAIL(17),
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR(18),
        VO_OSMP_SRC_CB_DRM_NOT_SECURE(19),
        VO_OSMP_SRC_CB_CONNECTION_REJECTED(20);

        private final int mValue;

        VO_OSMP_CB_EVENT_ID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
        VO_OSMP_SRC_CB_DRM_INIT_DATA
    }

    /** p1 of VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO. */
    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED(2),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PROGRAM_TYPE(3);

        private final int mValue;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /** p1 of VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR. */
    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL(2),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED(3),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED(4),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL(5),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_VOLIBLICENSEERROR(6);

        private final int mValue;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
