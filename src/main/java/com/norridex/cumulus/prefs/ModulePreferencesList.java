package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * The preferences of the application and of each module, one ModulePreferences per module ID.
 */
public class ModulePreferencesList extends ListPackManager
{
	/**
	 * Every element of this list pack is a ModulePreferences.
	 */
	protected static final RegistryEntry[] registry =
	{
		new RegistryEntry("List", ModulePreferences.class, "Module Preferences", true),
	};

	protected ModulePreferencesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns the preferences of the given module, or null if it has none.
	 */
	public ModulePreferences getModulePreferences(String moduleUID)
	{
		// On a cache miss every unregistered item is wrapped and registered in one pass.
		ModulePreferences modulePreferences = (ModulePreferences)getBaseManager(moduleUID);
		if (modulePreferences == null)
		{
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++)
			{
				JPack core = null;
				try
				{
					core = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e)
				{
					continue;
				}
				String foundUID = ModulePreferences.readUID(core);
				if (foundUID != null && !isRegistered(foundUID))
				{
					ModulePreferences temp = new ModulePreferences(core, saver,
						buildPath(path, ModulePreferences.getPKKeys(), ModulePreferences.getPKValues(foundUID)), preferences,
						changeManager);
					register(foundUID, i, temp);
					if (modulePreferences == null && foundUID.equals(moduleUID))
					{
						modulePreferences = temp;
					}
				}
			}
		}
		return modulePreferences;
	}

	/**
	 * Returns the preferences of the given module; empty ones of the given type are appended if
	 * the module has none yet.
	 * @param type 0 for the application, 1 for a module
	 */
	public ModulePreferences createModulePreferences(String moduleUID, int type)
	{
		ModulePreferences modulePreferences = getModulePreferences(moduleUID);
		if (modulePreferences == null)
		{
			modulePreferences = new ModulePreferences(JPack.newRecordPack(), saver,
				buildPath(path, ModulePreferences.getPKKeys(), ModulePreferences.getPKValues(moduleUID)), preferences,
				changeManager);
			modulePreferences.setModuleUID(moduleUID);
			modulePreferences.setModuleType(type);
			int pos = append(modulePreferences.getPack());
			register(moduleUID, pos, modulePreferences);
		}
		return modulePreferences;
	}

	//Statics
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return ModulePreferences.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
