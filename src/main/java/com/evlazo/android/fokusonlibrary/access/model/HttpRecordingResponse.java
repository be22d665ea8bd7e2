package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.RecordingType;

/**
 * One recording of the customer. The outer id is the customer recording id (used to delete it),
 * the inner recording id is the one used to play it.
 */
public class HttpRecordingResponse extends HttpBaseResponse {

    private long id;
    private String status;
    private RecordingData recording;

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public RecordingData getRecording() {
        return recording;
    }

    public static class RecordingData {

        private String id;

        /**
         * An unknown type name is parsed as null.
         */
        private RecordingType recordingType;
        private long channelId;

        /**
         * The station id of the recorded program.
         */
        private long programId;
        private String title;

        /**
         * Date texts, parsed with Util.parseDateTime. playableFrom may be missing.
         */
        private String startTime;
        private String endTime;
        private String playableFrom;
        private long durationSeconds;
        private long startEarlySeconds;
        private long finishLateSeconds;
        private int minimumAge;

        public String getId() {
            return id;
        }

        public RecordingType getRecordingType() {
            return recordingType;
        }

        public long getChannelId() {
            return channelId;
        }

        public long getProgramId() {
            return programId;
        }

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getPlayableFrom() {
            return playableFrom;
        }

        public long getDurationSeconds() {
            return durationSeconds;
        }

        public long getStartEarlySeconds() {
            return startEarlySeconds;
        }

        public long getFinishLateSeconds() {
            return finishLateSeconds;
        }

        public int getMinimumAge() {
            return minimumAge;
        }
    }
}
