package com.norridex.common.utils.concurrency;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} on a new thread, then {@link #finished()} on the event dispatch
 * thread. The value that construct returned is then available through {@link #getValue()} and
 * {@link #get()}.
 */
public abstract class SwingWorker {
	private Object value;
	private Thread thread;

	/**
	 * The work; runs on the worker thread. Its result becomes the value.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct has returned.
	 */
	public void finished() {
	}

	public SwingWorker() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				}
				finally {
					synchronized (SwingWorker.this) {
						thread = null;
					}
				}
				SwingUtilities.invokeLater(doFinished);
			}
		}, "SwingWorker");
	}

	/**
	 * The value construct returned, or null while it runs.
	 */
	protected synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Marks the worker thread as daemon; call before {@link #start()}.
	 */
	public synchronized void setDaemon(boolean daemon) {
		if (thread != null)
			thread.setDaemon(daemon);
	}

	public synchronized void start() {
		if (thread != null)
			thread.start();
	}

	/**
	 * Interrupts the worker thread if it still runs.
	 */
	public synchronized void interrupt() {
		if (thread != null)
			thread.interrupt();
	}

	/**
	 * Waits until construct has returned and gives its value; null if the calling thread was
	 * interrupted.
	 */
	public Object get() {
		while (true) {
			Thread t;
			synchronized (this) {
				t = thread;
			}
			if (t == null)
				return getValue();
			try {
				t.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
}
