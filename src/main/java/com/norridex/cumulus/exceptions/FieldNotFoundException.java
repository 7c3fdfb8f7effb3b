package com.norridex.cumulus.exceptions;

/**
 * Thrown when a requested field is not in the layout.
 */
public class FieldNotFoundException extends BaseRuntimeException {

	/**
	 * Called by the native side with the full error details.
	 */
	public FieldNotFoundException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public FieldNotFoundException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
