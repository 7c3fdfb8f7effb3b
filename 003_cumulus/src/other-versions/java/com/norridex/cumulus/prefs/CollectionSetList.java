package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Class managing collection sets.
 */
public class CollectionSetList extends ListPackManager
{
	private static final String KEY_COLLECTION_SETS_STRING = "Cols";

	static final int KEY_COLLECTION_SETS = JPack
			.buildKey(KEY_COLLECTION_SETS_STRING);

	protected CollectionSetList(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public List getCollectionSetNames()
	{
		List result = new ArrayList();
		int max = coreData.countItems();
		for (int i = 0; i < max; i++)
		{
			JPack core = null;
			try
			{
				// Entries that fail to load are skipped, so the list can be shorter than
				// countItems. Its indices then no longer match storage positions.
				result.add(CollectionSet.readName(coreData.getPackageAt(i)));
			}
			catch (JPack.NoSuchElementException e)
			{
			}
		}
		return result;
	}

	/**
	 * Creates a collection set of the given MultiCatalogCollection
	 * 
	 * @param name
	 *            Name of new set; replaced by a new GUID for auto collections
	 * @param flags
	 *            one or more of the flags defined in CollectionSet
	 * @param source
	 *            MultiCatalogCollection to create the set from. May be null.
	 * @throws CumulusException
	 *             Exception thrown from OS or system error
	 * @throws InvalidNameException
	 */
	public synchronized CollectionSet create(String name, int flags, MultiCatalogCollection source) throws CumulusException, InvalidNameException
	{
		// The whole bit must be set. For auto collections, the caller's name is discarded and
		// replaced by a fresh GUID string.
		boolean isAutoCollection = ((flags & CollectionSet.FLAGS_IS_AUTO_COLLECTION) == CollectionSet.FLAGS_IS_AUTO_COLLECTION);
		if (isAutoCollection)
		{
			name = new GUID().toString();
		}
		
		// Rejects only when both source and name are missing. Auto collections always pass because
		// they have just been given a name.
		if (source == null && Str.isEmpty(name))
		{
			throw new NullPointerException("source or name is null");
		}
		
		// Preferences build the stored binary first; the pack it returns becomes the set's data.
		JPack newBinary = preferences.createCollectionSet(name, isShared(), isAutoCollection, source);

		CollectionSet set = new CollectionSet(newBinary, saver,
				BaseManager.buildPath(path, CollectionSet.getPKKeys(),
						CollectionSet.getPKValues(name)), preferences,
				changeManager);

		set.setName(name);
		// All given flags are stored, including the auto-collection bit.
		set.setFlags(flags);
		int pos = append(set.getPack());
		register(name, pos, set);
		return set;
	}

	/**
	 * Removes a collection set
	 * 
	 * @param set
	 *            Set to remove
	 * @throws CumulusException
	 *             Exception thrown from OS or system error
	 */
	public void delete(CollectionSet set) throws CumulusException
	{
		// The named set is deleted from preferences before it leaves this list.
		preferences.deleteNamedSet(KEY_COLLECTION_SETS, set.getName());
		remove(set.getName());
	}

	public CollectionSet getCollectionSet(String name)
	{
		CollectionSet set = (CollectionSet) getBaseManager(name);

		if (set == null)
		{
			int max = coreData.countItems();
			for (int i = 0; i < max; i++)
			{
				try
				{
					// An entry that fails to load is skipped and stays unregistered.
					JPack core = coreData.getPackageAt(i);
					String foundName = CollectionSet.readName(core);
					if (!isRegistered(foundName))
					{
						CollectionSet temp = new CollectionSet(core, saver,
								BaseManager.buildPath(path, CollectionSet
										.getPKKeys(), CollectionSet
										.getPKValues(foundName)), preferences,
								changeManager);
						register(foundName, i, temp);
						// Unlike the registry hit above, this fallback scan matches names ignoring
						// case.
						if (set == null && !Str.isEmpty(foundName)
								&& foundName.equalsIgnoreCase(name))
						{
							set = temp;
						}
					}
				}
				catch (JPack.NoSuchElementException e)
				{
				}
			}
		}
		
		return set;
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return CollectionSet.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
