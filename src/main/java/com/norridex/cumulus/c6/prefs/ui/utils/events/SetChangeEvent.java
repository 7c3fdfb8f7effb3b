package com.norridex.cumulus.c6.prefs.ui.utils.events;

import java.util.EventObject;

/**
 * Tells that a set was added, removed, renamed or made the default; it carries the set's name.
 */
public class SetChangeEvent extends EventObject
{
	private String setName;

	public SetChangeEvent(Object source, String setName)
	{
		super(source);
		this.setName = setName;
	}

	public String getSetName()
	{
		return setName;
	}
}
