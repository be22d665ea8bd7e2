package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to the customer login. The server version comes with it in the Fokuson-Version header.
 */
public class HttpCustomerAuthResponse extends HttpBaseResponse {

    private String customerNumber;

    public String getCustomerNumber() {
        return customerNumber;
    }
}
