package com.norridex.cumulus.prefs;

import com.norridex.cumulus.Server;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.JPack.NoSuchElementException;
import com.norridex.cumulus.utils.Str;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The collection set class encapsulates a collection set in the preferences core.
 *  <table id="core">
 *  <tr><td>PKEY</td><td>String</td><td>'/SSET/my collection set'</td><td>name of set</td></tr>
 *  <tr><td>'IDEF'</td><td>int</td><td>0</td><td>'default set'</td></tr>
 *  <tr><td>'Flgs'</td><td>int</td><td>0</td><td>flags</td></tr>
 *  <tr><td>'Orig'</td><td>String</td><td>'/SSET/an original set'</td><td>link name</td></tr>
 *  <tr><td>'Cust'</td><td>CustomData</td><td></td><td>custom data</td></tr>
 *	<tr><td>'Desc'</td><td>JPack</td><td></td><td>descriptions for the set</td></tr>
 * 	<tr><td>'DNam'</td><td>String</td><td></td><td>display name</td></tr>
 *	<tr><td>'IsRe'</td><td>int</td><td></td><td>indicates if this is restricted to select users or user groups</td></tr>
 *	<tr><td>'SRLs'</td><td>RestrictionsList</td><td></td><td>the list of restrictions</td></tr>
 * 
 *  </table>
 */
public class CollectionSet extends BaseManager implements Item {

	/**
	 * Command segment of the open-collection URI; it is URL-encoded when the URI is built.
	 */
	public static final String COMMAND_OPEN_COLLECTION = "openCollection{71b512aa-7068-4ed5-8656-70a190d0e48b}";

	// flags
	/** Auto collections have this flag on ('Flgs'/1). */
	public static final int FLAGS_OPTION_AUTO_COLLECTION = 1;
	/** Basket collections have this flag on ('Flgs'/2). */
	public static final int FLAGS_OPTION_COLLECTION_BASKET_COLLECTION = 2;
	/** PIN collections have this flag on ('Flgs'/4). */
	public static final int FLAGS_OPTION_PIN_COLLECTION = 4;

	// option keys
	private static final int NAME = 0;
	/**
	 * Indexes into registry and dataKeys; each must equal the position of its entry in the
	 * registry array below.
	 */
	private static final int DEFAULT = 1;
	private static final int FLAGS = 2;
	private static final int LINKED_COLLECTION_ORIGINAL = 3;
	private static final int CUSTOM_DATA = 4;
	private static final int DESCRIPTION = 5;
	private static final int DISPLAY_NAME = 6;
	private static final int USE_RESTRICTIONS = 7;
	private static final int RESTRICTIONS_LIST = 8;

	/**
	 * Order here fixes the index constants above. Entries flagged true ('Cust', 'Desc', 'SRLs')
	 * are mapped in pathEntryToClass.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("SNam", String.class, "Filter Name", false),
		new RegistryEntry("IDEF", int.class, "Default Template", false),
		new RegistryEntry("Flgs", int.class, "Flags", false),
		new RegistryEntry("Orig", String.class, "Linked Collection Name", false),
		new RegistryEntry("Cust", CustomData.class, "Custom Data", true),
		new RegistryEntry("Desc", String.class, "Description", true),
		new RegistryEntry("DNam", String.class, "Display Name", false),
		new RegistryEntry("IsRe", int.class, "Set Sharing is restricted", false),
		new RegistryEntry("SRLs", RestrictionsList.class, "Shared Set Restrictions List", true)
};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
	static {
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	/**
	 * The primary key is 'SNam', so sets are identified by name.
	 */
	private static String[] keys = { registry[0].key };


	// instance methods

	protected CollectionSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns true if this is an auto collection, i.e. flag is set.
	 * @return boolean
	 */
	public boolean isAutoCollection() {
		// Flags are bits and may combine, e.g. 3 is both auto and basket, so each test masks one
		// bit.
		return (getFlags() & FLAGS_OPTION_AUTO_COLLECTION) > 0;
	}

	/**
	 * Returns true if this is a collection basket collection, i.e. flag is set.
	 * @return boolean
	 */
	public boolean isCollectionBasketCollection() {
		return (getFlags() & FLAGS_OPTION_COLLECTION_BASKET_COLLECTION) > 0;
	}

	/**
	 * Returns true if this is a PIN collection, i.e. flag is set.
	 * @return boolean
	 */
	public boolean isPINCollection() {
		return (getFlags() & FLAGS_OPTION_PIN_COLLECTION) > 0;
	}

	/** Returns true if this is a user collection, i.e. flag is not set. */
	public boolean isUserCollection() {
		// A user collection has no bits set at all; any bit, including ones without a named
		// constant, makes this false.
		return getFlags() == 0;
	}

	/** Returns the flags option. */
	private int getFlags() {
		return getOption(dataKeys[FLAGS], 0);
	}

	void setFlags(int flags) {
		setOption(dataKeys[FLAGS], flags);
	}

	public String getName() {
		return getOption(dataKeys[NAME], (String)null);
	}

	void setName(String newName) {
		setOption(dataKeys[NAME], newName);
	}

	/**
	 * Returns true if this is a default set.
	 * @return boolean
	 */
	public boolean getIsDefault() {
		return getOption(dataKeys[DEFAULT], false);
	}

	/** Returns true is this is a linked collection. */
	public boolean isLinkedCollection() {
		// A set counts as linked exactly when 'Orig' holds a value.
		return getOption(dataKeys[LINKED_COLLECTION_ORIGINAL], (String)null) != null;
	}

	/** Returns the linked collection name. */
	public String getLinkedCollection() {
		return getOption(dataKeys[LINKED_COLLECTION_ORIGINAL], (String)null);
	}

	/** Returns the custom data. */
	public CustomData getCustomData() {
		CustomData customData = (CustomData)get(dataKeys[CUSTOM_DATA]);
		if (customData == null) {
			// Built once from the stored pack, or from the fallback record pack when none is
			// stored, and registered so later calls reuse it.
			customData = new CustomData(getOption(dataKeys[CUSTOM_DATA], FallbackProvider.getRecordPack()), saver, buildPath(registry[CUSTOM_DATA].key), preferences, changeManager);
			register(dataKeys[CUSTOM_DATA], customData);
		}
		return customData;
	}

	/**
	 * Returns the cumulus URI that will open the given collection.
	 * @return
	 */
	public URI getOpenCollectionURI(Server server) {
		StringBuilder urlPart = new StringBuilder("cumulus://");
		urlPart.append(server.getServerAddress());
		urlPart.append('/');
		try {
			urlPart.append(URLEncoder.encode(COMMAND_OPEN_COLLECTION, "UTF-8"));
			urlPart.append('/');
			// A set without a name makes URLEncoder throw NullPointerException here.
			urlPart.append(URLEncoder.encode(getName(), "UTF-8"));
		} catch (UnsupportedEncodingException uee) {}
			return URI.create(urlPart.toString());
	}

	// class methods

	/**
	 * Reads the set name from the given core.
	 * @param core
	 * @return String
	 */
	static String readName(JPack core) {
		try {
			if (!core.hasItem(dataKeys[NAME])) return null;
			return core.getString(dataKeys[NAME]);
		} catch (NoSuchElementException nsee) { return null; }
	}

	protected static boolean hasChildClasses() {
		return false;
	}

	protected static String[] getPKKeys() { return keys; }

	protected static String[] getPKValues(String name) {
		return new String[] { name };
	}

	protected static String[] getPKValues(JPack core) {
		return new String[] { readName(core) };
	}

	@Override
	public String getID() {
		// The item ID is the set name.
		return getName();
	}

	@Override
	public boolean isDefault() {
		return getIsDefault();
	}

	@Override
	public String getDescription(int languageId) {
		// Descriptions form a record pack keyed by language id; a missing language gives "" rather
		// than null.
		JPack p = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		if (p.hasItem(languageId)) {
			try {
				return p.getString(languageId);
			} catch (NoSuchElementException e) {
				return "";
			}
		}
		return "";
	}

	@Override
	public void setDescription(int languageId, String description) {
		JPack p = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		// A null or empty description removes that language's entry instead of storing an empty
		// string. The whole pack is then written back.
		if (!Str.isEmpty(description)) {
			p.putString(languageId, description);
		} else {
			p.deleteItem(languageId);
		}
		setOption(dataKeys[DESCRIPTION], p);
	}

	@Override
	public String getDisplayName(int languageId, boolean fallbackToDefaultName) {
		JPack p = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		String displayName = null;
		if (p.hasItem(languageId)) {
			try {
				displayName = p.getString(languageId);
			} catch (NoSuchElementException e) {
			}
		}

		// An empty stored name is treated like a missing one. Without the fallback flag the result
		// can be null.
		if (Str.isEmpty(displayName) && fallbackToDefaultName) {
			displayName = getName();
		}

		return displayName;
	}

	@Override
	public void setDisplayName(int languageId, String displayName) {
		JPack p = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
		// A null or empty display name removes that language's entry instead of storing an empty
		// string.
		if (!Str.isEmpty(displayName)) {
			p.putString(languageId, displayName);
		} else {
			p.deleteItem(languageId);
		}
		setOption(dataKeys[DISPLAY_NAME], p);
	}

	@Override
	public JPack exportSet() {
		return getPack();
	}

	@Override
	public boolean isSharingRestricted() {
		return this.getOption(dataKeys[USE_RESTRICTIONS], false);
	}

	@Override
	public void setSharingRestricted(boolean sharingRestricted) {
		setOption(dataKeys[USE_RESTRICTIONS], sharingRestricted);
	}

	@Override
	public RestrictionsList getRestrictionsList() {
		// Built once and registered; a set with no stored restrictions starts with an empty list
		// pack.
		RestrictionsList restrictionsList = (RestrictionsList) getBaseManager(dataKeys[RESTRICTIONS_LIST]);
		if (restrictionsList == null) {
			JPack usersCore = null;
			try {
				usersCore = coreData.getPackage(dataKeys[RESTRICTIONS_LIST]);
			} catch (NoSuchElementException nsee) {
				usersCore = JPack.newListPack();
			}
			restrictionsList = new RestrictionsList(usersCore, saver, buildPath(registry[RESTRICTIONS_LIST].key), preferences, changeManager);
			register(dataKeys[RESTRICTIONS_LIST], restrictionsList);
		}
		return restrictionsList;
	}

}
