/*
 * Gson fills each element of the channel list by matching JSON keys to these private field names.
 * A key that is absent leaves its field at the Java default.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * One channel of the channel list. The array order is the channel sort order.
 */
public class HttpChannelResponse extends HttpBaseResponse {

    /**
     * Numeric and boolean fields become 0 and false when their key is missing, so a missing id
     * reads as channel 0 rather than failing the parse.
     */
    private long id;
    private String name;
    private String channelType;
    private String description;
    private long epgStationId;
    private String operatorRef;
    private boolean timeshiftable;
    private boolean parentalLock;

    /**
     * May be missing, then the channel has no icon.
     */
    private IconImage iconImage;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDescription() {
        return description;
    }

    public long getEpgStationId() {
        return epgStationId;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public boolean isTimeshiftable() {
        return timeshiftable;
    }

    public boolean isParentalLock() {
        return parentalLock;
    }

    public IconImage getIconImage() {
        return iconImage;
    }

    /**
     * Static so Gson can build it without an enclosing HttpChannelResponse. Its three text parts
     * stay null when their keys are missing.
     */
    public static class IconImage {

        private String id;
        private String ref;
        private String ext;

        public String getId() {
            return id;
        }

        public String getRef() {
            return ref;
        }

        public String getExt() {
            return ext;
        }
    }
}
