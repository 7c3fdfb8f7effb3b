/*
 * Presents a record item collection as Record wrappers tied to a catalog collection. It supports
 * lookup by position, name or ID, plus creation, removal, export, and copying or moving assets.
 * Position lookups turn an index into an item ID through getItemIDs(index, 1) and then fetch the
 * record item by that ID. Name lookups walk every position in order and stop at the first record
 * whose record name field matches. The catalog collection supplies the parent and session.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.utils.MetadataExchange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class Records
{
	private CatalogCollection catalogCollection;
	private RecordItemCollection recordItemCollection;

	public Records(CatalogCollection catalogCollection, RecordItemCollection recordItemCollection)
	{
		this.catalogCollection = catalogCollection;
		this.recordItemCollection = recordItemCollection;
	}

	public Object getParent()
	{
		return catalogCollection;
	}

	public CumulusSession getCumulusSession()
	{
		return catalogCollection.getCumulusSession();
	}

	public int countRecords()
	{
		return recordItemCollection.getItemCount();
	}

	public Record addRecord(Record record) throws CumulusException
	{
		// Adds by ID, then returns a fresh wrapper fetched by that ID rather than the argument.
		recordItemCollection.addItemByID(record.getID());
		return getRecordByID(record.getID());
	}

	public void copyAssetsTo(Asset dstContainer) throws CumulusException
	{
		// Iterates the collection directly and copies each item's asset into the same container.
		for (Item item : recordItemCollection)
		{
			item.copyAsset(dstContainer);
		}
	}

	public void copyAssetsTo(File dstFolder) throws CumulusException, FileNotFoundException
	{
		// The folder must already exist, otherwise FileNotFoundException is thrown before any
		// asset is touched.
		if (!dstFolder.exists())
		{
			throw new FileNotFoundException();
		}
		copyAssetsTo(new Asset(getCumulusSession(), dstFolder));
	}

	public void exportRecords(File toFile, boolean utf8) throws CumulusException
	{
		try
		{
			FileOutputStream outStream = new FileOutputStream(toFile);
			try
			{
                // utf8 picks the UTF-8 variant of the format; otherwise the local encoding is
                // used.
                MetadataExchange.Format format = utf8 ? MetadataExchange.Format.CUMULUS_5_UTF8 : MetadataExchange.Format.CUMULUS_5_LOCAL_ENCODING;
				MetadataExchange.exportItems(recordItemCollection, null, outStream, format, null, null);
			}
			finally
			{
				// The stream is closed in finally, so this runs before the outer catch deletes the
				// file.
				outStream.close();
			}
		}
		catch (Exception e)
		{
			// On any failure, including failing to open the stream, the partly written file is
			// removed. Non-Cumulus exceptions are rewrapped by message only.
			toFile.delete();

			throw e instanceof CumulusException ? (CumulusException) e : new CumulusException(e.getMessage());
		}
	}

	public Record getRecord(int index)
	{
		// Example: index 3 asks for one ID starting at position 3 and wraps the record with that
		// ID.
		return new Record(catalogCollection, this, recordItemCollection.getRecordItemByID(recordItemCollection.getItemIDs(index, 1).get(0)));
	}

	public Record getRecord(String name) throws CumulusException
	{
		int count = recordItemCollection.getItemCount();
		for (int i=0; i<count; ++i)
		{
			RecordItem recordItem = recordItemCollection.getRecordItemByID(recordItemCollection.getItemIDs(i, 1).get(0));
			// Exact, case-sensitive comparison; the first match in collection order wins.
			if (recordItem.getStringValue(GUID.UID_REC_RECORD_NAME).equals(name))
			{
				return new Record(catalogCollection, this, recordItem);
			}
		}
		// Reached when no position matches, including an empty collection.
		throw new CumulusException("No Record could be found for name '" + name + "'");
	}

	public Record getRecordByID(int id) throws CumulusException
	{
		return new Record(catalogCollection, this, recordItemCollection.getRecordItemByID(id));
	}

    public Record newRecord()
	{
        RecordItem recordItem = recordItemCollection.createRecordItem();
		recordItem.save1();
		return new Record(catalogCollection, this, recordItem);
	}

	public void removeRecord(int index)
	{
		removeRecord(index, false);
	}

	public void removeRecord(int index, boolean deleteAsset)
	{
		// Uses the package-private native lookup and deleteItem1 directly, always passing false as
		// the second argument.
		recordItemCollection.getRecordItemByID1(recordItemCollection.getItemIDs(index, 1).get(0)).deleteItem1(deleteAsset, false);
	}

	public void removeRecord(String name) throws CumulusException
	{
		removeRecord(name, false);
	}

	public void removeRecord(String name, boolean deleteAsset) throws CumulusException
	{
		int count = recordItemCollection.getItemCount();
		for (int i=0; i<count; ++i)
		{
			RecordItem recordItem = recordItemCollection.getRecordItemByID(recordItemCollection.getItemIDs(i, 1).get(0));
			if (recordItem.getStringValue(GUID.UID_REC_RECORD_NAME).equals(name))
			{
				// Only the first record with that name is deleted; the return ends the scan.
				recordItem.deleteItem(deleteAsset);
				return;
			}
		}
		// Thrown when no record name matches, including an empty collection.
		throw new CumulusException("No Record could be found for name '" + name + "'");
	}

	public void removeRecordByID(int id) throws CumulusException
	{
		removeRecordByID(id, false);
	}

	public void removeRecordByID(int id, boolean deleteAsset) throws CumulusException
	{
		RecordItem recordItem = recordItemCollection.getRecordItemByID(id);

		recordItem.deleteItem(deleteAsset);
	}

	public void moveAssetsTo(Asset dstContainer) throws CumulusException
	{
		int numRecords = recordItemCollection.getItemCount();
		// Reads every ID up front in one getItemIDs call covering all positions, then fetches each
		// record by ID and moves its asset.
		List<Integer> recordIDs = recordItemCollection.getItemIDs(0, numRecords);
		for (int id : recordIDs)
		{
		    RecordItem recordItem = recordItemCollection.getRecordItemByID(id);
		    recordItem.moveAsset(dstContainer);
		}
	}
	
    public void moveAssetsTo(File dstFolder) throws CumulusException, FileNotFoundException
    {
        if (!dstFolder.exists())
        {
            throw new FileNotFoundException();
        }
        // Same existence check as the copy variant, then wraps the folder as an Asset in this
        // session.
        moveAssetsTo(new Asset(getCumulusSession(), dstFolder));
    }
}
