/*
 * A collection of record items whose creation, lookup and category search each forward to native
 * methods. The generic overrides createItem and getItemByID sit beside record-typed versions. find
 * turns a set of category IDs, plus an optional flag set and combine mode, into the int values the
 * native search takes, filling in defaults for null arguments.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.EnumSet;
import java.util.Set;

public class RecordItemCollection
	extends ItemCollection
{
	private RecordItemCollection(int ptr, Catalog catalog, String tableName)
	{
		super(ptr, catalog, tableName);
	}

	@Override
	public RecordItemCollection clone()
	{
		return (RecordItemCollection) super.clone();
	}

	@Override
	public Item createItem() throws PermissionDeniedException, CumulusException
	{
		return createItem1();
	}
	private native Item createItem1();

    public RecordItem createRecordItem() throws PermissionDeniedException, CumulusException
    {
        return createRecordItem1();
    }
    private native RecordItem createRecordItem1();

	@Override
	public Item getItemByID(int itemID) throws ItemNotFoundException, CumulusException
	{
		// Goes straight to the record-typed native lookup, so the Item returned is a RecordItem.
		return getRecordItemByID1(itemID);
	}

    public RecordItem getRecordItemByID(int recordID) throws ItemNotFoundException, CumulusException
	{
		return getRecordItemByID1(recordID);
	}
	/**
	 * Package-private, so Records can call the native lookup directly.
	 */
	native RecordItem getRecordItemByID1(int recordID);

    public int find(Set<Integer> categoryIDs, EnumSet<FindFlag> flags, CombineMode combine) throws CumulusException
	{
        // A null flag set falls back to the single flag that uses the user's search settings;
        // otherwise FindFlag.getAll folds the set into one int.
        int internalFlags = flags != null ? FindFlag.getAll(flags) : FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID();
        // A null combine mode means FIND_NEW.
        int internalCombine = combine != null ? combine.getID() : CombineMode.FIND_NEW.getID();

		// The category IDs reach native code as a plain int array.
		return find1(CollectionUtilities.toIntArray(categoryIDs), internalFlags, internalCombine);
	}
    private native int find1(int[] selectedCategoryIDs, int flags, int combineMode);
}
