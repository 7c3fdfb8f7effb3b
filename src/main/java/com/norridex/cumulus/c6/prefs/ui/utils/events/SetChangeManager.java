/*
 * Routes set-change events to listeners kept per set type in one map from set-type code to
 * listener list. A fire method picks the type's list, walks a copy of it and calls the listener
 * method that matches the change type. Firing for a type that has no list returns at once.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the set changes of the preferences dialog to the listeners of their set type. The change
 * type is 1 for an added set, 2 for a removed one, 3 for a rename and 4 for a new default.
 */
public class SetChangeManager
{
	private static final int RECORD_VIEW_SETS = 0;
	private static final int CATEGORY_VIEW_SETS = 1;
	private static final int ASSET_HANDLING_SETS = 2;
	private static final int ASSET_ACTIONS = 3;
	private static final int METADATA_TEMPLATES = 4;
	private static final int PRINT_SETS = 5;
	private static final int PERMISSION_TEMPLATES = 6;
	private static final int RECORD_FILTERS = 7;
	private static final int CATALOG_TEMPLATES = 8;

	/**
	 * A list is created on the first add for its type, so a type with no listeners has no key at
	 * all. Adding the same listener twice keeps both entries, and it is then called twice for each
	 * event.
	 */
	private Map<Integer, List<SetChangeListener>> listeners = new HashMap<Integer, List<SetChangeListener>>();

	public void addCatalogTemplateChangeListener(SetChangeListener listener)
	{
		addListener(CATALOG_TEMPLATES, listener);
	}

	public void fireRecordViewSetChanges(int changeType, SetChangeEvent event)
	{
		fire(RECORD_VIEW_SETS, changeType, event);
	}

	public void fireCategoryViewSetChanges(int changeType, SetChangeEvent event)
	{
		fire(CATEGORY_VIEW_SETS, changeType, event);
	}

	public void fireAssetHandlingSetChanges(int changeType, SetChangeEvent event)
	{
		fire(ASSET_HANDLING_SETS, changeType, event);
	}

	public void fireAssetActionChanges(int changeType, SetChangeEvent event)
	{
		fire(ASSET_ACTIONS, changeType, event);
	}

	public void fireMetadataTemplateChanges(int changeType, SetChangeEvent event)
	{
		fire(METADATA_TEMPLATES, changeType, event);
	}

	public void firePrintSetChanges(int changeType, SetChangeEvent event)
	{
		fire(PRINT_SETS, changeType, event);
	}

	public void firePermissionTemplateChanges(int changeType, SetChangeEvent event)
	{
		fire(PERMISSION_TEMPLATES, changeType, event);
	}

	public void fireRecordFilterChanges(int changeType, SetChangeEvent event)
	{
		fire(RECORD_FILTERS, changeType, event);
	}

	public void fireCatalogTemplateChanges(int changeType, SetChangeEvent event)
	{
		fire(CATALOG_TEMPLATES, changeType, event);
	}

	private void addListener(int setType, SetChangeListener listener)
	{
		// Creates and stores the list lazily, so later adds of the same type append to it.
		List<SetChangeListener> list = listeners.get(setType);
		if (list == null)
		{
			list = new ArrayList<SetChangeListener>();
			listeners.put(setType, list);
		}
		list.add(listener);
	}

	private void fire(int setType, int changeType, SetChangeEvent event)
	{
		List<SetChangeListener> list = listeners.get(setType);
		if (list == null)
			return;
		// Walking a copy lets a listener register more listeners during dispatch without breaking
		// this loop. Listeners added that way are not called for the current event.
		for (SetChangeListener listener : new ArrayList<SetChangeListener>(list))
		{
			// A change type outside 1 to 4 runs the loop but calls nothing. For example,
			// changeType 5 reaches no case, so no listener method runs.
			switch (changeType)
			{
				case 1:
					listener.setAdded(event);
					break;
				case 2:
					listener.setRemoved(event);
					break;
				case 3:
					listener.setRenamed(event);
					break;
				case 4:
					listener.setSetAsDefault(event);
					break;
			}
		}
	}
}
