/*
 * Mutable EPG bean whose setters store values unchecked and whose getters return them. clone gives
 * a field-by-field copy of a whole entry. Because it is Serializable, Java serialization writes
 * every non-static field, including the Dates.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One EPG entry of a channel, or a placeholder row of the program list (see itemType). Dates are
 * stored and returned by reference.
 */
public class Program implements Serializable, Cloneable {

    /**
     * A fixed serial version lets serialized forms stay readable while the fields stay compatible.
     * Changing it makes streams written with the old value fail to load.
     */
    private static final long serialVersionUID = -2218406319826581372L;

    /**
     * Primitive fields start at 0 or false until their setters run, so an unset program has id 0,
     * no age limit and is not recordable.
     */
    private long id;
    /**
     * The station id is text, while channelId and epgStationId are numbers.
     */
    private String stationId;
    private long channelId;
    private long epgStationId;
    private Date startTime;
    private Date endTime;
    private String title;
    private String genre;
    private String shortText;
    private String longText;
    private long updateTimestamp;
    private int itemType;
    private int minimumAge;
    private boolean hasImage;
    private boolean recording;
    private boolean recordable;
    private boolean uiParentalLocked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setEpgStationId(long epgStationId) {
        this.epgStationId = epgStationId;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Nothing here checks that the start comes before the end, or that either is non-null.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * 0 unless set.
     */
    public int getMinimumAge() {
        return minimumAge;
    }

    public void setMinimumAge(int minimumAge) {
        this.minimumAge = minimumAge;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    /**
     * A flag of its own, which nothing here derives from minimumAge.
     */
    public boolean isUiParentalLocked() {
        return uiParentalLocked;
    }

    public void setUiParentalLocked(boolean uiParentalLocked) {
        this.uiParentalLocked = uiParentalLocked;
    }

    /**
     * A shallow copy: the start and end Date objects are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field. Primitives are duplicated, and String references are
        // shared but cannot change, so only the start and end Dates are effectively shared. The
        // class implements Cloneable, so the declared CloneNotSupportedException is not thrown by
        // this call.
        return super.clone();
    }
}
