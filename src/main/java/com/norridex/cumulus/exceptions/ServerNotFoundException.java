package com.norridex.cumulus.exceptions;

/**
 * Thrown when the named server cannot be reached.
 */
public class ServerNotFoundException extends BaseException {

	/**
	 * Called by the native side with the full error details.
	 */
	public ServerNotFoundException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public ServerNotFoundException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
