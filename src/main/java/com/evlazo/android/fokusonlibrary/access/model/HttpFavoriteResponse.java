package com.evlazo.android.fokusonlibrary.access.model;

import java.util.List;

/**
 * One favorite list. Read as an array from the GET and as a single object from POST and PUT.
 */
public class HttpFavoriteResponse extends HttpBaseResponse {

    private long id;
    private String name;
    private String channelType;
    private boolean selected;
    private int sortOrder;

    /**
     * Channel ids in list order.
     */
    private List<Long> favoriteListOrder;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannelType() {
        return channelType;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public List<Long> getFavoriteListOrder() {
        return favoriteListOrder;
    }
}
