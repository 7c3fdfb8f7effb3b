package com.norridex.cumulus.exceptions;

/**
 * Thrown when an asset reference cannot be resolved to an asset.
 */
public class UnresolvableAssetReferenceException extends BaseRuntimeException {

	/**
	 * Called by the native side with the full error details.
	 */
	public UnresolvableAssetReferenceException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName, messageFormat, messageParam);
	}

	public UnresolvableAssetReferenceException(String errorMessage) {
		super(errorMessage, 0, 0, null, 0, null, null, null);
	}
}
