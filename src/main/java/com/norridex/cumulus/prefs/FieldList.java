package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Field List
 * Each list has a unique name, a LRU flag and a list of
 * the record key (GUID) for each field.
 *  
 */
public class FieldList extends RecordPackWrapper {

	private static final int KEY_NAME = JPack.buildKey("Name");
	private static final int KEY_GUIDS = JPack.buildKey("GUID");
	private static final int KEY_GUIDS_FOR_TABLE = JPack.buildKey("STGU");
	private static final int KEY_LRU_LIST = JPack.buildKey("LRUL");
	
	/**
	 * Per-table copies of the GUID sets, keyed by table name, with "AssetRecords" for the main
	 * table. Every setter and clearFields keep it in step with the stored pack.
	 */
	private Map<String,Set<GUID>> cache = new HashMap<>(); 

	public FieldList(JPack coreData) {
		super(coreData);
	}
	
	void setName(String name) {
		setOption(KEY_NAME, name);
	}
	
	public String getName() {
		return getOption(KEY_NAME, "");
	}

	public boolean isLRUList() {
		return getOption(KEY_LRU_LIST, false, true);
	}

	public void setLRUList(boolean value) {
		setOption(KEY_LRU_LIST, value, true);
	}

	/**
	 * Gets all the fields associated with this list
	 * 
	 * @return A collection of the fields associates with this list
	 */
	public Set<GUID> getFields() {
		// Returns a fresh set on each call, so callers can change it without touching the cache.
		Set<GUID> result = new HashSet<GUID>();
		if (cache.containsKey("AssetRecords")) {
			result.addAll(cache.get("AssetRecords"));
		}
		else {
			JPack fields = getOption(KEY_GUIDS, FallbackProvider.getListPackFallback());
			int cc = fields.countItems();
			for (int i = 0; i < cc; ++i) {
				result.add(fields.getGuidAt(i));	
			}
			// A separate copy is cached, even when the list is empty, so the pack is read only
			// once until clearFields.
			cache.put("AssetRecords", new HashSet<GUID>(result));
		}
		return result;
	}

	/**
	 * Clears all the fields associated with this list
	 */
	public void clearFields() {
		deleteOption(KEY_GUIDS);
		deleteOption(KEY_GUIDS_FOR_TABLE);
		// Drops every table's cache entry, not only the main one, because both stored keys are
		// gone.
		cache.clear();
	}
	
	/**
	 * Gets all the fields associated with this list
	 * 
	 * @param tableName  Sub table name to get the fields for, "AssetRecords" gets the main table fields
	 * @return A collection of the fields associates with this list
	 */
	public Set<GUID> getFields(String tableName) {
		Set<GUID> result;
		// The main table is stored under KEY_GUIDS. Sub tables are named entries inside
		// KEY_GUIDS_FOR_TABLE.
		if ("AssetRecords".equals(tableName)) {
			result = getFields();
		}
		else {
			result = new HashSet<GUID>();
			if (!cache.containsKey(tableName)) {
				JPack fieldsForTables = getOption(KEY_GUIDS_FOR_TABLE, FallbackProvider.getListPackFallback());
				int subTableEntryCount = fieldsForTables.countItems();
				for (int i = 0; i < subTableEntryCount; ++i) {
					JPack subTableFields = fieldsForTables.getPackageAt(i); 
					// Only the first entry with a matching name is read. An entry with that name
					// but no GUID list yields an empty set.
					if (subTableFields.hasItem(KEY_NAME) && subTableFields.getString(KEY_NAME).equals(tableName)) {
						if (subTableFields.hasItem(KEY_GUIDS)) {
							JPack fields = subTableFields.getPackage(KEY_GUIDS);
							int cc = fields.countItems();
							for (int currentField = 0; currentField < cc; ++currentField) {
								result.add(fields.getGuidAt(currentField));	
							}							
						}
						break;
					}

				}
				// Cached even when no entry matched, so an unknown table name is not searched
				// again.
				cache.put(tableName, new HashSet<GUID>(result));
			}
			else {
				result.addAll(cache.get(tableName));
			}
		}
		return result;
	}	
	
	/**
	 * Sets all the fields associated with this list
	 * 
	 * @param tableName Sub table name of the fields
	 * @param fields Fields collection to associate to this list
	 */
	public void setFields(String tableName, Set<GUID> fields) {
		if ("AssetRecords".equals(tableName)) {
			setFields(fields);
			return;
		}
		JPack fieldsForTables = getOption(KEY_GUIDS_FOR_TABLE, FallbackProvider.getListPackFallback());
		int subTableEntryCount = fieldsForTables.countItems();
		// Walks backwards so deleteItemAt does not shift entries still to be checked. Entries
		// without a name are dropped as well.
		for (int i = subTableEntryCount-1; i >=0 ; --i) {
			JPack subTableFields = fieldsForTables.getPackageAt(i); 
			if (!subTableFields.hasItem(KEY_NAME) || subTableFields.getString(KEY_NAME).equals(tableName)) {
				fieldsForTables.deleteItemAt(i);		
			}
			
		}
					
		JPack field = JPack.newListPack();
		for (GUID f : fields)
			field.putGUIDAt(f);

		JPack tablePack = JPack.newRecordPack();
		tablePack.putString(KEY_NAME, tableName);
		tablePack.putPackage(KEY_GUIDS, field);
		fieldsForTables.putPackageAt(tablePack);
		
		setOption(KEY_GUIDS_FOR_TABLE, fieldsForTables);
		cache.put(tableName, new HashSet<GUID>(fields));
	}	
	
	/**
	 * Sets all the fields associated with this list
	 * 
	 * @param fields Fields collection to associate to this list
	 */
	public void setFields(Set<GUID> fields) {
		JPack field = JPack.newListPack();
		for (GUID f : fields)
			field.putGUIDAt(f);
		setOption(KEY_GUIDS, field);
		cache.put("AssetRecords", new HashSet<GUID>(fields));
	}
	
	public static String readName(JPack coreData) {
		if (coreData.hasItem(KEY_NAME)) {
			return coreData.getString(KEY_NAME);
		}
		return null;
	}
	
	public static boolean readIsLRUList(JPack coreData) {
		return coreData.hasItem(KEY_LRU_LIST) && coreData.getBoolean(KEY_LRU_LIST);
	}

	@Override
	public JPack getPack() {
		return super.getPack();
	}
	
}
