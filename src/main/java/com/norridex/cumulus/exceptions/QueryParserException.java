package com.norridex.cumulus.exceptions;

/**
 * Thrown when a query string cannot be parsed.
 */
public class QueryParserException extends BaseException {

	/**
	 * Called by the native side with the full error details.
	 */
	public QueryParserException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public QueryParserException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
