package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Favorite lists: GET of all lists, POST of a new list and PUT of an existing one. The POST/PUT
 * body holds only the @Expose fields. The player version is only carried along to the success
 * listener of the GET.
 */
public class HttpFavoriteRequest extends HttpBaseRequest {

    @Expose
    private String name;

    @Expose
    private String channelType;

    @Expose
    private int sortOrder;

    @Expose
    private boolean selected;

    /**
     * Channel ids in list order.
     */
    @Expose
    private List<Long> favoriteListOrder;

    private String foPlayerVersion;

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFavoriteListOrder(List<Long> favoriteListOrder) {
        this.favoriteListOrder = favoriteListOrder;
    }

    public String getFoPlayerVersion() {
        return foPlayerVersion;
    }

    public void setFoPlayerVersion(String foPlayerVersion) {
        this.foPlayerVersion = foPlayerVersion;
    }
}
