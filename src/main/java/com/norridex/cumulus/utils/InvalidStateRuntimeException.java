package com.norridex.cumulus.utils;

/**
 * Unchecked form of InvalidStateException, for states that callers cannot handle.
 */
public class InvalidStateRuntimeException extends RuntimeException {

	public InvalidStateRuntimeException(String message) {
		super(message);
	}
}
