/*
 * Mutable event bean whose setters store values unchecked. Plain Gson writes every non-static,
 * non-transient field, so all nine fields go into the uploaded JSON, including id, allowSubmission
 * and updateTimestamp. By default Gson leaves out fields that are null.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * A statistics event. It is serialized with Gson into the statistics request, so the field names
 * are the JSON keys. time holds epoch milliseconds as text.
 */
public class StatisticEvent {

    /**
     * Defaults to 0 and is still written to the JSON.
     */
    private long id;
    private String ref;
    private String name;
    private String type;
    /**
     * Kept as text, so it is written as a JSON string and not as a number.
     */
    private String time;
    /**
     * A primitive, so it is always written; an unset duration appears as 0.
     */
    private long duration;
    /**
     * When null, Gson leaves the key out of the event.
     */
    private String extra;
    /**
     * false until set, and written to the JSON like the other fields.
     */
    private boolean allowSubmission;
    private long updateTimestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isAllowSubmission() {
        return allowSubmission;
    }

    public void setAllowSubmission(boolean allowSubmission) {
        this.allowSubmission = allowSubmission;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
