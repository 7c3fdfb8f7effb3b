/*
 * Manages the list pack that holds every record field's preferences and hands out one RecordField
 * manager per entry, keyed by UID. getRecordFieldNames builds a UID cache in list order on first
 * use. On a registry miss, getRecordField creates and registers managers for all unregistered
 * entries in one pass. The insert overloads add a pack at a position and keep the registry and
 * cache in step. remove drops an entry by UID, and the move methods find an entry's position from
 * the hash code of its UID before ListPackManager moves it.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manager for record field descriptions. Since all record field descriptions are stored in the same list pack, this
 * manager has an additional UID cache.
 */
public class RecordFieldList extends ListPackManager
{

	/**
	 * All record field UIDs, in the order of the list pack.
	 */
	protected List namesCache = null;

	protected RecordFieldList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
							  ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Get a list of all record field UIDs. The UIDs are cached.
	 */
	public List getRecordFieldNames()
	{
		if (namesCache == null)
		{
			namesCache = new ArrayList();
			// while making sure we do not register new record field managers it is vital
			// that we follow the sorting of our list pack.
			String foundName;
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++)
			{
				JPack core = null;
				try
				{
					core = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e)
				{
				}
				foundName = RecordField.readUID(core);
				// Null UIDs are added as well; each index adds exactly one name, so cache position
				// i matches pack position i.
				namesCache.add(foundName);
			}
		}
		return namesCache;
	}

	public List getRecordFields()
	{
		final List names = getRecordFieldNames();
		final List result = new ArrayList(names.size());
		String name;
		for (final Iterator iterator = names.iterator(); iterator.hasNext(); )
		{
			name = (String) iterator.next();
			result.add(getRecordField(name));
		}
		return result;
	}

	public RecordField getRecordField(String guid)
	{
		// Fast path: returns a manager already registered under this UID.
		RecordField recordField = (RecordField) this.getBaseManager(guid);
		if (recordField == null)
		{
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++)
			{
				JPack core = null;
				try
				{
					core = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e)
				{
				}
				final String tempUID = RecordField.readUID(core);
				// Registers every unregistered entry it passes, not only the match, and keeps
				// looping after a match, so one miss fills the whole registry.
				if (!this.isRegistered(tempUID))
				{
					final RecordField tempRecordField = new RecordField(core, saver, buildPath(path,
						RecordField.getPKKeys(),
						RecordField.getPKValues(tempUID)),
						preferences, changeManager);
					this.register(tempUID, i, tempRecordField);
					// Matching ignores case, so "AB" finds an entry whose UID reads "ab"; a null
					// or empty UID never matches, and null is returned if nothing matches.
					if (recordField == null && !Str.isEmpty(tempUID) && tempUID.equalsIgnoreCase(guid))
					{
						recordField = tempRecordField;
					}
				}
			}

		}
		return recordField;
	}

	/**
	 * @param pos New position of the field. Position starts at 0.
	 */
	public RecordField insert(FieldDefinition fieldDefinition, int pos)
	{
		final String uid = fieldDefinition.getFieldUID().toString();
		final List list = getRecordFieldNames();
		// A UID already in the list is not inserted twice; the existing manager is returned and
		// pos is ignored.
		if (list.contains(uid))
			return getRecordField(uid);
		final JPack newPack = JPack.newRecordPack();
		final RecordField rf = new RecordField(newPack, saver,
			buildPath(path, RecordField.getPKKeys(),
				RecordField.getPKValues(uid)), preferences, changeManager);
		rf.setUID(uid);
		rf.setType(fieldDefinition.getFieldType());
		rf.setValueInterpretation(fieldDefinition.getValueInterpretation());
		rf.setFieldName(fieldDefinition.getName());

		// The setters run before the pack is inserted, so the new list entry already carries the
		// UID, type, interpretation and name.
		super.insert(rf.getPack(), pos);
		register(uid, pos, rf);
		// getRecordFieldNames above ensures the cache exists, and adding at pos keeps it in pack
		// order.
		namesCache.add(pos, uid);
		return rf;
	}

	public RecordField insert(RecordField field, int pos)
	{
		final String uid = field.getUID();
		final List list = getRecordFieldNames();
		if (list.contains(uid))
			return getRecordField(uid);
		final JPack newPack = JPack.newRecordPack();
		// The new pack is initialised from the source field's data and no setters run, so the
		// source's stored options carry over as they are.
		newPack.initializeFromData(field.getPack().getData());
		final RecordField rf = new RecordField(newPack, saver,
			buildPath(path, RecordField.getPKKeys(),
				RecordField.getPKValues(uid)), preferences, changeManager);

		super.insert(rf.getPack(), pos);
		register(uid, pos, rf);
		namesCache.add(pos, uid);
		return rf;
	}

	public void remove(RecordField recordField)
	{
		final String uid = recordField.getUID();
		super.remove(uid);
		// The cache is updated only if it has been built; otherwise it is built later from the
		// pack.
		if (namesCache != null)
			namesCache.remove(uid);
	}

	public void moveUp(RecordField entry) throws JPack.NoSuchElementException
	{
		// The position comes from the hash code of the entry's UID.
		super.moveUp(getPos(entry.getUID().hashCode()));
	}

	public void moveUpToTop(RecordField entry) throws JPack.NoSuchElementException
	{
		super.moveUpToTop(getPos(entry.getUID().hashCode()));
	}

	public void moveDown(RecordField entry) throws JPack.NoSuchElementException
	{
		super.moveDown(getPos(entry.getUID().hashCode()));
	}

	public void moveDownToEnd(RecordField entry) throws JPack.NoSuchElementException
	{
		super.moveDownToEnd(getPos(entry.getUID().hashCode()));
	}

	static protected Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		// Every child path below this list resolves to RecordField.
		return RecordField.class;
	}

	static protected boolean hasChildClasses()
	{
		return true;
	}
}
