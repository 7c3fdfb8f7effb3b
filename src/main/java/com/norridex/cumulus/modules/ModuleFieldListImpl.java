package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;

import java.util.List;

/**
 * {@link FieldList} over the fields the modules of a session offer, as read when it was made.
 */
class ModuleFieldListImpl implements FieldList
{
	private List<FieldListEntry> entries;

	ModuleFieldListImpl(CumulusSession session, List<FieldListEntry> entries)
	{
		this.entries = entries;
	}

	public int countFieldListEntries()
	{
		return entries.size();
	}

	public FieldListEntry getFieldListEntry(int index)
	{
		return entries.get(index);
	}
}
