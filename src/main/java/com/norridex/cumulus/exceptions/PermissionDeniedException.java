package com.norridex.cumulus.exceptions;

/**
 * Thrown when the current user lacks the permission a call needs.
 */
public class PermissionDeniedException extends BaseRuntimeException {

	/**
	 * Called by the native side with the full error details.
	 */
	public PermissionDeniedException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public PermissionDeniedException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
