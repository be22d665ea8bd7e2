/*
 * Reads the statistics settings from a nested "value" object, whose dotted keys map onto the
 * fields of Value through SerializedName.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

/**
 * The statistics properties, keyed by their property names inside "value".
 */
public class HttpStatisticsPropertiesResponse extends HttpBaseResponse {

    /**
     * Null when the reply has no "value" object, so callers must check it before reading.
     */
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {

        @SerializedName("statistics.activated")
        private boolean activated;

        @SerializedName("statistics.v2.url")
        private String url;

        /**
         * The interval in milliseconds; 0 if the key is absent.
         */
        @SerializedName("statistics.v2.minimum.interval.millis")
        private long millis;

        public boolean isActivated() {
            return activated;
        }

        public String getUrl() {
            return url;
        }

        public long getMillis() {
            return millis;
        }
    }
}
