package com.norridex.cumulus.db.trigger;

/**
 * Thrown when a stored trigger refers to something that no longer exists.
 */
public class DeadTriggerException extends Exception
{
	public DeadTriggerException()
	{
		super();
	}
}
