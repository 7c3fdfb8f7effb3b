/*
 * Wraps one module's LRU entry inside a user's "MLRU" list, keyed by a UID, and exposes the UID,
 * the module type and the LRU sub-pack. The child pack is fetched lazily and registered, and on
 * every call the caller's listener is added first.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class UserModuleLRU
        extends BaseManager
{
    protected UserModuleLRU(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
	super(coreData, saver, path, preferences, changeManager);
    }

    protected static String[] getPKKeys()
    {
        return keys;
    }

    protected static String[] getPKValues(String uid)
    {
	return new String[] { uid };
    }

    protected static String[] getPKValues(JPack core)
    {
	return new String[] { readUID(core) };
    }

    /**
     * Lowercases the stored UID, so "ABC" and "abc" read back the same; null stays null.
     */
    public String getUID() {
        String option = getOption(KEY_UID, (String) null);
        if (option != null)
            return option.toLowerCase();
        return option;
    }

    void setUID(String uid) {
	setOption(KEY_UID, uid);
    }

    public int getType() {
	// -1 when no "MTyp" entry is stored.
	return getOption(KEY_TYPE, -1);
    }

    public JPack getLRUs(PackListener listener) {
	// Adds the listener on each call, before the lookup, whether or not the pack is already
	// registered.
	addPackListener(listener);
	JPack returnPack = getPack(KEY_MODULE_LRU);
	if (returnPack == null) {
	    try {
		returnPack = coreData.getPackage(KEY_MODULE_LRU);
	    } catch (JPack.NoSuchElementException e) {
		// A missing "LRUs" section yields a fresh empty list pack.
		returnPack = JPack.newListPack();
	    }
	    register(KEY_MODULE_LRU, returnPack);
	}
	return returnPack;
    }

    static String readUID(JPack core)
    {
	try {
	    if (!core.hasItem(KEY_UID))
		return null;
	    return core.getString(KEY_UID);
	} catch (JPack.NoSuchElementException e) {
	    return null;
	}
    }


    protected static boolean hasChildClasses()
    {
	return false;
    }

    /**
     * Four characters, trailing space included; this string is also the primary-key name in keys.
     */
    public static final String KEY_UID_STRING = "UID ";
    public static final int KEY_UID = JPack.buildKey(KEY_UID_STRING);
    public static final int KEY_TYPE = JPack.buildKey("MTyp");
    public static final int KEY_MODULE_LRU = JPack.buildKey("LRUs");

    private static String [] keys = new String[1];

    static {
        keys[0] = KEY_UID_STRING;
    };
}
