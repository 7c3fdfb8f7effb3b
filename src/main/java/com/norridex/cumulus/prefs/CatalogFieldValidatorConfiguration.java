package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

/**
 * The settings of one field validator for one catalog field: whether it runs and the
 * configuration pack its configurator edits.
 */
public class CatalogFieldValidatorConfiguration extends BaseManager
{
	static final int KEY_VALIDATOR_UID = JPack.buildKey("VUID");
	private static final int KEY_ENABLED = JPack.buildKey("Enab");
	private static final int KEY_CONFIGURATION = JPack.buildKey("Conf");

	protected CatalogFieldValidatorConfiguration(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public GUID getValidatorUID()
	{
		return getOption(KEY_VALIDATOR_UID, (GUID) null);
	}

	public boolean isEnabled()
	{
		return getOption(KEY_ENABLED, false);
	}

	public void setEnabled(boolean value)
	{
		setOption(KEY_ENABLED, value);
	}

	/**
	 * The listener is told before the pack is saved, so edits made to the returned pack can be
	 * stored with setConfiguration.
	 */
	public JPack getConfiguration(PackListener listener)
	{
		addPackListener(listener);
		return getOption(KEY_CONFIGURATION, JPack.newRecordPack());
	}

	public void setConfiguration(JPack configuration, PackListener listener)
	{
		setOption(KEY_CONFIGURATION, configuration);
		removePackListener(listener);
	}
}
