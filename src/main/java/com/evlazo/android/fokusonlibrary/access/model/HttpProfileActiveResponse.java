/*
 * Gson parses the active profile into an id and a nested Settings object. The dotted JSON key
 * ageRating.ageLevels reaches a Java field only through @SerializedName, because a dot cannot be
 * part of a field name.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

/**
 * The active profile, with its settings.
 */
public class HttpProfileActiveResponse extends HttpBaseResponse {

    private long id;
    private Settings settings;

    public long getId() {
        return id;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Null if the reply has no settings object, and then the age level cannot be read. When only
     * the age level key is missing, it reads 0.
     */
    public static class Settings {

        /**
         * Same key as the one the profile setting update writes.
         */
        @SerializedName("ageRating.ageLevels")
        private int ageRatingAgeLevels;

        private String customLogoUrl;
        private String customSupportEmail;
        private String customSupportPhone;
        private String customSupportPageUrl;

        public int getAgeRatingAgeLevels() {
            return ageRatingAgeLevels;
        }

        public String getCustomLogoUrl() {
            return customLogoUrl;
        }

        public String getCustomSupportEmail() {
            return customSupportEmail;
        }

        public String getCustomSupportPhone() {
            return customSupportPhone;
        }

        public String getCustomSupportPageUrl() {
            return customSupportPageUrl;
        }
    }
}
