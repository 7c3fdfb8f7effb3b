package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Class implementing access to a collection set.
 */
public class CollectionSet extends BaseManager
{
	/**
	 * The name tag doubles as the only primary-key column in getPKKeys.
	 */
	private static final String KEY_NAME_STRING = "SNam";

	private static final int KEY_NAME = JPack.buildKey(KEY_NAME_STRING);

	private static final String KEY_DEFAULT_STRING = "IDEF";

	private static final int KEY_DEFAULT = JPack.buildKey(KEY_DEFAULT_STRING);

	private static final int KEY_FLAGS = JPack.buildKey("Flgs");

	/**
	 * Flags are bits, so one collection can be both an auto collection and a basket collection.
	 */
	public static final int FLAGS_IS_AUTO_COLLECTION = 0x01;

	public static final int FLAGS_COLLECTION_BASKET_COLLECTION = 0x02;

	/**
	 * Key for the ID of the original collection of a linked collection.
	 */
	public static final int KEY_LINKED_COLLECTION_ORIGINAL = JPack.buildKey("Orig");

	/**
	 * The primary key is the name alone, so a set's path is derived only from its name.
	 */
	private static String[] keys = new String[1];

	static
	{
		keys[0] = KEY_NAME_STRING;
	}

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(String name)
	{
		return new String[] { name };
	}

	protected static String[] getPKValues(JPack core)
	{
		return new String[] { readName(core) };
	}

	protected CollectionSet(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * @return true if this collection is an auto collection
	 */
	public boolean isAutoCollection()
	{
		// The flag bits are low and positive, so testing for a result greater than zero is the
		// same as testing for a non-zero result.
		return (getFlags() & FLAGS_IS_AUTO_COLLECTION) > 0;
	}
	
	/**
	 * @return true if this collection is a collection basket collection
	 */
	public boolean isCollectionBasketCollection()
	{
		return (getFlags() & FLAGS_COLLECTION_BASKET_COLLECTION) > 0;
	}
	
	/**
	 * @return true if no flags are set for this collection
	 */
	public boolean isUserCollection()
	{
		// A missing flags item reads as 0, so a set with no stored flags counts as a user
		// collection.
		return getFlags() == 0;
	}
	
	private int getFlags()
	{
		return getOption(KEY_FLAGS, 0);
	}
	
	void setFlags(int flags)
	{
		setOption(KEY_FLAGS, flags);
	}
	
	/**
	 * @return The collection set name
	 */
	public String getName()
	{
		return getOption(KEY_NAME, (String) null);
	}

	public boolean getIsDefault()
	{
		return getOption(KEY_DEFAULT, false);
	}

	/**
	 * Returns null instead of throwing when the name item is absent or cannot be read.
	 */
	static String readName(JPack core)
	{
		try
		{
			if (!core.hasItem(KEY_NAME))
			{
				return null;
			}
			return core.getString(KEY_NAME);
		}
		catch (JPack.NoSuchElementException e)
		{
			return null;
		}
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}

	void setName(String name)
	{
		setOption(KEY_NAME, name);
	}
	
	/**
	 * @return Returns true if this is a linked collection
	 */
	public boolean isLinkedCollection()
	{
		String originalCollection = getOption(KEY_LINKED_COLLECTION_ORIGINAL, (String) null);
		return originalCollection != null;
	}

	/**
	 * @return the ID of the original collection if this is a linked collection
	 */
	public String getLinkedCollection()
	{
		String originalCollection = getOption(KEY_LINKED_COLLECTION_ORIGINAL, (String) null);
		return originalCollection;
	}
}
