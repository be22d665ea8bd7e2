/*
 * Holds one program of a station listing as Gson fills it from the JSON keys of the same names.
 * The getters return the fields as they are, with no conversion or checks.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * One program of an EPG station.
 */
public class HttpStationResponse extends HttpBaseResponse {

    /**
     * The station id of the program, a decimal number as text.
     */
    private String id;

    /**
     * Date texts, parsed with Util.parseDateTime.
     */
    private String startTime;
    /**
     * endTime follows the same date text rule as startTime above.
     */
    private String endTime;
    private String genre;
    private String longText;
    private String shortText;
    private String title;
    /**
     * The booleans and minimumAge fall back to false and 0 when the reply lacks their keys, so an
     * absent key reads as not recordable, with no age limit.
     */
    private boolean hasImage;
    private boolean recordable;
    private int minimumAge;

    /**
     * Returns the text as sent, so a caller that needs the number must parse it.
     */
    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGenre() {
        return genre;
    }

    public String getLongText() {
        return longText;
    }

    public String getShortText() {
        return shortText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public int getMinimumAge() {
        return minimumAge;
    }
}
