package com.norridex.cumulus.server.esp.modules.dbmirror;

/**
 * Thrown by a DBMirrorWorker when it cannot mirror.
 */
public class MirroringException extends Exception
{
	public MirroringException(String message)
	{
		super(message);
	}

	public MirroringException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
