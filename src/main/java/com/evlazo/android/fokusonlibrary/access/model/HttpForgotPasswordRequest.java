package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Forgot-password call. The form body "email=..&lang=.." is built by the service from these
 * values.
 */
public class HttpForgotPasswordRequest extends HttpBaseRequest {

    private String email;
    private String lang;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
