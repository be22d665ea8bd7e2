/*
 * Holds one TV channel as a mutable, serializable bean: its identifiers, icon references, sort and
 * favourite settings, the title and times of the current and the next programme, and lock flags.
 * Every field is read and written through plain getters and setters with no checks, so callers
 * must keep related values consistent themselves, such as a programme's start and end dates.
 * Identity covers only part of the data: equals and hashCode use the same thirteen fields, which
 * are the ids, the type, the description, the name, the operator reference, the four icon fields,
 * sortOrderChannel and updateTimestamp. Two channels that differ only in programme, lock,
 * timeshift or favourite data therefore compare equal. toString prints every field for logging.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;
import java.util.Date;

public class Channel implements Serializable {

	/**
	 * A fixed version id lets Java serialization accept stored or transferred instances after
	 * recompiling, instead of failing on a newly computed id.
	 */
	private static final long serialVersionUID = 5995249918636191725L;

    private String operatorRef;
    private String channelType;
    private String description;
    private long epgStationId;
    private String name;
    /**
     * id, channelId and epgStationId are three separate longs, and equals compares all three, so
     * two channels must match on each of them to be equal.
     */
    private long id;
    private String iconImageRef;
    private String iconImageId;
    private String iconImageExt;
    private String iconImageUrl;
    private long channelId;
    /**
     * Starts at 0 and takes part in equals and hashCode, so two snapshots of the same channel with
     * different timestamps compare unequal.
     */
    private long updateTimestamp = 0;
    /**
     * sortOrderChannel is part of the identity but sortOrderFavorite is not, so reordering
     * favourites leaves the hash unchanged while changing the channel order does not.
     */
    private int sortOrderChannel;
    private int sortOrderFavorite;
    /**
     * Defaults to true, so a freshly created channel counts as visible among favourites until a
     * caller clears the flag.
     */
    private boolean visibleFavorite = true;
    
    private String programNowTitle;

    private Date programNowStartTime;

    private Date programNowEndTime;

    /**
     * Both recording flags start false and are changed only through their setters.
     */
    private boolean programNowRecording = false;

    private String programNextTitle;

    private Date programNextStartTime;

    private Date programNextEndTime;

    private boolean programNextRecording = false;

    /**
     * Defaults to true, unlike the other boolean flags, which all start false.
     */
    private boolean timeshiftable = true;

    public long getUnixTimeEndHour() {
        return unixTimeEndHour;
    }

    public void setUnixTimeEndHour(long unixTimeEndHour) {
        this.unixTimeEndHour = unixTimeEndHour;
    }

    /**
     * Declared after its accessors; field order does not matter for access in Java. It starts at 0
     * and is left out of equality.
     */
    private long unixTimeEndHour = 0;

    private boolean parentalLock = false;

    /**
     * Starts at ChannelLock.UNDEFINED rather than null, so getChannelLock returns a non-null value
     * unless a caller explicitly sets null.
     */
    private ChannelLock channelLock = ChannelLock.UNDEFINED;
    /**
     * Starts at 0; like the lock itself, it has no effect on equals or hashCode.
     */
    private long channelLockValidationTimestamp = 0;

    public boolean isParentalLock() {
        return parentalLock;
    }

    public void setParentalLock(boolean parentalLock) {
        this.parentalLock = parentalLock;
    }

    public boolean isTimeshiftable() {
        return timeshiftable;
    }

    public void setTimeshiftable(boolean timeshiftable) {
        this.timeshiftable = timeshiftable;
    }

    public boolean isProgramNextRecording() {
        return programNextRecording;
    }

    public void setProgramNextRecording(boolean programNextRecording) {
        this.programNextRecording = programNextRecording;
    }

    public Date getProgramNextEndTime() {
        return programNextEndTime;
    }

    public void setProgramNextEndTime(Date programNextEndTime) {
        this.programNextEndTime = programNextEndTime;
    }

    public boolean isProgramNowRecording() {
        return programNowRecording;
    }

    public void setProgramNowRecording(boolean programNowRecording) {
        this.programNowRecording = programNowRecording;
    }

    public Date getProgramNowEndTime() {
        return programNowEndTime;
    }

    public void setProgramNowEndTime(Date programNowEndTime) {
        this.programNowEndTime = programNowEndTime;
    }

    public Date getProgramNextStartTime() {
        return programNextStartTime;
    }

    public void setProgramNextStartTime(Date programNextStartTime) {
        this.programNextStartTime = programNextStartTime;
    }

    public String getProgramNextTitle() {
        return programNextTitle;
    }

    public void setProgramNextTitle(String programNextTitle) {
        this.programNextTitle = programNextTitle;
    }

    public Date getProgramNowStartTime() {
        return programNowStartTime;
    }

    public void setProgramNowStartTime(Date programNowStartTime) {
        this.programNowStartTime = programNowStartTime;
    }

    public String getProgramNowTitle() {
        return programNowTitle;
    }

    public void setProgramNowTitle(String programNowTitle) {
        this.programNowTitle = programNowTitle;
    }
    
    public String getOperatorRef() {
        return operatorRef;
    }

    public void setOperatorRef(String operatorRef) {
        this.operatorRef = operatorRef;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getEpgStationId() {
        return epgStationId;
    }

    public void setEpgStationId(long epgStationId) {
        this.epgStationId = epgStationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIconImageId() {
        return iconImageId;
    }

    public void setIconImageId(String iconImageId) {
        this.iconImageId = iconImageId;
    }

	/**
	 * Static accessor that returns the serialization version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getIconImageRef() {
		return iconImageRef;
	}

	public void setIconImageRef(String iconImageRef) {
		this.iconImageRef = iconImageRef;
	}

	public String getIconImageExt() {
		return iconImageExt;
	}

	public void setIconImageExt(String iconImageExt) {
		this.iconImageExt = iconImageExt;
	}

	public long getUpdateTimestamp() {
		return updateTimestamp;
	}

	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	public int getSortOrderChannel() {
		return sortOrderChannel;
	}

	public void setSortOrderChannel(int sortOrderChannel) {
		this.sortOrderChannel = sortOrderChannel;
	}

	public int getSortOrderFavorite() {
		return sortOrderFavorite;
	}

	public void setSortOrderFavorite(int sortOrderFavorite) {
		this.sortOrderFavorite = sortOrderFavorite;
	}

	public boolean isVisibleFavorite() {
		return visibleFavorite;
	}

	public void setVisibleFavorite(boolean visibleFavorite) {
		this.visibleFavorite = visibleFavorite;
	}

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    @Override
	public String toString() {
		// Concatenates every instance field. Null strings and dates print as "null", and the dates
		// use Date.toString, which formats them in the default time zone.
		return "Channel{" +
				"operatorRef='" + operatorRef + '\'' +
				", channelType='" + channelType + '\'' +
				", description='" + description + '\'' +
				", epgStationId=" + epgStationId +
				", name='" + name + '\'' +
				", id=" + id +
				", iconImageRef='" + iconImageRef + '\'' +
				", iconImageId='" + iconImageId + '\'' +
				", iconImageExt='" + iconImageExt + '\'' +
				", iconImageUrl='" + iconImageUrl + '\'' +
				", channelId=" + channelId +
				", updateTimestamp=" + updateTimestamp +
				", sortOrderChannel=" + sortOrderChannel +
				", sortOrderFavorite=" + sortOrderFavorite +
				", visibleFavorite=" + visibleFavorite +
				", programNowTitle='" + programNowTitle + '\'' +
				", programNowStartTime=" + programNowStartTime +
				", programNowEndTime=" + programNowEndTime +
				", programNowRecording=" + programNowRecording +
				", programNextTitle='" + programNextTitle + '\'' +
				", programNextStartTime=" + programNextStartTime +
				", programNextEndTime=" + programNextEndTime +
				", programNextRecording=" + programNextRecording +
				", timeshiftable=" + timeshiftable +
				", unixTimeEndHour=" + unixTimeEndHour +
				", parentalLock=" + parentalLock +
				", channelLock=" + channelLock +
				", channelLockValidationTimestamp=" + channelLockValidationTimestamp +
				", uiParentalLocked=" + uiParentalLocked +
				'}';
	}

    public ChannelLock getChannelLock() {
        return channelLock;
    }

    public void setChannelLock(ChannelLock channelLock) {
        this.channelLock = channelLock;
    }

    public long getChannelLockValidationTimestamp() {
        return channelLockValidationTimestamp;
    }

    public void setChannelLockValidationTimestamp(long channelLockValidationTimestamp) {
        this.channelLockValidationTimestamp = channelLockValidationTimestamp;
    }

    public boolean isUiParentalLocked() {
        return uiParentalLocked;
    }

    public void setUiParentalLocked(boolean uiParentalLocked) {
        this.uiParentalLocked = uiParentalLocked;
    }

    /**
     * Kept apart from parentalLock; both start false and neither affects equality, so toggling
     * either leaves the hash stable.
     */
    private boolean uiParentalLocked = false;

    /**
     * Uses the usual 31-multiplier scheme over the fields equals compares. The program now/next,
     * lock, parental, timeshift, unixTimeEndHour and favourite fields are left out, so updating
     * them never changes the hash. Mutating a
     * hashed field while the channel is a HashSet member or HashMap key makes it unreachable
     * there.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		// Starting at 1 rather than 0 means that leading zero or null fields still shift the later
		// contributions through the multiplier.
		int result = 1;
		// Folds the 64-bit value into an int by XORing its high and low halves. For example,
		// channelId = 2^32 + 5 gives (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
		result = prime * result + (int) (channelId ^ (channelId >>> 32));
		result = prime * result + ((channelType == null) ? 0 : channelType.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + (int) (epgStationId ^ (epgStationId >>> 32));
		result = prime * result + ((iconImageExt == null) ? 0 : iconImageExt.hashCode());
		result = prime * result + ((iconImageId == null) ? 0 : iconImageId.hashCode());
		result = prime * result + ((iconImageRef == null) ? 0 : iconImageRef.hashCode());
        result = prime * result + ((iconImageUrl == null) ? 0 : iconImageUrl.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((operatorRef != null ? operatorRef.hashCode() : 0));
		// The int sort order is added directly, with no folding needed.
		result = prime * result + (int) (sortOrderChannel);
		result = prime * result + (int) (updateTimestamp ^ (updateTimestamp >>> 32));
		return result;
	}

	@SuppressWarnings("RedundantIfStatement")
    @Override
	public boolean equals(Object obj) {
		// A reference match returns at once without comparing any fields.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// Channel, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		Channel other = (Channel) obj;
		if (channelId != other.channelId)
			return false;
		// Null-safe comparison: two nulls count as equal, while null against a value returns
		// false. The same pattern repeats for each string field below.
		if (channelType == null) {
			if (other.channelType != null)
				return false;
		} else if (!channelType.equals(other.channelType))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (epgStationId != other.epgStationId)
			return false;
		if (iconImageExt == null) {
			if (other.iconImageExt != null)
				return false;
		} else if (!iconImageExt.equals(other.iconImageExt))
			return false;
		if (iconImageId == null) {
			if (other.iconImageId != null)
				return false;
		} else if (!iconImageId.equals(other.iconImageId))
			return false;
		if (iconImageRef == null) {
			if (other.iconImageRef != null)
				return false;
		} else if (!iconImageRef.equals(other.iconImageRef))
			return false;
        if (iconImageUrl == null) {
            if (other.iconImageUrl != null)
                return false;
        } else if (!iconImageUrl.equals(other.iconImageUrl))
            return false;
		if (id != other.id)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (operatorRef == null) {
			if (other.operatorRef != null)
				return false;
		} else if (!operatorRef.equals(other.operatorRef))
			return false;
		if (sortOrderChannel != other.sortOrderChannel)
			return false;
		if (updateTimestamp != other.updateTimestamp)
			return false;
		// Reached only when all thirteen fields match. These are exactly the fields that hashCode
		// mixes, so equal channels always hash equally.
		return true;
	}
}
