/*
 * Describes one downloaded media item as a mutable bean: the local paths and URLs of the asset and
 * its image, progress and status counters, duration, size, expiry, last playback position, and a
 * free-form metadata string. Apart from getters and setters, the only logic is toString for
 * logging and an identity based on uuid alone. Two Download objects with the same uuid compare
 * equal whatever their progress, paths or status, so a set or map keeps a single entry per uuid
 * when updated copies arrive. Unlike Channel, it does not implement Serializable.
 */
package com.evlazo.android.fokusonlibrary.model;

public class Download {

    private String assetLocalPath;
    private int downloadProgress;
    /**
     * Starts at -1 rather than the int default 0, so a new Download reports -1 until
     * setDownloadStatus is called. downloadProgress and downloadManagerStatus start at 0.
     */
    private int downloadStatus = -1;
    private long duration;
    private long expire;
    /**
     * id and uuid are separate strings, and only uuid takes part in equals and hashCode.
     */
    private String id;
    private String imageAssetLocalPath;
    private String imageUrl;
    private long lastPosition;
    private long lastViewed;
    private String metadata;
    private String originUrl;
    private long size;
    private String title;
    private String uuid;
    private String type;
    private String imageId;

    public int getDownloadManagerStatus() {
        return downloadManagerStatus;
    }

    public void setDownloadManagerStatus(int downloadManagerStatus) {
        this.downloadManagerStatus = downloadManagerStatus;
    }

    /**
     * Declared after its accessors, which Java allows. It is stored separately from
     * downloadStatus, and neither field affects equality.
     */
    private int downloadManagerStatus;

    public String getAssetLocalPath() {
        return assetLocalPath;
    }

    public void setAssetLocalPath(String assetLocalPath) {
        this.assetLocalPath = assetLocalPath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageAssetLocalPath() {
        return imageAssetLocalPath;
    }

    public void setImageAssetLocalPath(String imageAssetLocalPath) {
        this.imageAssetLocalPath = imageAssetLocalPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getLastViewed() {
        return lastViewed;
    }

    public void setLastViewed(long lastViewed) {
        this.lastViewed = lastViewed;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    /**
     * Declared after its accessors; it is included in toString but not in equality.
     */
    private String assetUrl;

    public String getImageAssetUrl() {
        return imageAssetUrl;
    }

    public void setImageAssetUrl(String imageAssetUrl) {
        this.imageAssetUrl = imageAssetUrl;
    }

    private String imageAssetUrl;

    @Override
    public String toString() {
        // Lists every field, including the two URL fields declared further down, and prints null
        // strings as "null".
        return "Download{" +
                "assetLocalPath='" + assetLocalPath + '\'' +
                ", downloadProgress=" + downloadProgress +
                ", downloadStatus=" + downloadStatus +
                ", duration=" + duration +
                ", expire=" + expire +
                ", id='" + id + '\'' +
                ", imageAssetLocalPath='" + imageAssetLocalPath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", lastPosition=" + lastPosition +
                ", lastViewed=" + lastViewed +
                ", metadata='" + metadata + '\'' +
                ", originUrl='" + originUrl + '\'' +
                ", size=" + size +
                ", title='" + title + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type='" + type + '\'' +
                ", imageId='" + imageId + '\'' +
                ", downloadManagerStatus=" + downloadManagerStatus +
                ", assetUrl='" + assetUrl + '\'' +
                ", imageAssetUrl='" + imageAssetUrl + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a plain Download.
        if (o == null || getClass() != o.getClass()) return false;

        Download download = (Download) o;

        // Compares uuid only, with null handled safely. For example, two downloads with uuid "a"
        // but progress 10 and 90 are equal, and two downloads whose uuid is null are also equal to
        // each other.
        return uuid != null ? uuid.equals(download.uuid) : download.uuid == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null uuid, consistent with equals, so all downloads without a uuid share
        // a single hash bucket.
        return uuid != null ? uuid.hashCode() : 0;
    }
}
