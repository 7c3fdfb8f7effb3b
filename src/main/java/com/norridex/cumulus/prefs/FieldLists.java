package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.util.Set;
import java.util.TreeSet;

/**
 * Field Lists
 */
public class FieldLists extends ListPackWrapper {

	public FieldLists(JPack coreData) {
		super(coreData);
	}
	
	public Set<String> getFieldListNames(boolean includeLRULists) {
		// A TreeSet returns the names sorted and collapses lists that share a name.
		Set<String> result = new TreeSet<String>();
		int maxSize = countOptions();
		for (int i = 0; i < maxSize; ++i) {
			if (includeLRULists || !FieldList.readIsLRUList(coreData.getPackageAt(i))) {
				result.add(FieldList.readName(coreData.getPackageAt(i)));
			}
		}
		return result;
	}
	
	/**
	 * Deletes the FieldList.
	 * @param fieldList the fieldList which should be deleted
	 */
	public void deleteFieldList(FieldList fieldList) {
		// The list is found and removed through its stored name.
		remove(fieldList.getName());
	}
	
	/**
	 * Creates a new FieldList.
	 * @param newName the name of the new FieldList
	 */
	public FieldList create(String newName, boolean isLRU) {
		if (Str.isEmpty(newName)) {
			throw new InvalidParameterException("Empty name not allowed.");
		}
		// An existing list with this name is returned unchanged, and isLRU is then ignored.
		FieldList fieldList = getFieldList(newName);
		if (fieldList == null) {
			fieldList = new FieldList(JPack.newRecordPack());
			fieldList.setName(newName);
			fieldList.setLRUList(isLRU);
			int pos = append(fieldList.getPack());
			register(newName, pos, fieldList);
		}
		return fieldList;
	}

	/**
	 * Returns the FieldList with the given name.
	 * 
	 * @param name The name of the list to return
	 * @return An FieldList,  null if there is no FieldList with the given name
	 */
	public FieldList getFieldList(String name) {
		FieldList fieldList = (FieldList) getPackWrapper(name);
		if (fieldList == null) {
			// On a miss, every entry not yet registered is wrapped and registered with its
			// position, so later lookups hit the registry. The first match is returned.
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; ++i) {
				JPack core = coreData.getPackageAt(i);
				String foundName = FieldList.readName(core);
				if (!isRegistered(foundName)) {
					FieldList fieldListTemp =  new FieldList(core);
					register(foundName, i, fieldListTemp);
					if (fieldList == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
						fieldList = fieldListTemp;					
					}
				}
			}
		}
		return fieldList;
	}
}
