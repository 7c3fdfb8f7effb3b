package com.norridex.cumulus.ejp.webalbum.store;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Manager for a list of record field.
 * 
 */
public class RecordFieldList extends ListPackManager {

	@SuppressWarnings("unused")
	private static final Logger log = Logging
			.getLogger(RecordFieldList.class);

	/**
	 * Internal variable caching the record field UIDs.
	 * 
	 */
	List namesCache = null;

	/**
	 * Constructor.
	 * 
	 * @param coreData
	 *            The list pack.
	 */
	public RecordFieldList(JPack coreData) {
		super(coreData, null);
		// The constructor fills namesCache, so insert() and remove() can use it directly.
		getRecordFieldNames(); // init namesCache
	}

	/**
	 * Return the list of the record fields UIDs in the list.
	 * 
	 * @return The list of the record fields UIDs in the list.
	 */
	public List getRecordFieldNames() {
		// Built once, in pack order, from the raw stored UIDs. An entry without a GUID contributes
		// null.
		if (namesCache == null) {
			namesCache = new ArrayList();
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					log.error("shouldnt happen: " + e.getMessage(), e);
				}
				String foundName = RecordField.getUID(core);
				namesCache.add(foundName);
			}
		}
		return namesCache;
	}

	/**
	 * Return the <code>RecordField</code> objects in the list.
	 * 
	 * @return The <code>RecordField</code> objects in the list.
	 */
	public List getRecordFields() {
		List names = getRecordFieldNames();
		List result = new ArrayList(names.size());
		Iterator iterator = names.iterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			result.add(getRecordField(name));
		}
		return result;
	}

	/**
	 * Return the <code>RecordField</code> in the list having an UID
	 * equal to <code>guid</code>.
	 * 
	 * @param guid The UID of the wanted field.
	 * 
	 * @return The <code>RecordField</code> object.
	 */
	public RecordField getRecordField(String guid) {
		// On a miss, every unregistered entry gets registered, so later lookups are answered by
		// getBaseManager. The UID matches ignoring case, and an empty UID never matches.
		RecordField recordField = (RecordField) getBaseManager(guid);
		if (recordField == null) {
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					log.error("shouldnt happen: " + e.getMessage(), e);
				}
				String tempUID = RecordField.getUID(core);
				if (!isRegistered(tempUID)) {
					// Every field shares this list's saver.
					RecordField tempRecordField = new RecordField(core, this.saver);
					register(tempUID, i, tempRecordField);
					if (!Str.isEmpty(tempUID) && tempUID.equalsIgnoreCase(guid)) {
						recordField = tempRecordField;
					}
				}
			}
		}
		return recordField;
	}

	/**
	 * Insert a new field. If the field UID is already in the list, the
	 * corresponding field is returned.
	 * 
	 * @param fieldDefinition The field to insert.
	 * @param pos The position in the list.
	 * 
	 * @return The inserted or already existing field.
	 */
	public RecordField insert(FieldDefinition fieldDefinition, int pos) {
		String uid = fieldDefinition.getFieldUID().toString();
		List list = getRecordFieldNames();
		// The check is case-sensitive on the GUID's string form. A UID already present returns the
		// existing field and ignores pos.
		if (list.contains(uid)) {
			return getRecordField(uid);
		}
		JPack newPack = JPack.newRecordPack();
		RecordField rf = new RecordField(newPack, this.saver);
		rf.setUID(uid);
		rf.setType(fieldDefinition.getFieldType());
		rf.setValueInterpretation(fieldDefinition.getValueInterpretation());
		rf.setFieldName(fieldDefinition.getName());
		super.insert(rf.getPack(), pos);
		register(uid, pos, rf);
		if (pos >= 0 && pos < namesCache.size()) {
			namesCache.add(pos, uid);
		} else {
			namesCache.add(uid);
		}
		return rf;
	}

	/**
	 * Remove the field.
	 * 
	 * @param recordField The field to remove.
	 */
	public void remove(RecordField recordField) {
		String uid = recordField.getUID();
		super.remove(uid);
		// Removes only the first occurrence from the cache.
		namesCache.remove(RecordField.getUID(recordField.getPack()));
	}

	/**
	 * Move up the specified object.
	 * 
	 * @param entry The specified object.
	 * 
	 * @throws JPack.NoSuchElementException Type not found (error code <code>-14</code>).
	 */
	public void moveUp(RecordField entry) throws JPack.NoSuchElementException {
		// The position is looked up by the hash code of the lowercased UID. A field without a UID
		// makes getUID() return null, so this call throws a NullPointerException.
		super.moveUp(getPos(entry.getUID().hashCode()));
	}

	/**
	 * Move up an object to the first position.
	 * 
	 * @param entry The specified object to move.
	 * 
	 * @throws JPack.NoSuchElementException Type not found (error code <code>-14</code>).
	 */
	public void moveUpToTop(RecordField entry) throws JPack.NoSuchElementException {
		super.moveUpToTop(getPos(entry.getUID().hashCode()));
	}

	/**
	 * Move down an object.
	 * 
	 * @param entry The specified object to move.
	 * 
	 * @throws JPack.NoSuchElementException Type not found (error code <code>-14</code>).
	 */
	public void moveDown(RecordField entry) throws JPack.NoSuchElementException {
		super.moveDown(getPos(entry.getUID().hashCode()));
	}

	/**
	 * Move down an object to the last position.
	 * 
	 * @param entry The specified object to move.
	 * 
	 * @throws JPack.NoSuchElementException Type not found (error code <code>-14</code>).
	 */
	public void moveDownToEnd(RecordField entry) throws JPack.NoSuchElementException {
		super.moveDownToEnd(getPos(entry.getUID().hashCode()));
	}

}
