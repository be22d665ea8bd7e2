/*
 * Plain mutable holder of one favorite list. The setters store what they are given without checks
 * or copies, and the getters return it unchanged.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.List;

/**
 * A favorite list. favoriteListOrder holds the channel ids of the list in their order.
 */
public class Favorite {

    /**
     * id and favoriteId are separate fields, and nothing here keeps them related.
     */
    private long id;
    private long favoriteId;
    private String name;
    private String channelType;
    private int sortOrder;
    /**
     * Defaults to false until set.
     */
    private boolean selected;
    /**
     * Stored and returned by reference, so changes made through the returned list show in this
     * object. It is null until set, and nothing here stops duplicate ids.
     */
    private List<Long> favoriteListOrder;

    public void setId(long id) {
        this.id = id;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Long> getFavoriteListOrder() {
        return favoriteListOrder;
    }

    public void setFavoriteListOrder(List<Long> favoriteListOrder) {
        this.favoriteListOrder = favoriteListOrder;
    }
}
