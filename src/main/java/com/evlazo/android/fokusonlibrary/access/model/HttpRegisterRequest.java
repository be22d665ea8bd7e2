package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * Device registration (POST with the values in the query string, no body). The user and the
 * player are only carried along to the success listener.
 */
public class HttpRegisterRequest extends HttpBaseRequest {

    private User user;
    private FoMediaPlayer foMediaPlayer;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public FoMediaPlayer getFoMediaPlayer() {
        return foMediaPlayer;
    }

    public void setFoMediaPlayer(FoMediaPlayer foMediaPlayer) {
        this.foMediaPlayer = foMediaPlayer;
    }
}
