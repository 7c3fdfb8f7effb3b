package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for a template's catalog layout options. Each KEY_ constant is an index into both
 * registry and dataKeys.
 */
public class CatalogTemplateLayout extends BaseManager
{
	final protected static int KEY_TIMESTAMP = 0x00;
	
	/**
	 * Predefined key. Value: Integer. Defines the catalog's ID.
	 */
	protected static final int KEY_CATALOG_ID = 0x01;
	
	/**
	 * Predefined key. Value: String. Defines the catalog's name.
	 */
	protected static final int KEY_CATALOG_NAME = 0x02;
	
	/**
	 * Predefined key. Value: String. Defines the catalog's location.
	 */
	final protected static int KEY_CATALOG_LOCATION = 0x03;
	
	/**
	 * Predefined key. Value: Integer. Defines what happens with records that are deleted in the catalog:
	 * <UL>
	 * <LI><code>true:</code> keep deleted records recoverable</LI>
	 * <LI><code>false:</code> permanently remove records from the catalog</LI>
	 * </UL>
	 */
	final protected static int KEY_KEEP_DELETED_RECORDS_RECOVERABLE = 0x04;
	
	/**
	 * Predefined key. Value: Integer. Defines whether the catalog is shared.
	 */
	final protected static int KEY_SHARE_CATALOG = 0x05;
	
	/**
	 * Predefined key. Value: Integer. Defines whether the catalog is published to the internet.
	 */
	final protected static int KEY_PUBLISH_TO_INTERNET = 0x06;	

	/**
	 * Predefined key. Value: Integer. Defines the central asset location mode of the catalog.
	 */
	final protected static int KEY_CENTRAL_ASSET_LOCATION_SETTING = 0x07;
	
	/**
	 * Predefined key. Value: Data. Defines the central asset location. The value of this key is binary data.
	 */
	final protected static int KEY_CENTRAL_ASSET_LOCATION = 0x08;
	
	final protected static int KEY_RECORD_FIELD_LIST = 0x09;
	final protected static int KEY_CATEGORY_FIELD_LIST = 0x0A;
	
	final protected static int KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION = 0x0B;
	
	/**
	 * Predefined key. Value: Integer. Defines whether the catalog uses journaling.
	 */
	final protected static int KEY_USE_JOURNALING = 0x0C;

	final protected static int KEY_STATISTICS = 0x0D;

	final protected static int KEY_MIRRORING = 0x0E;
	
	/**
	 * Preferences key. Value: Integer. If <code>true</code>, the catalog prevents duplicate catalog
	 * categories.
	 */
	final protected static int KEY_KEEP_CATEGORIES_UNIQUE = 0x0F;
		
	/**
	 * Predefined key. Value: Integer.
	 */
	final protected static int KEY_DELETED_CATEGORY_FIELD_LIST = 0x10;

	/**
	 * Predefined key. Value: Integer.
	 */
	final protected static int KEY_DELETED_RECORD_FIELD_LIST = 0x11;
	
	/**
	 * Predefined key. Value: Pack. The catalog descriptions per language ID.
	 */
	protected static final int KEY_DESCRIPTION = 0x12;
	
	/**
	 * Predefined key. Value: Integer. Defines whether automatic catalog creation is allowed.
	 */
	protected static final int KEY_ALLOW_CATALOG_CREATION = 0x13;
	

	/**
	 * Entries must stay in the order of the KEY_ constants. For example, KEY_RECORD_FIELD_LIST is
	 * 0x09, so registry[9] ("ReFL") and dataKeys[9] describe the record field list, and
	 * KEY_ALLOW_CATALOG_CREATION (0x13) is the twentieth entry. A new key needs a constant equal
	 * to the index of its appended entry.
	 */
	static protected final RegistryEntry[] registry = new RegistryEntry[]
	{
		new RegistryEntry("Time", int.class, "Timestamp", false),
		new RegistryEntry("CUID", int.class, "Catalog ID", false),
		new RegistryEntry("CNam", String.class, "Catalog Name", false),
		new RegistryEntry("CLoc", String.class, "Catalog Location", false),
		new RegistryEntry("KDER", int.class, "Keep Deleted Records Recoverable", false),
		new RegistryEntry("SHAR", int.class, "Share Catalog", false),
		new RegistryEntry("PCTI", int.class, "Publish Catalog To Internet", false),
		new RegistryEntry("CALS", int.class, "Central Asset Location Mode", false),
		new RegistryEntry("CALO", byte[].class, "Central Asset Location", false),
		new RegistryEntry("ReFL", CatalogFieldList.class, "Record Field List", true),
		new RegistryEntry("CaFL", CatalogFieldList.class, "Category Field List", true),
		new RegistryEntry("DAAC", int.class,
			"Delete Original Asset After Copy To Central Asset Location", false),
		new RegistryEntry("UsJn", int.class, "Use Journaling", false),
		new RegistryEntry("Stat", CatalogStatistics.class, "Catalog Statistics", true),
		new RegistryEntry("Mirr", DBMirroring.class, "Mirroring Configuration", true),
		new RegistryEntry("KCUn", int.class, "Keep Categories Unique", false),
		new RegistryEntry("DCFL", int.class, "List Of Deleted Category Field GUIDs", false),
		new RegistryEntry("DRFL", int.class, "List Of Deleted Category Field GUIDs", false),
		new RegistryEntry("Desc", String.class, "Catalog Description", false),
		new RegistryEntry("ACCr", int.class, "Allow Catalog Creation", false)
	};
	
	/**
	 * Sized from registry so every KEY_ constant has a slot; the slots are filled by the static
	 * block below.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	
	/**
	 * Maps path entry keys to the classes of their child managers.
	 */
	protected static final Map<String, Class> pathEntryToClass =
		new HashMap<String, Class>();


	static {
		// Entries flagged as child classes ("ReFL", "CaFL", "Stat", "Mirr") go into
		// pathEntryToClass. getChildClass looks only these up and returns null for any other key.
		int dataSize = registry.length;
		for (int i=0; i<dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	/**
	 * Creates a new {@code CatalogTemplateLayout}.
	 * A {@code CatalogTemplateLayout} manages the layout options of a catalog template.
	 * @param coreData The individual preference data of this {@code CatalogTemplateLayout}.
	 * @param saver The {@code Saver} that writes changes back to the preference file.
	 * @param path The path of this {@code CatalogTemplateLayout}.
	 * @param preferences The preferences this {@code CatalogTemplateLayout} is part of.
	 * @param changeManager The {@code ChangeManager} to notify about changes to this
	 * {@code CatalogTemplateLayout}.
	 */
	protected CatalogTemplateLayout(JPack coreData, Saver saver, String path,
	PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns {@code KEY_KEEP_DELETED_RECORDS_RECOVERABLE} predefined key.
	 */
	public boolean getKeepDeletedRecordsRecoverable()
	{
		// Defaults differ per key. An absent entry reads as true here and for allowing catalog
		// creation, but as false for unique categories and journaling.
		return getOption(dataKeys[KEY_KEEP_DELETED_RECORDS_RECOVERABLE], true);
	}

	/**
	 * Sets {@code Preferences.CatalogTemplateLayout.KEY_KEEP_DELETED_RECORDS_RECOVERABLE} predefined key.
	 */
	public void setKeepDeletedRecordsRecoverable(boolean value)
	{
		setOption(dataKeys[KEY_KEEP_DELETED_RECORDS_RECOVERABLE], value);
	}

	/**
	 * Returns {@code Preferences.CatalogTemplateLayout.KEY_KEEP_CATEGORIES_UNIQUE} predefined key.
	 */
	public boolean keepCategoriesUnique()
	{
		return getOption(dataKeys[KEY_KEEP_CATEGORIES_UNIQUE], false);
	}

	/**
	 * Sets {@code Preferences.CatalogTemplateLayout.KEY_KEEP_CATEGORIES_UNIQUE} predefined key.
	 */
	public void setKeepCategoriesUnique(
	boolean value)
	{
		setOption(dataKeys[KEY_KEEP_CATEGORIES_UNIQUE], value);
	}

	/**
	 * Returns {@code KEY_USE_JOURNALING} predefined key.
	 */
	public boolean getUseJournaling()
	{
		return getOption(dataKeys[KEY_USE_JOURNALING], false);
	}

	/**
	 * Sets {@code Preferences.CatalogTemplateLayout.KEY_USE_JOURNALING} predefined key.
	 */
	public void setUseJournaling(boolean value)
	{
		setOption(dataKeys[KEY_USE_JOURNALING], value);
	}

	/**
	 * Returns whether automatic catalog creation is allowed.
	 */
	public boolean getAllowCatalogCreation()
	{
		// An absent value reads as true, so creation is allowed unless explicitly turned off.
		return this.getOption(dataKeys[KEY_ALLOW_CATALOG_CREATION], true);
	}
	
	/**
	 * Sets the setting for {@link #KEY_ALLOW_CATALOG_CREATION}
	 */
	public void setAllowCatalogCreation(boolean value)
	{
		this.setOption(dataKeys[KEY_ALLOW_CATALOG_CREATION], value);
	}
	
	/**
	 * Returns the catalog description for the specified language ID.
	 */
	public String getDescription(int languageID)
	{
		// Descriptions are stored per language as in CatalogTemplate. A missing pack, a missing
		// language or a failed read yields "".
		JPack pack = getOption(dataKeys[KEY_DESCRIPTION], JPack.newRecordPack());
		if (pack.hasItem(languageID)) {
			try {
				return pack.getString(languageID);
			} catch (JPack.NoSuchElementException nse) {
				return "";
			}
		}
		return "";
	}
	
	/**
	 * Sets the catalog description for a specific language ID.
	 */
	public void setDescription(int languageID, String description)
	{
		JPack pack = getOption(dataKeys[KEY_DESCRIPTION], JPack.newRecordPack());
		// An empty description removes that language's entry. The pack is written back in either
		// case.
		if (!Str.isEmpty(description)) {
			pack.putString(languageID, description);
		} else {
			try {
				pack.deleteItem(languageID);
			} catch (JPack.NoSuchElementException nse) {
				// do nothing.
			}
		}
		setOption(dataKeys[KEY_DESCRIPTION], pack);
	}
	
	/**
	 * Returns the {@code PreferencesImpl.CatalogFieldList} object with the list of record fields mapped to a catalog
	 * by this {@code CatalogTemplateLayout}{@code .KEY_RECORD_FIELD_LIST} preference key.
	 */
	public CatalogFieldList getCatalogRecordFieldList()
	{
		// The list is created once per layout and registered, so later calls return the same
		// instance. A missing stored list starts as an empty list pack, unlike the record pack
		// used for single-record managers.
		CatalogFieldList catalogRecordFieldList = 
			(CatalogFieldList) getBaseManager(dataKeys[KEY_RECORD_FIELD_LIST]);

		if (catalogRecordFieldList == null) {
			JPack usersCore;
			try {
				usersCore = coreData.getPackage(dataKeys[KEY_RECORD_FIELD_LIST]);
			} catch (JPack.NoSuchElementException nse) {
				usersCore = JPack.newListPack();
			}
			// Record mode and the top-level flag are fixed here; every field created in this list
			// is built with record-field mode.
			catalogRecordFieldList = new CatalogFieldList(usersCore, saver,
				buildPath(registry[KEY_RECORD_FIELD_LIST].key),
			preferences, changeManager, CatalogFieldList.FieldListMode.RECORD_FIELD_LIST, true);
			register(dataKeys[KEY_RECORD_FIELD_LIST], catalogRecordFieldList);
		}
		return catalogRecordFieldList;
	}
	
	/**
	 * Returns the {@code PreferencesImpl.CatalogFieldList} object with the list of category fields mapped to a catalog
	 * by this {@code CatalogTemplateLayout}{@code .KEY_CATEGORY_FIELD_LIST} preference key.
	 */
	public CatalogFieldList getCatalogCategoryFieldList()
	{
		CatalogFieldList catalogCategoryFieldList = 
			(CatalogFieldList) getBaseManager(dataKeys[KEY_CATEGORY_FIELD_LIST]);

		if (catalogCategoryFieldList == null) {
			JPack usersCore;
			try {
				usersCore = coreData.getPackage(dataKeys[KEY_CATEGORY_FIELD_LIST]);
			} catch (JPack.NoSuchElementException nse) {
				usersCore = JPack.newListPack();
			}
			// Same as the record list but in category mode; both lists are top-level.
			catalogCategoryFieldList = new CatalogFieldList(usersCore, saver,
				buildPath(registry[KEY_CATEGORY_FIELD_LIST].key),
				preferences, changeManager, CatalogFieldList.FieldListMode.CATEGORY_FIELD_LIST, true);
			register(dataKeys[KEY_CATEGORY_FIELD_LIST], catalogCategoryFieldList);
		}
		return catalogCategoryFieldList;
	}
	
	/**
	 * Returns the {@code BaseManager} class to use for values of the specified predefined
	 * preferences key.
	 */
	protected static Class getChildClass(PathEntry pathEntry)
	{
		// Returns null for keys not flagged as child classes in registry.
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
