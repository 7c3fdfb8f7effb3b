package com.norridex.cumulus.logmanager;

/**
 * Thrown when the server refuses to save the log settings of a catalog.
 */
public class CumulusLogManagerException extends Exception
{
	public CumulusLogManagerException(String message)
	{
		super(message);
	}
}
