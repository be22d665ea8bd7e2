/*
 * Mutable bean of one recording: the setters store values without checks and the getters return
 * them. Because it is Serializable, Java serialization writes every non-static field, including
 * the Dates and enum values.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A network recording as stored locally. Dates are stored and returned by reference.
 */
public class Recording implements Serializable {

    /**
     * A fixed serial version lets serialized forms stay readable while the fields stay compatible.
     * Changing it makes streams written with the old value fail to load.
     */
    private static final long serialVersionUID = 3764910378123592617L;

    /**
     * Three separate ids: id, recordingId as text and customerRecordingId as a number. Nothing
     * here keeps them consistent with each other.
     */
    private long id;
    private String recordingId;
    private long customerRecordingId;
    private long channelId;
    private long programId;
    /**
     * Java serialization writes enum values by constant name, so renaming a constant stops older
     * serialized recordings from loading.
     */
    private RecordingType recordingType;
    private Date startTime;
    private Date endTime;
    /**
     * Null until set, like the other Date fields.
     */
    private Date playableFrom;
    private long updateTimestamp;
    private String title;
    private String longText;
    /**
     * The status text is stored as given, with no check against a known set of values.
     */
    private String status;
    /**
     * The three seconds counts are independent. Nothing here derives them from each other or from
     * the start and end dates, so a recording with a duration of 3600 and an early start of 120
     * keeps exactly those values.
     */
    private long durationSeconds;
    private long startEarlySeconds;
    private long finishLateSeconds;
    private int minimumAge;
    /**
     * Null until set, which is a third state apart from LOCKED and UNLOCKED.
     */
    private RecordingParentalLock recordingParentalLock;
    /**
     * Separate from recordingParentalLock, so setting one leaves the other unchanged.
     */
    private boolean uiParentalLocked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public long getCustomerRecordingId() {
        return customerRecordingId;
    }

    public void setCustomerRecordingId(long customerRecordingId) {
        this.customerRecordingId = customerRecordingId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public RecordingType getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(RecordingType recordingType) {
        this.recordingType = recordingType;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Nothing here checks that the start comes before the end, or that playableFrom falls between
     * them.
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

    public Date getPlayableFrom() {
        return playableFrom;
    }

    public void setPlayableFrom(Date playableFrom) {
        this.playableFrom = playableFrom;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public long getStartEarlySeconds() {
        return startEarlySeconds;
    }

    public void setStartEarlySeconds(long startEarlySeconds) {
        this.startEarlySeconds = startEarlySeconds;
    }

    public long getFinishLateSeconds() {
        return finishLateSeconds;
    }

    public void setFinishLateSeconds(long finishLateSeconds) {
        this.finishLateSeconds = finishLateSeconds;
    }

    public int getMinimumAge() {
        return minimumAge;
    }

    public void setMinimumAge(int minimumAge) {
        this.minimumAge = minimumAge;
    }

    public RecordingParentalLock getRecordingParentalLock() {
        return recordingParentalLock;
    }

    public void setRecordingParentalLock(RecordingParentalLock recordingParentalLock) {
        this.recordingParentalLock = recordingParentalLock;
    }

    public boolean isUiParentalLocked() {
        return uiParentalLocked;
    }

    public void setUiParentalLocked(boolean uiParentalLocked) {
        this.uiParentalLocked = uiParentalLocked;
    }
}
