/*
 * Reads this module's preference record from the session when constructed, hands out one
 * FieldLists wrapper over its list entry, and writes the record back through save() under the same
 * module key and the same false flag used when reading it.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * Field List Manager
 */
public class FieldListManager extends RecordPackWrapper {
	/** Module Preferences Sub-Key */
	private static final String MODULE_UID = "{9949e8cd-0ce4-4dc8-9800-c1cc2ff95153}";

	/** Keys */
	private static final int KEY_LISTS = JPack.buildKey("List");
	
	/**
	 * Kept so save() writes to the same session preferences that the constructor read from.
	 */
	private CumulusSession cumulusSession;

	public FieldListManager(CumulusSession cumulusSession) {
		super(cumulusSession.getPreferences().getModulePreferences(MODULE_UID, false));
		this.cumulusSession = cumulusSession;
	}
	
	public void save() {
		cumulusSession.getPreferences().setModulePreferences(MODULE_UID, false, getPack());
	}
		
	/**
	 * Get FieldListSet
	 * 
	 * @return list of field lists
	 */
	public FieldLists getFieldLists() {
		// The wrapper is registered on first use, so later calls return the same instance and
		// edits build up on one object.
		FieldLists fieldLists = (FieldLists) getPackWrapper(KEY_LISTS);
		if (fieldLists == null) {
			// When nothing is stored under the list key, the wrapper is built over the fallback
			// list pack instead.
			fieldLists = new FieldLists(getOption(KEY_LISTS, FallbackProvider.getListPackFallback()));
			register(KEY_LISTS, fieldLists);
		}
		return fieldLists;
	}

}
