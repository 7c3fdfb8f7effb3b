package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A query group read from a list pack; each item becomes a nested complex or simple query, so
 * groups can nest to any depth.
 */
public class ComplexQuery implements IQuery
{
	private List<IQuery> subQueries = new ArrayList<IQuery>();

	/**
	 * @param coreData
	 */
	protected ComplexQuery(JPack coreData)
	{
		for(int i = 0, cc = coreData.countItems(); i < cc; i++)
		{
			subQueries.add(createIQuery(coreData.getPackageAt(i)));
		}
	}

	/**
	 * @return the subQueries
	 */
	public List<IQuery> getSubQueries()
	{
		// Read-only view; the list is filled once in the constructor.
		return Collections.unmodifiableList(subQueries);
	}

	/**
	 * Creates a complex query for list packs and a simple query for all others.
	 */
	public static IQuery createIQuery(JPack pack)
	{
		// 'list' pack type
		if(pack.getType() == 1818850164)
		{
			return new ComplexQuery(pack);
		}
		else
		{
			return new SimpleQuery(pack);
		}
	}
}
