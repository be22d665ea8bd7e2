package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * Customer login (GET, nothing sent; the credentials go into the Basic auth header). The values
 * are kept for the success listener, which builds the user and registers the device with them.
 */
public class HttpCustomerAuthRequest extends HttpBaseRequest {

    private String username;
    private String password;
    private boolean automaticLogin;
    private FoMediaPlayer foMediaPlayer;

    public HttpCustomerAuthRequest(String username, String password, boolean automaticLogin, FoMediaPlayer foMediaPlayer) {
        this.username = username;
        this.password = password;
        this.automaticLogin = automaticLogin;
        this.foMediaPlayer = foMediaPlayer;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutomaticLogin() {
        return automaticLogin;
    }

    public FoMediaPlayer getFoMediaPlayer() {
        return foMediaPlayer;
    }
}
