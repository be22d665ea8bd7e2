package com.evlazo.android.fokusonlibrary.access.model;

import java.util.Arrays;
import java.util.List;

/**
 * GET of system settings. The keys to ask for are fixed here and sent as "key" parameters.
 */
public class HttpPropertySystemRequest extends HttpBaseRequest {

    private List<String> keys = Arrays.asList("customer.can.overwrite.parental.lock");

    public List<String> getKeys() {
        return keys;
    }
}
