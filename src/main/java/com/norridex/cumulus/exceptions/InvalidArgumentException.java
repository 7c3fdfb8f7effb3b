package com.norridex.cumulus.exceptions;

/**
 * Thrown when an argument passed to a Cumulus call is not valid.
 */
public class InvalidArgumentException extends BaseRuntimeException {

	/**
	 * Called by the native side with the full error details.
	 */
	public InvalidArgumentException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public InvalidArgumentException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
