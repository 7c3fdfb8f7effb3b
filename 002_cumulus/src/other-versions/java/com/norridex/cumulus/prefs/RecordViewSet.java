/*
 * Wraps one preferences record holding a record view set's name, default flag, nested sub-table
 * configuration list and per-language descriptions. A static block turns each registry key into a
 * numeric JPack key, and getOption/setOption read and write the record through those keys. The
 * name is the single primary key: getPKKeys and getPKValues supply it to build paths, and readName
 * fetches it from a raw pack without building an object.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

public class RecordViewSet extends RecordViewSetTable implements Item {

    /**
     * Indexes into registry and dataKeys, so each value must match its entry's position in
     * registry.
     */
    private static final int NAME = 0;
    private static final int DEFAULT_SET = 1;
    private static final int SUB_TABLES_LIST = 2;
    private static final int DESCRIPTION = 3;

	/** Registry.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry(	"SNam", String.class,
							"Name", false),
		new RegistryEntry(	"IDEF", int.class,
							"Is Default Set", false),
		new RegistryEntry(	"SubT", RecordViewSetTableList.class,
							"List of Sub Table Configurations", true),
        new RegistryEntry(  "Desc", String.class,
                            "Description", false)
	};
	/**
	 * Filled by the static block below, so dataKeys[i] is JPack.buildKey(registry[i].key); for
	 * example, dataKeys[NAME] is built from "SNam".
	 */
	protected static final int[] dataKeys = new int[registry.length];
	/**
	 * Only the "SubT" entry is flagged as a child class, so this map holds one entry, pointing to
	 * RecordViewSetTableList.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}
	/**
	 * Holds just the name's registry key, which makes the name the only primary-key component in
	 * built paths.
	 */
	private static String[] keys;
    static {
		keys = new String[1];
		keys[0] = registry[NAME].key;
    }

	protected RecordViewSet(JPack core, Saver saver, String path, PreferencesImpl prefs, ChangeManager chman) {
		super(core, saver, path, prefs, chman);
	}

	public String getName() {
		return getOption(dataKeys[NAME], (String) null);
	}
	void setName(String value) {
		setOption(dataKeys[NAME], value);
	}
	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT_SET], (boolean) false);
	}
	void setIsDefault(boolean value) {
		setOption(dataKeys[DEFAULT_SET], value);
	}
	public RecordViewSetTableList getRecordViewSetTableList() {
		// Reuses the registered manager if there is one. Otherwise it wraps the stored list pack,
		// or a new empty list pack if none is stored, and registers it so later calls return the
		// same manager.
		RecordViewSetTableList recordViewList = (RecordViewSetTableList) getBaseManager(dataKeys[SUB_TABLES_LIST]);
		if (recordViewList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[SUB_TABLES_LIST]);
			} catch (JPack.NoSuchElementException ignored) {
				core = JPack.newListPack();
			}
			recordViewList = new RecordViewSetTableList(core,
					saver, buildPath(registry[SUB_TABLES_LIST].key), preferences, changeManager);
			register(dataKeys[SUB_TABLES_LIST], recordViewList);
		}
		return recordViewList;
	}

	/** Reads the name with a minimum of overhead.
	 *
	 * @param core the core {@link com.norridex.cumulus.utils.JPack} to read from
	 * @return the name
	 */
	static String readName(JPack core) {
		try {
			// A pack without a name yields null, and so does a failed read.
			if (!core.hasItem(dataKeys[NAME])) {
				return null;
			}
			return core.getString(dataKeys[NAME]);
		} catch (JPack.NoSuchElementException ignored) {
		}
		return null;
	}

	/** {@inheritDoc} */
	public String getID() {
		return getName();
	}

	/** {@inheritDoc} */
	public boolean isDefault() {
		return getIsDefault();
	}

	/** {@inheritDoc} */
	public JPack exportSet()  {
		return getPack();
	}

    public String getDescription(int languageID) {
        // Descriptions live in a record pack keyed by language ID, and a language with no entry
        // gives "".
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        if (pack.hasItem(languageID)) {
            try {
                return pack.getString(languageID);
            } catch (JPack.NoSuchElementException ignored) {
            }
        }
        return "";
    }

    public void setDescription(int languageID, String description) {
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        // An empty description removes that language's entry, and removing an absent one is
        // ignored. The pack is then written back in either case.
        if (!Str.isEmpty(description)) {
            pack.putString(languageID, description);
        } else {
			try {
				pack.deleteItem(languageID);
			} catch (JPack.NoSuchElementException ignored) {
			}
		}
		setOption(dataKeys[DESCRIPTION], pack);
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Gives null for any record key other than "SubT".
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	/** Method hasChildClasses.
	 */
	protected static boolean hasChildClasses() {
		return true;
	} // end hasChildClasses

	protected static String[] getPKKeys() {
		return keys;
	}

	protected static String[] getPKValues(String name) {
		return new String[] {name};
	}

	protected static String[] getPKValues(JPack core) {
		return new String[] {readName(core)};
	}

}
