/*
 * A checked exception that carries only a message, so callers must declare or catch it.
 */
package com.evlazo.android.fokusonlibrary.model;

public class UserMissingException extends Exception {

	private static final long serialVersionUID = 2267050029130091199L;

	public UserMissingException(String message) {
		super(message);
	}
	
}
