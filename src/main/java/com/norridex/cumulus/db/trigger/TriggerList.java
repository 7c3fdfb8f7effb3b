package com.norridex.cumulus.db.trigger;

import java.util.ArrayList;

/**
 * The triggers the server lists for one binding.
 */
public class TriggerList extends ArrayList
{
	private final Binding binding;

	TriggerList(int size, Binding binding)
	{
		super(size);
		this.binding = binding;
	}
}
