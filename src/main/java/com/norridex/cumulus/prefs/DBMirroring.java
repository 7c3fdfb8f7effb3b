/*
 * Reads and writes a catalog's mirroring settings held in one preferences pack: an enabled flag, a
 * slave flag, a module GUID, a catalog UID and a nested configuration pack. Missing keys default
 * to false or null. The configuration pack is lent out with a listener attached and cached until a
 * new value is stored.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

public class DBMirroring extends BaseManager
{
	private static final int KEY_USE_MIRRORING = JPack.buildKey("UseM");
	private static final int KEY_IS_MIRRORING_SLAVE = JPack.buildKey("Slav");
	private static final int KEY_MIRRORING_MODULE = JPack.buildKey("MMod");
	private static final int KEY_MIRRORING_CONFIG = JPack.buildKey("MCnf");
	private static final int KEY_MIRRORING_CATALOG_UID = JPack.buildKey("CUID");
	
	DBMirroring(JPack coreData, Saver saver)
	{
		super(coreData, saver);
	}
	
	public boolean isMirroringEnabled()
	{
		return getOption(KEY_USE_MIRRORING, false);
	}
	
	public boolean isMirroringSlave()
	{
		return getOption(KEY_IS_MIRRORING_SLAVE, false);
	}
	
	public void enableMirroring(boolean value)
	{
		setOption(KEY_USE_MIRRORING, value);
	}
	
	public GUID getMirroringModule()
	{
		return getOption(KEY_MIRRORING_MODULE, (GUID)null);
	}
	
	public void setMirroringModule(GUID value)
	{
		setOption(KEY_MIRRORING_MODULE, value);
	}
	
	/**
	 * Lookup order is the cached pack, then the stored sub-pack, then a new empty record pack when
	 * the key is absent. Whichever is found is registered, so repeated calls return the same
	 * instance.
	 */
	public JPack getMirroringConfiguration(PackListener listener)
	{
		addPackListener(listener);
		JPack returnPack = getPack(KEY_MIRRORING_CONFIG);
		if (returnPack == null)
		{
			try
			{
				returnPack = coreData.getPackage(KEY_MIRRORING_CONFIG);
			}
			catch (JPack.NoSuchElementException ex)
			{
				returnPack = JPack.newRecordPack();
			}
			register(KEY_MIRRORING_CONFIG, returnPack);
		}
		return returnPack;
	}
	
	public void setMirroringConfiguration(PackListener listener, JPack value)
	{
		// Deregistering after the write drops the cached pack, so the next get reads the stored
		// value again.
		removePackListener(listener);
		setOption(KEY_MIRRORING_CONFIG, value);
		deregister(KEY_MIRRORING_CONFIG);
	}
	
	public GUID getMirroringCatalogUID()
	{
		return getOption(KEY_MIRRORING_CATALOG_UID, (GUID)null);
	}
}
