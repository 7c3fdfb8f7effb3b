/*
 * Keeps one validator configuration entry per validator UID in a list pack and finds an entry by
 * scanning the positions in order. Each position is wrapped lazily in a
 * CatalogFieldValidatorConfiguration manager and cached under that position, so one position gets
 * one manager. A new pack is appended only when no stored entry has the UID.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

/**
 * The validator settings of one catalog field, one entry per validator.
 */
public class CatalogFieldValidatorConfigurationList extends ListPackManager
{
	protected CatalogFieldValidatorConfigurationList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The entry of the validator, added (disabled) when the field has none yet.
	 */
	public CatalogFieldValidatorConfiguration createCatalogFieldValidatorConfiguration(GUID validatorUID)
	{
		int count = coreData.countItems();
		for (int i = 0; i < count; i++)
		{
			CatalogFieldValidatorConfiguration configuration = getConfiguration(i);
			// equals is called on the argument, so validatorUID must not be null; an entry with no
			// stored UID gives null from getValidatorUID and never matches.
			if (validatorUID.equals(configuration.getValidatorUID()))
				return configuration;
		}
		JPack pack = JPack.newRecordPack();
		pack.putGUID(CatalogFieldValidatorConfiguration.KEY_VALIDATOR_UID, validatorUID);
		// The position that append returns goes straight to getConfiguration, which wraps the new
		// pack and registers it under that position.
		return getConfiguration(append(pack));
	}

	/**
	 * True when at least one validator is enabled.
	 */
	public boolean hasActiveValidator()
	{
		int count = coreData.countItems();
		for (int i = 0; i < count; i++)
		{
			if (getConfiguration(i).isEnabled())
				return true;
		}
		return false;
	}

	private CatalogFieldValidatorConfiguration getConfiguration(int pos)
	{
		// Lookup is by position; on a miss, the pack at that position is wrapped and registered,
		// with the position's decimal string used as both key and path segment.
		CatalogFieldValidatorConfiguration configuration = (CatalogFieldValidatorConfiguration) getBaseManager(pos);
		if (configuration == null)
		{
			JPack core = coreData.getPackageAt(pos);
			configuration = new CatalogFieldValidatorConfiguration(core, saver, buildPath(String.valueOf(pos)), preferences, changeManager);
			register(String.valueOf(pos), pos, configuration);
		}
		return configuration;
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
