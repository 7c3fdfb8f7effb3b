/*
 * Wraps the record pack of one named set, reading and writing each setting through the inherited
 * option accessors. The name doubles as the item ID and as the key that identifies the set in its
 * list. Descriptions and display names are each kept as one sub pack keyed by language ID, which
 * readLocalized and writeLocalized load, change and store back whole. The restrictions list is the
 * only child manager: it is built once from its stored list pack and then cached by key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

/**
 * A named set of a NamedSetList (asset actions, workspaces, report sets). It stores its name,
 * default flag, display names, descriptions and sharing restrictions under the keys RecordViewSet
 * uses for the same values.
 */
public abstract class NamedSet extends BaseManager implements Item
{
	static final int KEY_NAME = JPack.buildKey("SNam");
	private static final int KEY_DEFAULT_SET = JPack.buildKey("IDEF");
	private static final int KEY_DESCRIPTION = JPack.buildKey("Desc");
	private static final int KEY_DISPLAY_NAME = JPack.buildKey("DNam");
	private static final int KEY_USE_RESTRICTIONS = JPack.buildKey("IsRe");
	private static final String KEY_RESTRICTIONS_LIST_STRING = "SRLs";
	private static final int KEY_RESTRICTIONS_LIST = JPack.buildKey(KEY_RESTRICTIONS_LIST_STRING);

	/**
	 * The same key string as KEY_NAME; getPKValues returns the matching name.
	 */
	private static final String[] keys = { "SNam" };

	protected NamedSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getName()
	{
		return getOption(KEY_NAME, (String)null);
	}

	void setName(String name)
	{
		setOption(KEY_NAME, name);
	}

	public boolean getIsDefault()
	{
		return getOption(KEY_DEFAULT_SET, false);
	}

	void setIsDefault(boolean value)
	{
		setOption(KEY_DEFAULT_SET, value);
	}

	public String getID()
	{
		return getName();
	}

	public boolean isDefault()
	{
		return getIsDefault();
	}

	public JPack exportSet()
	{
		return getPack();
	}

	/**
	 * Never null: a language without a description gives an empty string.
	 */
	public String getDescription(int languageID)
	{
		String result = readLocalized(KEY_DESCRIPTION, languageID);
		return result == null ? "" : result;
	}

	public void setDescription(int languageID, String description)
	{
		writeLocalized(KEY_DESCRIPTION, languageID, description);
	}

	public String getDisplayName(int languageID, boolean fallbackToDefaultName)
	{
		String result = readLocalized(KEY_DISPLAY_NAME, languageID);
		if (Str.isEmpty(result) && fallbackToDefaultName)
			result = getName();
		// Without fallback, a language with no entry gives null.
		return result;
	}

	public void setDisplayName(int languageID, String displayName)
	{
		writeLocalized(KEY_DISPLAY_NAME, languageID, displayName);
	}

	void clearDisplayNames()
	{
		// Removes the whole sub pack, so the entries for every language go at once.
		deleteOption(KEY_DISPLAY_NAME);
	}

	void clearDescriptions()
	{
		deleteOption(KEY_DESCRIPTION);
	}

	public boolean isSharingRestricted()
	{
		return getOption(KEY_USE_RESTRICTIONS, false);
	}

	public void setSharingRestricted(boolean value)
	{
		setOption(KEY_USE_RESTRICTIONS, value);
	}

	public RestrictionsList getRestrictionsList()
	{
		// The first call wraps the stored list pack, or a new empty one, and registers it under
		// its key, so later calls return the same object.
		RestrictionsList restrictionsList = (RestrictionsList)getBaseManager(KEY_RESTRICTIONS_LIST);
		if (restrictionsList == null)
		{
			restrictionsList = new RestrictionsList(getOption(KEY_RESTRICTIONS_LIST, JPack.newListPack()), saver,
				buildPath(KEY_RESTRICTIONS_LIST_STRING), preferences, changeManager);
			register(KEY_RESTRICTIONS_LIST, restrictionsList);
		}
		return restrictionsList;
	}

	private String readLocalized(int key, int languageID)
	{
		JPack pack = getOption(key, JPack.newRecordPack());
		// A missing sub pack reads as a new empty one, so any language then gives null.
		return pack.hasItem(languageID) ? pack.getString(languageID) : null;
	}

	/**
	 * An empty value removes the language's entry.
	 */
	private void writeLocalized(int key, int languageID, String value)
	{
		JPack pack = getOption(key, JPack.newRecordPack());
		if (!Str.isEmpty(value))
			pack.putString(languageID, value);
		else if (pack.hasItem(languageID))
			pack.deleteItem(languageID);
		// The pack is written back after the change, so a language added to a fresh empty pack is
		// stored as well.
		setOption(key, pack);
	}

	static String readName(JPack core)
	{
		return core != null && core.hasItem(KEY_NAME) ? core.getString(KEY_NAME) : null;
	}

	protected static String[] getPKKeys()
	{
		return keys;
	}

	protected static String[] getPKValues(String name)
	{
		return new String[] { name };
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		// Only the "SRLs" record key maps to a child class; any other entry gives null.
		return KEY_RESTRICTIONS_LIST_STRING.equals(pathEntry.getRecordKey()) ? RestrictionsList.class : null;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
