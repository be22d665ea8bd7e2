package com.evlazo.android.fokusonlibrary.access.model;

import java.util.Arrays;
import java.util.List;

/**
 * GET of custom options. The keys to ask for are fixed here and sent as "key" parameters.
 */
public class HttpPropertyCustomRequest extends HttpBaseRequest {

    private List<String> keys = Arrays.asList("ageRating.ageLevels");

    public List<String> getKeys() {
        return keys;
    }
}
