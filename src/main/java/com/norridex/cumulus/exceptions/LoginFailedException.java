package com.norridex.cumulus.exceptions;

/**
 * Thrown when the server refuses the given user name or password.
 */
public class LoginFailedException extends BaseException {

	/**
	 * Called by the native side with the full error details.
	 */
	public LoginFailedException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public LoginFailedException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
