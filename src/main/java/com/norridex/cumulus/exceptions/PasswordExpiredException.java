package com.norridex.cumulus.exceptions;

/**
 * Thrown when the server refuses a login because the user's password has expired.
 */
public class PasswordExpiredException extends BaseException {

	/**
	 * Called by the native side with the full error details.
	 */
	public PasswordExpiredException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public PasswordExpiredException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
