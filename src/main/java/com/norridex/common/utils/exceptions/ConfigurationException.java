package com.norridex.common.utils.exceptions;

/**
 * Thrown when a configuration is missing or inconsistent.
 */
public class ConfigurationException extends Exception {
	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message) {
		super(message);
	}
}
