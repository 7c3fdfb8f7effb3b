package com.norridex.cumulus;

import java.util.Iterator;

/**
 * The records of several catalogs of a server, in the older record API. It is a view onto a
 * {@link MultiRecordItemCollection}.
 */
public class MultiCatalogCollection
{
	private MultiRecordItemCollection multiRecordItemCollection;

	MultiCatalogCollection(Server server, MultiRecordItemCollection multiRecordItemCollection)
	{
		this.multiRecordItemCollection = multiRecordItemCollection;
	}

	public MultiRecordItemCollection getMultiRecordItemCollection()
	{
		return multiRecordItemCollection;
	}

	/**
	 * Adds the catalog of the given collection, without records; records are added by
	 * {@link #addRecord}.
	 */
	public void addCatalogCollection(CatalogCollection catalogCollection) throws CumulusException
	{
		multiRecordItemCollection.addItemCollection(catalogCollection.getCatalog().newRecordItemCollection(true));
	}

	public void addRecord(int catalogID, int recordID) throws CumulusException
	{
		multiRecordItemCollection.addItem(catalogID, recordID);
	}

	public int countRecords()
	{
		return multiRecordItemCollection.getItemCount();
	}

	/** The catalog ID of the record at the given position. */
	public int getRecordCatalogID(int index)
	{
		return multiRecordItemCollection.getItemIDs(index, 1).get(0).getCatalogID();
	}

	/** The record ID of the record at the given position. */
	public int getRecordID(int index)
	{
		return multiRecordItemCollection.getItemIDs(index, 1).get(0).getItemID();
	}

	/** The catalogs of this collection. */
	public Iterator<Catalog> getCatalogIterator()
	{
		final Iterator<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs().iterator();
		return new Iterator<Catalog>()
		{
			public boolean hasNext()
			{
				return catalogIDs.hasNext();
			}

			public Catalog next()
			{
				return multiRecordItemCollection.getItemCollection(catalogIDs.next()).getCatalog();
			}
		};
	}
}
