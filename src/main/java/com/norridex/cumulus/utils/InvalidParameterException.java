package com.norridex.cumulus.utils;

/**
 * Thrown when a parameter is not valid, e.g. an item of the wrong type or a malformed path or
 * GUID.
 */
public class InvalidParameterException extends IllegalArgumentException {

	public InvalidParameterException() {
		super();
	}

	public InvalidParameterException(String message) {
		super(message);
	}
}
