package com.norridex.cumulus;

/**
 * One catalog of a server, in the older record API (see {@link ServerCatalogs}).
 */
public class ServerCatalog
{
	private Server server;
	private int catalogID;

	ServerCatalog(Server server, int catalogID)
	{
		this.server = server;
		this.catalogID = catalogID;
	}

	public int getID()
	{
		return catalogID;
	}

	public String getName() throws CumulusException
	{
		return server.getCatalogInfo(catalogID).getCatalogName();
	}

	/** Opens the catalog as a collection of all its records. */
	public CatalogCollection open() throws CumulusException
	{
		return open(null);
	}

	/**
	 * @param writeAccessPassword the catalog's write access password, or null
	 */
	public CatalogCollection open(String writeAccessPassword) throws CumulusException
	{
		return open1(server, catalogID, writeAccessPassword);
	}
	private static native CatalogCollection open1(Server server, int catalogID, String writeAccessPassword);
}
