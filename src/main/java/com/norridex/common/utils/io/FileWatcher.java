package com.norridex.common.utils.io;

import java.io.File;

/**
 * FileWatcher wakes up in specified delay and checks if the associated file has
 * changed (lastModified).
 * 
 * After a change is detected, onFileChange() is called by a concrete implementation of this class
 */
public abstract class FileWatcher extends Thread
{
	public static final long DEFAULT_DELAY = 60 * 1000;
	protected File file;
	protected long delay = DEFAULT_DELAY;
	private long lastModified;
	private volatile boolean interrupted = false;

	protected FileWatcher(File file)
	{
		this.file = file;
		if (this.file != null)
		{
			lastModified = this.file.lastModified();
		}
		else
		{
			lastModified = 0;
		}
		setDaemon(true);
	}

	/**
	 * Change the check interval (default 60 000 ms = 60 seconds)
	 * 
	 * @param delay in ms
	 */
	public void setDelay(long delay)
	{
		this.delay = delay;
	}

	/**
	 * Called when a file modification is recognized
	 */
	protected abstract void onFileChange();

	/**
	 * The check method compares lastModified() of {@link #file} with the saved timestamp. If they are different, we
	 * write the new lastModified to our datastructure and call {@link #onFileChange()}
	 * <p>
	 * This basic method can be overwritten to get different behaviour
	 */
	protected void check()
	{
		try
		{
			if (file != null && file.exists())
			{
				long modified = file.lastModified();
				if (modified > lastModified)
				{
					lastModified = modified;
					onFileChange();
				}
			}
		}
		catch (SecurityException e)
		{
			interrupted = true;
		}
	}

	/**
	 * Halt the thread
	 */
	public void halt()
	{
		interrupted = true;
		interrupt();
	}

	@Override
	public void run()
	{
		while (!interrupted)
		{
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException e)
			{
				// Let it continue
			}

			check();
		}
	}

}
