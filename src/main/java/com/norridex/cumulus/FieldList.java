package com.norridex.cumulus;

/**
 * A list of the fields that modules offer (see
 * {@link com.norridex.cumulus.modules.ModuleRegistry#getAvailableRecordFields}).
 */
public interface FieldList
{
	int countFieldListEntries();

	FieldListEntry getFieldListEntry(int index);
}
