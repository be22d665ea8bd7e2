/*
 * Unchecked exception that carries only a message, so throwers need not declare it.
 */
package com.evlazo.android.fokusonlibrary.model;

public class EndpointServiceException extends RuntimeException {
	private static final long serialVersionUID = 5185347396266176045L;

	public EndpointServiceException(String message) {
        super(message);
    }
}
