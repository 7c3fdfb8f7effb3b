package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * A list of GUIDs stored with a catalog's settings, such as the UIDs of its deleted fields.
 */
public class CatalogGUIDList extends BaseManager
{
	protected CatalogGUIDList(JPack coreData, Saver saver)
	{
		super(coreData, saver);
	}
}
