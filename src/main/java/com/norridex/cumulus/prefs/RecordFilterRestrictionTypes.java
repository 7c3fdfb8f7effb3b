/*
 * Keeps a list of record type GUIDs in coreData with no duplicates. Adding or removing first scans
 * a fresh copy of the list, then wraps the coreData edit between pre- and post-change events and
 * records it with the change manager under this path.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The record types (GUIDs) a RecordFilter's restriction mode includes or excludes; each type is
 * held once.
 */
public class RecordFilterRestrictionTypes extends ListPackManager
{
	protected RecordFilterRestrictionTypes(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public List<GUID> getRestrictions()
	{
		int maxSize = coreData.countItems();
		List<GUID> result = new ArrayList<GUID>(maxSize);
		for (int i = 0; i < maxSize; i++)
			result.add(coreData.getGuidAt(i));
		return result;
	}

	public void addRestrictedType(GUID restrictedType)
	{
		if (getRestrictions().contains(restrictedType))
			return;
		firePreChange(-1);
		coreData.putGUIDAt(restrictedType);
		changeManager.addChange(path, this);
		firePostChange(-1);
	}

	public void removeRestrictedType(GUID restrictedType)
	{
		// The index in the copied list equals the coreData item index, so it can be passed
		// straight to deleteItemAt.
		int pos = getRestrictions().indexOf(restrictedType);
		if (pos < 0)
			return;
		firePreChange(-1);
		coreData.deleteItemAt(pos);
		changeManager.addChange(path, this);
		firePostChange(-1);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
