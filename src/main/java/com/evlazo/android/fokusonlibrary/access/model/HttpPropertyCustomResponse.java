package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Custom options asked for by HttpPropertyCustomRequest.
 */
public class HttpPropertyCustomResponse extends HttpBaseResponse {

    /**
     * The age levels the profile can be set to.
     */
    @SerializedName("ageRating.ageLevels")
    private List<String> ageRatingAgeLevels;

    public List<String> getAgeRatingAgeLevels() {
        return ageRatingAgeLevels;
    }
}
