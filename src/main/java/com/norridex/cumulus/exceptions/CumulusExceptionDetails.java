package com.norridex.cumulus.exceptions;

/**
 * The error details that both checked and unchecked Cumulus exceptions carry, for dialogs that
 * show them without knowing the exception's class.
 */
public interface CumulusExceptionDetails {

	int getErrorNumber();

	int getNativeErrorNumber();

	String getFileName();

	int getLineNumber();

	String getModuleName();

	String getMessageFormatString();

	String getMessageParam();
}
