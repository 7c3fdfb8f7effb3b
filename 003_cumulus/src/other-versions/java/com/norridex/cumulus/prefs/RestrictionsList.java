/*
 * Holds a list of UID strings in a list pack and mirrors it in the in-memory list uids, so
 * membership and index lookups do not read the pack. The constructor fills the mirror from the
 * pack, and addUID and removeUID then change both together.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RestrictionsList extends ListPackManager {

	/**
	 * Index i here must match item i in coreData, because removeUID deletes at the index it finds
	 * in this list.
	 */
	private List uids = new ArrayList();

	protected RestrictionsList(JPack coreData, Saver saver) {
		super(coreData, saver);
		initCache();
	}

	private void initCache() {
		int itemCount = countOptions();
		for (int i = 0; i < itemCount; i++) {
			try {
				uids.add(coreData.getStringAt(i));
			} catch (JPack.NoSuchElementException e) {
				// ignore
			}
		}
	}

	/**
	 * A UID already present is ignored; a new one is appended to both lists.
	 */
	public void addUID(String uid) {
		if (!uids.contains(uid)) {
			uids.add(uid);
			coreData.putStringAt(uid);
		}
	}

	/**
	 * Returns whether the UID was present; a UID that is not present changes nothing.
	 */
	public boolean removeUID(String uid) {
		int i = uids.indexOf(uid);
		if (i > -1) {
			uids.remove(i);
			try {
				coreData.deleteItemAt(i);
			} catch (JPack.NoSuchElementException e) {
				e.printStackTrace();
			}
		}
		return i > -1;
	}

	/**
	 * The view cannot be modified, but it reflects later addUID and removeUID calls.
	 */
	public Collection getUIDs() {
		return Collections.unmodifiableCollection(uids);
	}

}
