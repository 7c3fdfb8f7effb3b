package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The catalogs of a server, in the older record API, ordered by catalog ID.
 */
public class ServerCatalogs
{
	private Server server;
	private List<Integer> catalogIDs;

	ServerCatalogs(Server server)
	{
		this.server = server;
		// All catalogs, not only the shared or published ones.
		catalogIDs = new ArrayList<Integer>(server.getCatalogIDs(false, false));
		Collections.sort(catalogIDs);
	}

	public int countServerCatalogs()
	{
		return catalogIDs.size();
	}

	public ServerCatalog getServerCatalog(int index)
	{
		return new ServerCatalog(server, catalogIDs.get(index));
	}

	/** The catalog that the given catalog reference names. */
	public ServerCatalog getServerCatalog(Pack catalogReference) throws CumulusException
	{
		return new ServerCatalog(server, server.findCatalogID(new JPack(catalogReference.getData())));
	}
}
