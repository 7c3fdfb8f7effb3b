package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for one catalog template. Its name serves as its ID and as its only primary-key value.
 */
public class CatalogTemplate extends BaseManager implements Item
{
	/**
	 * Predefined key. Value: String. Name of the template.
	 */
	protected static final int NAME = 0x00;
	
	/**
	 * Predefined key. Value: Integer. Defines if the template is the default template.
	 */
	protected static final int DEFAULT = 0x01;
	
	/**
	 * Predefined key. Value: CatalogTemplateLayout. Defines the catalog layout options of the template.
	 */
	protected static final int LAYOUT = 0x02;

	/**
	 * Predefined key. Value: Pack. The descriptions of the template per language ID.
	 */
	protected static final int DESCRIPTION = 0x03;

	/**
	 * The entry order must match NAME, DEFAULT, LAYOUT and DESCRIPTION, because those constants
	 * index both this array and dataKeys.
	 */
	protected static final RegistryEntry[] registry = new RegistryEntry[]
	{
		new RegistryEntry("SNam", String.class, "Template Name", false),
		new RegistryEntry("IDEF", int.class, "Default Template", false),
		new RegistryEntry("Layo", CatalogTemplateLayout.class, "Catalog Layout", true),
		new RegistryEntry("Desc", String.class, "Description", true)
	};
	
	protected static final int[] dataKeys = new int[registry.length];

	/**
	 * Maps path entry keys to the classes of their child managers.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	static {
		// Builds dataKeys in registry order and records the entries flagged as child classes
		// ("Layo" and "Desc") in pathEntryToClass.
		int dataSize = registry.length;
		for (int i=0; i<dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}
	
	/**
	 * Creates a new {@code PreferencesImpl.CatalogTemplate}.
	 * @param coreData The individual preference data of this {@code PreferencesImpl.CatalogTemplate}.
	 * @param saver The {@code Saver} that writes changes back to the preference file.
	 * @param path The path of this {@code PreferencesImpl.CatalogTemplate}.
	 * @param preferences The preferences this {@code PreferencesImpl.CatalogTemplate} is part of.
	 * @param changeManager The {@code BaseManager.ChangeManager} to notify about changes to this
	 * {@code PreferencesImpl.CatalogTemplate}.
	 */
	protected CatalogTemplate(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
	ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Returns the name of the template.
	 */
	public String getName()
	{
		// Returns null when no name is stored.
		return getOption(dataKeys[NAME], (String) null);
	}
	
	/**
	 * Sets the name of the template.
	 */
	void setName(String newName)
	{
		setOption(dataKeys[NAME], newName);
	}
	
	/**
	 * Returns {@code true} if the template is the default template.
	 */
	public boolean getIsDefault()
	{
		// An absent entry counts as not default.
		return getOption(dataKeys[DEFAULT], false);
	}

	/**
	 * Returns the catalog layout options associated with the template.
	 */
	public CatalogTemplateLayout getLayout()
	{
		// The layout manager is created once and registered; later calls return the registered
		// instance. When no layout is stored, it starts from an empty record pack.
		CatalogTemplateLayout workspaceList =
		(CatalogTemplateLayout)
		getBaseManager(dataKeys[LAYOUT]);

		if (workspaceList == null) {
			JPack core;
			try {
				core = coreData.getPackage(dataKeys[LAYOUT]);
			} catch (JPack.NoSuchElementException nse) {
				core = JPack.newRecordPack();
			}
			workspaceList = new CatalogTemplateLayout(core, saver,
			buildPath(registry[LAYOUT].key), preferences, changeManager);
			register(dataKeys[LAYOUT], workspaceList);
		}
		return workspaceList;
	}

	public String getID()
	{
		return getName();
	}

	public boolean isDefault()
	{
		return getIsDefault();
	}

	/**
	 * Returns the template description for the specified language ID.
	 */
	public String getDescription(int languageID)
	{
		// All descriptions live in one pack keyed by language ID. A missing pack, a missing
		// language or a failed read all yield "" rather than null.
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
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
	 * Sets the template description for a specific language ID.
	 */
	public void setDescription(int languageID, String description)
	{
		JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
		// An empty description deletes that language's entry instead of storing an empty string.
		// The whole pack is then written back under DESCRIPTION in either case.
		if (!Str.isEmpty(description)) {
			pack.putString(languageID, description);
		} else {
			try {
				pack.deleteItem(languageID);
			} catch (JPack.NoSuchElementException nse) {
				// do nothing.
			}
		}
		setOption(dataKeys[DESCRIPTION], pack);
	}

	/**
	 * Sets whether this {@code PreferencesImpl.CatalogTemplate} is the default template.
	 */
	void setIsDefault(boolean value)
	{
		setOption(dataKeys[DEFAULT], value);
	}
	
	/**
	 * Returns the {@code PreferencesImpl.CatalogTemplate}'s pack containing all information required to duplicate this {@code PreferencesImpl.CatalogTemplate} object.
	 */
	public JPack exportSet()
	{
		return getPack();
	}

	/**
	 * Extracts the name of the {@code CatalogTemplate}.
	 */
	static String readName(JPack core)
	{
		try {
			// Returns null both when the name is absent and when reading it fails;
			// getPKValues(JPack) passes that null on.
			if (!core.hasItem(dataKeys[NAME])) {
				return null;
			}
			return core.getString(dataKeys[NAME]);
		} catch (JPack.NoSuchElementException nse) {
			return null;
		}
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}

	/**
	 * The template name is the only primary-key field.
	 */
	private static String[] keys = {registry[NAME].key};

	protected static String[] getPKKeys() 
	{
		return keys;
	}
	
	protected static String[] getPKValues(String name)
	{
		return new String[] {name};
	}

	protected static String[] getPKValues(JPack core) 
	{
		return new String[] {readName(core)};
	}

}
