/*
 * Adapts an AssetCollection's iterator, taken once at construction, to the Enumeration interface,
 * so each enumeration runs through the assets only once.
 */
package com.norridex.cumulus;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumerates the assets of an {@link AssetCollection}.
 */
public class AssetEnumeration implements Enumeration<Asset>
{
	private Iterator<Asset> iterator;

	AssetEnumeration(AssetCollection assets)
	{
		iterator = assets.iterator();
	}

	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}

	public Asset nextElement()
	{
		return iterator.next();
	}
}
