package com.norridex.cumulus;

import com.norridex.cumulus.constants.CollectionType;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.utils.JPack;

/**
 * A {@link MultiItemCollection} of the record table ("AssetRecords") of several catalogs.
 * Native code creates it for that table (see {@link Server#newMultiRecordItemCollection}).
 */
public class MultiRecordItemCollection extends MultiItemCollection
{
	private MultiRecordItemCollection(long ptr, String tableName)
	{
		super(ptr, tableName);
	}

	/**
	 * The clone of a record collection is a record collection.
	 */
	@Override
	public MultiRecordItemCollection clone(boolean createEmptyClone)
	{
		return (MultiRecordItemCollection) super.clone(createEmptyClone);
	}

	public RecordItem getRecordItemByID(ItemIdentifier itemIdentifier) throws ItemNotFoundException, CumulusException
	{
		// The table decides the subtype, so every item of this collection is a RecordItem.
		return (RecordItem) getItemByID(itemIdentifier);
	}

	public RecordItemCollection getRecordItemCollection(int catalogID)
	{
		return (RecordItemCollection) getItemCollection(catalogID);
	}

	/**
	 * Saves the collection under the given name as a collection set and returns its data.
	 *
	 * @param shared true for a shared collection set, false for one of the user
	 */
	public JPack save(String name, boolean shared, CollectionType type) throws CumulusException
	{
		return save1(name, shared, type);
	}
	private native JPack save1(String name, boolean shared, CollectionType type);
}
