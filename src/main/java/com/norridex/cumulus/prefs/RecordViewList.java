/*
 * Manages a list pack of record view records keyed by VUID. View objects are built lazily and
 * registered by VUID and position. getRecordView falls back to scanning the entries, and
 * createRecordView reuses a found view or appends a new one.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecordViewList extends ListPackManager {

	/**
	 * Every path entry under this list maps to RecordView.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return recordViewClass == null ? (recordViewClass = loadClass("com.norridex.cumulus.prefs.RecordView")) : recordViewClass;
	}
	protected static boolean hasChildClasses() { return true; }

	static Class recordViewClass;

	protected RecordViewList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * An entry that cannot be read is skipped, so the result can be shorter than the count. An
	 * entry without a VUID adds null.
	 */
	public Collection<String> getRecordViewUIDs() {
		int maxSize = countOptions();
		Collection<String> result = new ArrayList<String>(maxSize);
		for (int i = 0; i < maxSize; i++) {
			try {
				JPack core = coreData.getPackageAt(i);
				result.add(RecordView.readVUID(core));
			} catch (JPack.NoSuchElementException e) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * If a view is found for this VUID it is returned as is, and the type argument is ignored. A
	 * new view gets its UID and type set before it is appended, and is registered under the VUID
	 * as given.
	 */
	public RecordView createRecordView(String vuid, int type) {
		RecordView recordView = getRecordView(vuid);
		if (recordView != null) {
			return recordView;
		} else {
			JPack pack = JPack.newRecordPack();
			recordView = new RecordView(pack, saver, buildPath(path, RecordView.getPKKeys(), RecordView.getPKValues(vuid)), preferences, changeManager);
			recordView.setUID(vuid);
			recordView.setType(type);
			int pos = append(pack);
			register(vuid, pos, recordView);
			return recordView;
		}
	}

	/**
	 * The registry is asked first with the VUID as given. In the scan, unreadable entries are
	 * skipped, and only entries registered during this scan are compared, ignoring case;
	 * already-registered entries are found only through the registry. Every unregistered entry is
	 * registered at its index even when it does not match. The result is null if nothing matches.
	 */
	public RecordView getRecordView(String vuid) {
		RecordView recordView = (RecordView) getBaseManager(vuid);
		if (recordView != null) {
			return recordView;
		} else {
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					continue;
				}
				String foundVUID = RecordView.readVUID(core);
				if (!isRegistered(foundVUID)) {
					RecordView recordViewTemp = new RecordView(core, saver, buildPath(path, RecordView.getPKKeys(), RecordView.getPKValues(foundVUID)), preferences, changeManager);
					register(foundVUID, i, recordViewTemp);
					if (recordView == null && !Str.isEmpty(foundVUID) && foundVUID.equalsIgnoreCase(vuid)) {
						recordView = recordViewTemp;
					}
				}
			}
		}
		return recordView;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
