package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This list contains the UIDs of restricted items.
 */
public class RestrictionsList extends ListPackManager
{
	/**
	 * This holds the same UIDs in the same order as coreData; removeUID relies on equal indexes in
	 * both.
	 */
	private List<String> uids = new ArrayList<String>();
	
	protected RestrictionsList(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
		initCache();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norridex.cumulus.prefs.BaseManager#pushedPack(com.norridex.cumulus.prefs.BaseManager.StackWrapper)
	 */
	protected void pushedPack(StackWrapper stackWrapper)
	{
		super.pushedPack(stackWrapper);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norridex.cumulus.prefs.BaseManager#poppedPack(com.norridex.cumulus.prefs.BaseManager.StackWrapper)
	 */
	protected void poppedPack(StackWrapper data)
	{
		super.poppedPack(data);
		// The cache is emptied before it is rebuilt from the restored pack, so no entries are
		// duplicated.
		uids.clear();
		initCache();
	}

	private void initCache()
	{
		int count = countOptions();
		for (int i = 0; i < count; ++i)
		{
			try
			{
				uids.add(coreData.getStringAt(i));
			}
			catch (JPack.NoSuchElementException ignored)
			{
				//should never happen
			}
		}
	}

	/**
	 * Adds the item to the list if it is not already contained.
	 * @param uid
	 */
	public void addUID(String uid)
	{
		// Duplicates are ignored, and each new UID is appended to both the cache and coreData.
		if (!uids.contains(uid))
		{
			uids.add(uid);
			coreData.putStringAt(uid);
		}
	}
	
	/**
	 * Removes the item from the list
	 * @param uid
	 */
	public boolean removeUID(String uid)
	{
		int i = uids.indexOf(uid);
		if (i > -1)
		{
			uids.remove(i);
			try
			{
				coreData.deleteItemAt(i);
			}
			catch(JPack.NoSuchElementException e)
			{
				//should never happen
				e.printStackTrace();
			}
		}
		return i > -1;
	}
	
	/**
	 * Returns a (unmodifiable) collection with the uids of all restricted items. 
	 * @return
	 */
	public Collection<String> getUIDs()
	{
		// This is a read-only live view, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(uids);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
