package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

// wrapper around the JPack list for catalog fields
// that forwards to the CatalogField class
public class CatalogFieldList extends ListPackManager {

	protected CatalogFieldList(JPack coreData, Saver saver) {
		super(coreData, saver);
	}

	/**
	 * If a field with this GUID already exists, it is returned unchanged and the type and
	 * interpretation arguments are ignored.
	 */
	public CatalogField createCatalogField(GUID uid, int fieldType,
			int valueInterpretation) {
		String guidString = uid.toString();

		CatalogField catalogField = getCatalogField(guidString);

		if (catalogField == null) {
			// create an empty record package
			JPack pack = JPack.newRecordPack();

			// create a new CatalogField that encapsulates the JPack just
			// created
			catalogField = new CatalogField(pack, this.saver);

			// set attributes
			catalogField.setGUID(uid);
			// The attributes are written into the pack before it is appended, so the list never
			// holds a field without its GUID.
			catalogField.setFieldType(fieldType);
			catalogField.setValueInterpretation(valueInterpretation);

			// by default it is allowed to change the fieldname
			catalogField.setFieldNameIsEditable(true);
			
			// append package to the catalog field list
			int pos = append(pack);

			// register the CatalogField under its GUID
			register(guidString, pos, catalogField);
		}
		return catalogField;
	}

	/**
	 * Order follows the stored list; each lookup goes through getCatalogField, so every field ends
	 * up wrapped and registered.
	 */
	public List getCatalogFields() {
		Collection listOfGuid = getCatalogFieldGUIDs();
		List result = new ArrayList(listOfGuid.size());
		for (Iterator iterator = listOfGuid.iterator(); iterator.hasNext();) {
			String guid = (String) iterator.next();
			result.add(getCatalogField(guid));
		}
		return result;
	}

	public List getCatalogFieldGUIDs() {
		int maxSize = this.coreData.countItems();
		List guidsList = new ArrayList(maxSize);
		for (int i = 0; i < maxSize; i++) {
			JPack corePack = null;
			try {
				corePack = this.coreData.getPackageAt(i);
				guidsList.add(CatalogField.getGUID(corePack).toString());
			} catch (JPack.NoSuchElementException ex) {
			}
		}
		return guidsList;
	}

	/**
	 * On a cache miss, one pass wraps and registers every unregistered field, not only the one
	 * requested; null when no GUID matches.
	 */
	public CatalogField getCatalogField(String guid) {
		CatalogField catalogField = (CatalogField) getBaseManager(guid);
		if (catalogField == null) {
			int maxSize = this.coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack corePack = null;
				try {
					corePack = this.coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException ex) {
					continue;
				}
				String tempGUID = CatalogField.getGUID(corePack).toString();
				if (!isRegistered(tempGUID)) {
					CatalogField tempCatalogField = new CatalogField(corePack,
							this.saver);
					register(tempGUID, i, tempCatalogField);
					if (tempGUID.equals(guid)) {
						catalogField = tempCatalogField;
					}
				}
			}
		}
		return catalogField;
	}

	/**
	 * Removal is keyed by the field's GUID string.
	 */
	public void remove(CatalogField catalogField) {
		String guid = catalogField.getGUID().toString();
		super.remove(guid);
	}
}
