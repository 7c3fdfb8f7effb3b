package com.norridex.cumulus.utils;

/**
 * Thrown when a stored value has another type than the one asked for.
 */
public class InvalidTypeException extends Exception {

	public InvalidTypeException() {
		super();
	}

	public InvalidTypeException(String message) {
		super(message);
	}
}
