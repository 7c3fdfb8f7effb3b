package com.norridex.cumulus.c6.prefs.ui.utils;

import com.norridex.cumulus.utils.JPack;

/**
 * A scripting command for the preferences plug-in: the command number, the collection window it
 * is for (0 for the current one) and its parameter, e.g. the list of names to jump to.
 */
public class CommandWrapper
{
	private static final int KEY_COMMAND = JPack.buildKey("Comd");
	private static final int KEY_COLLECTION_WINDOW_ID = JPack.buildKey("CWID");
	private static final int KEY_PARAMETER = JPack.buildKey("Parm");

	private JPack command;

	public CommandWrapper(JPack command)
	{
		this.command = command;
	}

	/**
	 * 0 when the pack holds no command.
	 */
	public int getCommand()
	{
		return command.hasItem(KEY_COMMAND) ? command.getInt(KEY_COMMAND) : 0;
	}

	public int getCollectionWindowID()
	{
		return command.hasItem(KEY_COLLECTION_WINDOW_ID) ? command.getInt(KEY_COLLECTION_WINDOW_ID) : 0;
	}

	/**
	 * Null when the command has no parameter.
	 */
	public JPack getParameter()
	{
		return command.hasItem(KEY_PARAMETER) ? command.getPackage(KEY_PARAMETER) : null;
	}
}
