package com.norridex.common.utils.concurrency;

/**
 * A counting semaphore: {@link #acquire()} waits for a permit, {@link #release()} returns one.
 */
public class Semaphore extends java.util.concurrent.Semaphore {
	private static final long serialVersionUID = 1L;

	public Semaphore(int permits) {
		super(permits);
	}
}
