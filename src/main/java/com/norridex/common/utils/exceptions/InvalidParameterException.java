package com.norridex.common.utils.exceptions;

/**
 * Thrown when a parameter is not valid, e.g. a child node of the wrong type.
 */
public class InvalidParameterException extends IllegalArgumentException {

	public InvalidParameterException(String message) {
		super(message);
	}
}
