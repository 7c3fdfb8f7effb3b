package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.cumulus.MultiItemCollection;

/**
 * Supplies the collection a query is run against.
 */
public interface QueryCollectionProvider
{
	/**
	 * Returns the collection the next query runs against.
	 */
	public MultiItemCollection getMultiItemCollectionForQuery();
}
