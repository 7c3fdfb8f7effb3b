package com.norridex.cumulus.events;

import com.norridex.cumulus.GUID;

import java.util.List;

/**
 * The sorting of the collection changed: either by fields (parallel arrays of field UIDs and
 * sort direction IDs) or free sorting in freeSortDirection.
 */
public class CollectionSortingChangedEventObject<_Source> extends CollectionEventObject<_Source>
{
	private boolean sortedByField;
	private int freeSortDirection;
	private GUID[] sortedFields;
	private int[] sortDirections;

	public CollectionSortingChangedEventObject(int catalogID, boolean sortedByField, int freeSortDirection, GUID[] sortedFields, int[] sortDirections)
	{
		super(catalogID);
		this.sortedByField = sortedByField;
		this.freeSortDirection = freeSortDirection;
		this.sortedFields = sortedFields;
		this.sortDirections = sortDirections;
	}

	public boolean isSortedByField()
	{
		return sortedByField;
	}

	public int getFreeSortDirection()
	{
		return freeSortDirection;
	}

	public GUID[] getSortedFields()
	{
		return sortedFields;
	}

	public int[] getSortDirections()
	{
		return sortDirections;
	}

	protected void fire(List<CollectionListener<_Source>> listeners)
	{
		for (CollectionListener<_Source> l : listeners)
			l.sortingChanged(this);
	}
}
