package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The file formats an asset handling set knows, one FormatListModuleEntry per format. The module
 * registry replaces the whole list in place when it updates it.
 */
public class AssetFormatsList extends ListPackManager
{
	/**
	 * Every element of this list pack is a FormatListModuleEntry.
	 */
	protected static final RegistryEntry[] registry =
	{
		new RegistryEntry("List", FormatListModuleEntry.class, "Asset Format", true),
	};

	protected AssetFormatsList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The entries in list order. They are read from the current pack on every call, because the
	 * module registry may have replaced it; unreadable items are left out.
	 */
	public Collection<FormatListModuleEntry> getEntries()
	{
		int maxSize = coreData.countItems();
		List<FormatListModuleEntry> result = new ArrayList<FormatListModuleEntry>(maxSize);
		for (int i = 0; i < maxSize; i++)
		{
			try
			{
				JPack core = coreData.getPackageAt(i);
				result.add(new FormatListModuleEntry(core, saver,
					buildPath(path, FormatListModuleEntry.getPKKeys(), FormatListModuleEntry.getPKValues(core)), preferences,
					changeManager));
			}
			catch (JPack.NoSuchElementException e)
			{
				// ignore
			}
		}
		return result;
	}

	//Statics
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return FormatListModuleEntry.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
