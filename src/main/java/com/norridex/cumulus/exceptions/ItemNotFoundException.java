package com.norridex.cumulus.exceptions;

/**
 * Thrown when a requested item does not exist.
 */
public class ItemNotFoundException extends BaseRuntimeException {

	/**
	 * Called by the native side with the full error details.
	 */
	public ItemNotFoundException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public ItemNotFoundException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
