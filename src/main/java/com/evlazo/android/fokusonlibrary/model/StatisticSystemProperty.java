package com.evlazo.android.fokusonlibrary.model;

/**
 * Unlike the other model classes this is not Serializable; every field keeps its Java default (0,
 * false, null) until set.
 */
public class StatisticSystemProperty {

	private long millis;		// The sampling in millis seconds
	private boolean activated;	// True, or false to deactivate sampling
	private String url;			// The url to which the statistic must be sent
	private int maxBatchSize;
	
	public long getMillis() {
		return millis;
	}
	public void setMillis(long millis) {
		this.millis = millis;
	}
	public boolean isActivated() {
		return activated;
	}
	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getMaxBatchSize() {
		return maxBatchSize;
	}
	public void setMaxBatchSize(int batchSize) {
		this.maxBatchSize = batchSize;
	}
	
	@Override
	public String toString() {
		// The output labels maxBatchSize as batchSize.
		return "StatisticProperty [millis=" + millis + ", activated="
				+ activated + ", url=" + url + ", batchSize=" + maxBatchSize + "]";
	}
	
	
}
