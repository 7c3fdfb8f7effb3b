/*
 * Holds the entries of a string enum field, each under an int ID, as a record pack of names keyed
 * by language with 0 as the default language. New entries get the next free ID and a "new" marker;
 * deleting keeps the entry and stores either a true marker or the ID of a replacement entry in it.
 * When an entry is deleted, entries that had been replaced by it are redirected so they point one
 * hop to the final target.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

public class CatalogFieldEnumListValueContainer extends BaseManager {

	private static final int KEY_DEFAULT_LANGUAGE = 0;
	private static final int KEY_ENTRY_DELETED = JPack.buildKey("DELT");
	private static final int KEY_ENTRY_NEW = JPack.buildKey("NEW ");

	protected CatalogFieldEnumListValueContainer(JPack coreData, Saver saver) {
		super(coreData, saver);
	}

	/**
	 * With includingDeleted true the list holds only deleted entries, since the marker's presence
	 * must equal the argument.
	 */
	private List getEnumKeys(boolean includingDeleted) {
		List result = new ArrayList();
		int size = this.coreData.countItems();
		for (int i = 0; i < size; i++) {
			try {
				int key = this.coreData.getIndKey(i);
				JPack p = this.coreData.getPackage(key);
				if (p.hasItem(KEY_ENTRY_DELETED) == includingDeleted)
					result.add(new Integer(key));
			} catch (JPack.NoSuchElementException ex) {
			}
		}
		return result;
	}

	public List getEnumKeys() {
		return getEnumKeys(false);
	}

	public int createEnumEntry(String defaultName) {
		// The new ID is one above the largest existing key, or 0 when the container is empty.
		// Example: keys 0, 3, 7 give 8.
		int maxkey = -1;
		int size = this.coreData.countItems();
		for (int i = 0; i < size; i++) {
			int key = 0;
			try {
				key = this.coreData.getIndKey(i);
				if (key > maxkey)
					maxkey = key;
			} catch (JPack.NoSuchElementException ex) {
			}
		}
		maxkey++;
		JPack newEntry = JPack.newRecordPack();
		newEntry.putBoolean(KEY_ENTRY_NEW, true);
		newEntry.putString(KEY_DEFAULT_LANGUAGE, defaultName);
		setOption(maxkey, newEntry);
		return maxkey;
	}

	/**
	 * Entries whose deletion marker is an int equal to oldid were earlier replaced by oldid; they
	 * are re-marked as plain deleted because their target is now gone.
	 */
	public void deleteEnumEntry(int oldid) {
		JPack pack = getOption(oldid, (JPack) null);
		if (pack != null) {
			pack.putBoolean(KEY_ENTRY_DELETED, true);
			setOption(oldid, pack);
			int size = this.coreData.countItems();
			for (int i = 0; i < size; i++) {
				try {
					int key = this.coreData.getIndKey(i);
					JPack p = this.coreData.getPackage(key);
					if ((p.hasItem(KEY_ENTRY_DELETED))
							&& (p.getItemType(KEY_ENTRY_DELETED) == 1282371175)
							&& (p.getInt(KEY_ENTRY_DELETED) == oldid)) {
						p.putBoolean(KEY_ENTRY_DELETED, true);
						setOption(key, p);
					}
				} catch (JPack.NoSuchElementException ex) {
				}
			}
		}
	}

	/**
	 * Entries that pointed to oldid are redirected to replacementID. Example: 2 replaced by 5,
	 * then deleting 5 with replacement 9 leaves entry 2 pointing to 9.
	 */
	public void deleteEnumEntry(int oldid, int replacementID) {
		JPack pack = getOption(oldid, (JPack) null);
		if (pack != null) {
			pack.putInt(KEY_ENTRY_DELETED, replacementID);
			setOption(oldid, pack);
			int size = this.coreData.countItems();
			for (int i = 0; i < size; i++) {
				try {
					int key = this.coreData.getIndKey(i);
					JPack p = this.coreData.getPackage(key);
					if ((p.hasItem(KEY_ENTRY_DELETED))
							&& (p.getItemType(KEY_ENTRY_DELETED) == 1282371175)
							&& (p.getInt(KEY_ENTRY_DELETED) == oldid)) {
						p.putInt(KEY_ENTRY_DELETED, replacementID);
						setOption(key, p);
					}
				} catch (JPack.NoSuchElementException ex) {
				}
			}
		}
	}

	public String getEnumName(int enumID, int languageID) {
		JPack pack = getOption(enumID, JPack.newRecordPack());
		String value = extractEnumKey(languageID, pack);
		if (value == null) {
			value = extractEnumKey(KEY_DEFAULT_LANGUAGE, pack);
		}
		return value;
	}

	public void setEnumName(int enumID, int languageID, String value) {
		// An unknown enumID starts from an empty record, so this creates an entry without the
		// "new" marker.
		JPack pack = getOption(enumID, JPack.newRecordPack());
		pack.putString(languageID, value);
		setOption(enumID, pack);
	}

	/**
	 * Has no hasItem check; a missing language is caught as an exception and turned into null.
	 */
	private String extractEnumKey(int enumID, JPack pack) {
		String value = null;
		try {
			value = pack.getString(enumID);
		} catch (JPack.NoSuchElementException ex) {
			value = null;
		}
		return value;
	}
}
