package com.norridex.cumulus;

import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.utils.JPack;

/**
 * An open catalog of a server. Catalogs are created by native code ({@link Server#openCatalog}).
 * Category item collections can be created only by Catalog objects.
 */
public class Catalog
{
	// native pointer
	private long m_native;

	private volatile CumulusSession cumulusSession = null;

	private Catalog(long ptr)
	{
		m_native = ptr;
	}

	public int getID()
	{
		return getID1();
	}
	private native int getID1();

	public String getName()
	{
		return getName1();
	}
	private native String getName1();

	/**
	 * The name, as the lists and combo boxes that show catalogs display it.
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * The name shown for the catalog; a catalog has one name in every language.
	 */
	public String getDisplayName(int languageID)
	{
		return getName();
	}

	public Server getServer()
	{
		return getServer1();
	}
	private native Server getServer1();

	public CumulusSession getCumulusSession()
	{
		// Double-checked lazy load; a null result is fetched again on the next call.
		if (cumulusSession == null)
		{
			synchronized (this)
			{
				if (cumulusSession == null)
				{
					cumulusSession = getCumulusSession1();
				}
			}
		}
		return cumulusSession;
	}
	private native CumulusSession getCumulusSession1();

	public boolean getIsRemoteCatalog()
	{
		return getIsRemoteCatalog1();
	}
	private native boolean getIsRemoteCatalog1();

	public boolean getIsReadOnly()
	{
		return getIsReadOnly1();
	}
	private native boolean getIsReadOnly1();

	public boolean hasTable(String tableName)
	{
		return hasTable1(tableName);
	}
	private native boolean hasTable1(String tableName);

	public Layout getLayout(String tableName) throws CumulusException
	{
		return getLayout1(tableName);
	}
	private native Layout getLayout1(String tableName);

	public Layout getRecordLayout() throws CumulusException
	{
		return getLayout(Cumulus.TABLE_NAME_ASSET_RECORDS);
	}

	public Layout getCategoryLayout() throws CumulusException
	{
		return getLayout(Cumulus.TABLE_NAME_CATEGORIES);
	}

	/** The catalog's settings, read when called. */
	public CatalogSettingsRoot getProperties() throws CumulusException
	{
		return getProperties1();
	}
	private native CatalogSettingsRoot getProperties1();

	public JPack getStatistics() throws CumulusException
	{
		return getStatistics1();
	}
	private native JPack getStatistics1();

	/**
	 * @param empty true for a collection without items, false for one with all items of the table
	 */
	public ItemCollection newItemCollection(String tableName, boolean empty) throws CumulusException
	{
		return newItemCollection1(tableName, empty);
	}
	private native ItemCollection newItemCollection1(String tableName, boolean empty);

	public RecordItemCollection newRecordItemCollection(boolean empty) throws CumulusException
	{
		// The table name decides the subtype native code returns.
		return (RecordItemCollection) newItemCollection(Cumulus.TABLE_NAME_ASSET_RECORDS, empty);
	}

	public CategoryItemCollection newCategoryItemCollection() throws CumulusException
	{
		return (CategoryItemCollection) newItemCollection(Cumulus.TABLE_NAME_CATEGORIES, false);
	}

	public AllCategoriesItemCollection getAllCategoriesItemCollection() throws CumulusException
	{
		return getAllCategoriesItemCollection1();
	}
	private native AllCategoriesItemCollection getAllCategoriesItemCollection1();

	/**
	 * Sends a message to a server module in the scope of this catalog and returns its answer.
	 */
	public byte[] sendMessage(String moduleID, byte[] messageBuffer) throws CumulusException
	{
		return sendMessage1(moduleID, messageBuffer);
	}
	private native byte[] sendMessage1(String moduleID, byte[] messageBuffer);

	@Override
	protected void finalize()
	{
		finalizeNative1();
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
		}
	}
	private native void finalizeNative1();
}
