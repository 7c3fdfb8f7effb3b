package com.norridex.cumulus.exceptions;

/**
 * Base runtime exception class which all thrown runtime exceptions should extend from.
 */
public class BaseRuntimeException extends RuntimeException implements CumulusExceptionDetails {

	protected String errorMessage;
	protected int errorNumber;
	protected int nativeErrorNumber;
	protected int lineNumber;
	protected String fileName;
	protected String moduleName;
	protected String messageFormat;
	protected String messageParam;

	/**
	 * Protected, so subclasses in any package can call it. The message goes both to super, for
	 * getMessage, and to errorMessage. Values are stored unchecked.
	 */
	protected BaseRuntimeException(String errorMessage, int errorNumber, int nativeErrorNumber, String fileName, int lineNumber, String moduleName, String messageFormat, String messageParam) {
		super(errorMessage);

		this.errorMessage = errorMessage;
		this.errorNumber = errorNumber;
		this.nativeErrorNumber = nativeErrorNumber;
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.moduleName = moduleName;
		this.messageFormat = messageFormat;
		this.messageParam = messageParam;
	}

	/**
	 * @return int
	 */
	public int getErrorNumber() {
		return this.errorNumber;
	}

	/**
	 * @return int
	 */
	public int getNativeErrorNumber() {
		return this.nativeErrorNumber;
	}

	/**
	 * @return filename
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * @return int
	 */
	public int getLineNumber() {
		return this.lineNumber;
	}

	/**
	 * @return moduleName
	 */
	public String getModuleName() {
		return this.moduleName;
	}

	/**
	 * Message format string
	 */
	public String getMessageFormatString() {
		return this.messageFormat;
	}

	/**
	 * Any message parameters provided with this exception
	 */
	public String getMessageParam() {
		return this.messageParam;
	}
}
