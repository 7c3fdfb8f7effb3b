package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * One asset action of a AssetActionsList.
 */
public class AssetAction extends NamedSet
{
	protected AssetAction(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	private static final int KEY_PROCESSING_STEPS = JPack.buildKey("APSt");

	/**
	 * The IDs of the modules that process an asset, in the order they run.
	 */
	public List<String> getProcessingSteps()
	{
		List<String> result = new ArrayList<String>();
		JPack steps = getOption(KEY_PROCESSING_STEPS, JPack.newListPack());
		for (int i = 0; i < steps.countItems(); i++)
			result.add(steps.getStringAt(i));
		return result;
	}

	public void setProcessingSteps(List<String> moduleIDs)
	{
		JPack steps = JPack.newListPack();
		for (String moduleID : moduleIDs)
			steps.putStringAt(moduleID);
		setOption(KEY_PROCESSING_STEPS, steps);
	}
}
