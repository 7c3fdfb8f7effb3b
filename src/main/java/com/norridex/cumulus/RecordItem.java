/*
 * A catalog record item. Its item collection is fetched once from native code and cached, and its
 * categories value is read and written through native calls. getItemCollection and
 * getRecordItemCollection hand back the same cached collection, and toString picks a display label
 * from the record's fields.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;

public class RecordItem
	extends Item
{
	/**
	 * Volatile so a thread reading it outside the lock sees a reference fully set by another
	 * thread.
	 */
	private volatile RecordItemCollection recordItemCollection = null;

	RecordItem(int ptr, int catalogID, int itemID)
	{
		super(ptr, catalogID, itemID);
	}

	@Override
	public ItemCollection getItemCollection()
	{
		return getRecordItemCollection();
	}

	public RecordItemCollection getRecordItemCollection()
	{
		if (recordItemCollection == null)
		{
			synchronized (this)
			{
				// A second null check under the lock stops two threads that both saw null from
				// each calling the native getter.
				if (recordItemCollection == null)
				{
					recordItemCollection = getRecordItemCollection1();
				}
			}
		}
		return recordItemCollection;
	}
	private native RecordItemCollection getRecordItemCollection1();

    public CategoriesFieldValue getCategoriesValue() throws CumulusException
    {
        return getCategoriesValue1();
    }
    private native CategoriesFieldValue getCategoriesValue1();
    
    public void setCategoriesValue(CategoriesFieldValue categoriesValue) throws CumulusException
    {
        setCategoriesValue1(categoriesValue);
    }
    private native void setCategoriesValue1(CategoriesFieldValue categoriesValue);
    
	@Override
	public String toString()
	{
		// Prefers the record name, then the asset name, and falls back to the item ID, e.g.
		// "RecordItem (42)".
		if (hasValue(GUID.UID_REC_RECORD_NAME))
		{
			return getStringValue(GUID.UID_REC_RECORD_NAME);
		}

		else if (hasValue(GUID.UID_REC_ASSET_NAME))
		{
			return getStringValue(GUID.UID_REC_ASSET_NAME);
		}

		return "RecordItem (" + getID() + ')';
	}
}
