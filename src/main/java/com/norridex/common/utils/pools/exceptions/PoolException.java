package com.norridex.common.utils.pools.exceptions;

/**
 * Thrown when a pool cannot hand out or create an object.
 */
public class PoolException extends Exception {
	public PoolException(String message) {
		super(message);
	}

	public PoolException(String message, Exception cause) {
		super(message, cause);
	}
}
