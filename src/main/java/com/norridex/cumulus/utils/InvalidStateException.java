package com.norridex.cumulus.utils;

/**
 * Thrown when an object is not in the state an operation needs, e.g. data not read yet.
 */
public class InvalidStateException extends Exception {

	public InvalidStateException() {
		super();
	}

	public InvalidStateException(String message) {
		super(message);
	}

	public InvalidStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
