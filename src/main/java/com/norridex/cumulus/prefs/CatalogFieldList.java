package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * A list manager whose items are CatalogField managers keyed by the string form of their GUID. The
 * mode given here is passed to every item it creates; the top-level flag is only stored and
 * reported.
 */
public class CatalogFieldList extends ListPackManager
{
	/**
	 * Defines the behavior of the container and the field list items.
	 * If this preference value is set to <code>RECORD_FIELD_LIST</code>:
	 * <ul>
	 * <li>The field list container contains a list of {@code Preferences.CatalogRecordFieldList.KEY_RECORD_FIELD} items.</li>
	 * </ul>
	 * Otherwise:
	 * <ul>
	 * <li>The field list container contains a list of {@code PreferencesImpl.CatalogCategoryFieldList.KEY_CATEGORY_FIELD} items.</li>
	 * </ul>
	 */
	private FieldListMode fieldListMode;

	/**
	 * Defines whether the list is a top-level field list i.e. it is a part of the catalog's list of templates,
	 * not part of a field's options (f.e. a check box list.)
	 */
	private boolean isTopLevelFieldList;

	/**
	 * There is a single child-class entry: every item of this list is handled as a CatalogField,
	 * and getChildClass returns that class whatever the path entry.
	 */
	static protected final RegistryEntry[] registry = new RegistryEntry[]
	{
		new RegistryEntry("List", CatalogField.class, "Catalog Field", true)
	};

	/**
	 * Defines the fields assigned to record or category fields of the catalog.
	 */
	public enum FieldListMode
	{
		RECORD_FIELD_LIST,
		CATEGORY_FIELD_LIST,
	};

	/**
	 * Creates a new {@code PreferencesImpl.CatalogFieldList}.
	 * A {@code PreferencesImpl.CatalogFieldList} manages a list of {@code PreferencesImpl.CatalogField} items.
	 * @param coreData The individual preference data of this {@code PreferencesImpl.CatalogFieldList}.
	 * @param saver The {@code Saver} that writes changes back to the preference file.
	 * @param path The path of this {@code PreferencesImpl.CatalogFieldList}.
	 * @param preferences The preferences this {@code PreferencesImpl.CatalogFieldList} is part of.
	 * @param changeManager The {@code BaseManager.ChangeManager} to notify about changes to this
	 * {@code PreferencesImpl.CatalogFieldList}.
	 * @param fieldListMode The field list mode.
	 * @param isTopLevelFieldList Tells if the list is the top-level list.
	 */
	protected CatalogFieldList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
			ChangeManager changeManager,
			FieldListMode fieldListMode, boolean isTopLevelFieldList)
	{
		super(coreData, saver, path, preferences, changeManager);
		this.fieldListMode = fieldListMode;
		this.isTopLevelFieldList = isTopLevelFieldList;
	}

	/**
	 * Tells if the list is the top-level list.
	 */
	public boolean isTopLevelFieldList()
	{
		return this.isTopLevelFieldList;
	}

	/**
	 * Returns the field list mode, defining the behavior of the container and the field list items.
	 */
	public FieldListMode getFieldListMode()
	{
		return fieldListMode;
	}

	/**
	 * Creates a new {@code CatalogField} with the given guid and adds it to the list.
	 * If there is already a {@code CatalogField} having the same guid, that item is returned and no new {@code CatalogField} is created.
	 * @param guid The guid of the new {@code CatalogField}.
	 * @param fieldType The field type of the new {@code CatalogField}.
	 * @param interpretation The new field interpretation.
	 * @return A new {@code CatalogField} or, if there is already a {@code CatalogField} having the same guid, the existing {@code CatalogField}.
	 */
	public CatalogField createCatalogField(GUID guid, int fieldType, int interpretation)
	{
		// The GUID string is the lookup key. A second call with an equal GUID returns the item
		// already in the list and ignores fieldType and interpretation.
		String guidStr = guid.toString();
		CatalogField catalogTemplateField = getCatalogField(guidStr);

		if (catalogTemplateField == null) {
			// create new pack
			JPack pack = JPack.newRecordPack();

			// create new CatalogField
			catalogTemplateField = new CatalogField(pack, saver, buildPath(path,
			CatalogField.getPKKeys(), CatalogField.getPKValues(guid.toString())), preferences,
			changeManager, fieldListMode);
			catalogTemplateField.m_fieldList = this;
			// Fields created here always start with an editable name. Copies made by the other
			// overload keep whatever the source pack holds.
			catalogTemplateField.setGUID(guid);
			catalogTemplateField.setFieldType(fieldType);
			catalogTemplateField.setValueInterpretation(interpretation);
			catalogTemplateField.setFieldNameIsEditable(true);
			// The position returned by append is registered with the item, tying the manager to
			// its slot in the list pack.
			int pos = append(pack);
			register(guidStr, pos, catalogTemplateField);

			return catalogTemplateField;
		}
		return catalogTemplateField;
	}

	/**
	 * Creates a new {@code CatalogField} as a copy of the given one and adds it to the list.
	 * If there is already a {@code CatalogField} having the same guid, that item is returned and no new {@code CatalogField} is created.
	 * @param catalogFieldSource The {@code CatalogField} from an other {@code PreferencesImpl} object
	 * @return A new {@code CatalogField} or, if there is already a {@code CatalogField} having the same guid, the existing {@code CatalogField}.
	 */
	public CatalogField createCatalogField(CatalogField catalogFieldSource)
	{
		GUID newGUID = catalogFieldSource.getGUID();
		String guidStr = (newGUID != null) ? newGUID.toString() : catalogFieldSource.getGUID().toString();

		CatalogField catalogTemplateField = getCatalogField(guidStr);

		if (catalogTemplateField == null) {
			// copy existing pack
			JPack pack = new JPack(catalogFieldSource.getPack().getData());

			// create new CatalogField
			catalogTemplateField = new CatalogField(pack, saver, buildPath(path,
			CatalogField.getPKKeys(), CatalogField.getPKValues(guidStr)), preferences,
			changeManager, fieldListMode);
			catalogTemplateField.m_fieldList = this;
			// Only the GUID is set after construction; all other settings come from the source
			// pack's data.
			catalogTemplateField.setGUID(newGUID);
			int pos = append(pack);
			register(guidStr, pos, catalogTemplateField);

			return catalogTemplateField;
		}
		return catalogTemplateField;
	}

	/**
	 * Returns all {@code PreferencesImpl.CatalogField}s that belong to this field list.
	 */
	public List<CatalogField> getCatalogFields()
	{
		// The result follows the item order of the list pack. Each entry is resolved through
		// getCatalogField, which registers any item not yet registered.
		List<String> listOfGuid = getCatalogFieldGUIDs();
		List<CatalogField> result = new ArrayList<CatalogField>(listOfGuid.size());

		for (String s : listOfGuid) {
			result.add(getCatalogField(s));
		}
		return result;
	}

	/**
	 * Returns the guids of all {@code PreferencesImpl.CatalogField}s that are part of this field list.
	 * They are returned as a list of strings.
	 */
	public List<String> getCatalogFieldGUIDs()
	{
		JPack corePack;
		int maxSize = coreData.countItems();
		List<String> guidsList = new ArrayList<String>(maxSize);

		// Items whose pack cannot be read are skipped, so the list can be shorter than
		// countItems().
		for (int i = 0; i < maxSize; i++) {
			try {
				corePack = coreData.getPackageAt(i);
				guidsList.add(CatalogField.getGUID(corePack).toString());			
			} catch (JPack.NoSuchElementException nse){
				// do nothing
			}
		}
		return guidsList;
	}

	/**
	 * Returns the {@code PreferencesImpl.CatalogField} with the specified guid.
	 */
	public CatalogField getCatalogField(String guid)
	{
		// A registered manager is returned directly. Otherwise the whole list is scanned once and
		// every unregistered item is registered with its position, not only the one asked for. The
		// result is null if no item has this GUID.
		CatalogField catalogTemplateField = (CatalogField) getBaseManager(guid);
		if (catalogTemplateField == null) {
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack corePack = null;
				try {
					corePack = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException nse) {
					// skip an item whose pack cannot be read.
					continue;
				}
				String tempGUID = CatalogField.getGUID(corePack).toString();
				// Skipping registered GUIDs keeps a second manager from being created for an item
				// that already has one.
				if (!isRegistered(tempGUID)) {
					// create new CatalogField
					CatalogField tempCatalogTemplateField = new
					CatalogField(corePack, saver, buildPath(path, CatalogField.getPKKeys(),
					CatalogField.getPKValues(tempGUID)), preferences, changeManager,
					fieldListMode);
					tempCatalogTemplateField.m_fieldList = this;
					register(tempGUID, i, tempCatalogTemplateField);
					if (tempGUID.equals(guid)) {
						catalogTemplateField = tempCatalogTemplateField;
					}
				}
			}
		}
		return catalogTemplateField;
	}

	/**
	 * Removes an existing {@code CatalogField} from the list.
	 */
	public void remove(CatalogField CatalogTemplateField)
	{
		// Removal uses the same GUID string key that was used for registration.
		String guid = CatalogTemplateField.getGUID().toString();
		super.remove(guid);		
	}

	/**
	 * Returns the {@code BaseManager} class to use for values of the specified predefined preferences key.
	 */
	protected static Class getChildClass(PathEntry pathEntry)
	{
		// The type check runs first; the returned class never depends on the path entry.
		checkType(pathEntry);
		return CatalogField.class;
	}
	
	protected static boolean hasChildClasses()
	{
		return true;
	}
}
