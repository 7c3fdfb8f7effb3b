package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Category;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;

/**
 * What a trigger is bound to: the server, or a catalog, record or category on it, with the source
 * type that tells which. Clones share the server and the user context of the binding they come from.
 */
public class Binding
{
	private Server server;
	private UserContext userContext = null;
	private int sourceType;
	private Catalog catalog = null;
	private Record record = null;
	private Category category = null;

	/** Creates a binding to the server itself. */
	public Binding(Server server)
	{
		this.server = server;
		this.sourceType = Conditions.SOURCE_TYPE_SERVER;
	}

	private Binding(Binding root, int sourceType)
	{
		this.server = root.server;
		this.userContext = root.userContext;
		this.sourceType = sourceType;
	}

	public Binding clone(Catalog catalog)
	{
		return clone(catalog, Conditions.SOURCE_TYPE_CATALOG);
	}

	/** A binding to a catalog, to its records (SOURCE_TYPE_RECORDS) or to its categories. */
	public Binding clone(Catalog catalog, int sourceType)
	{
		Binding result = new Binding(this, sourceType);
		result.catalog = catalog;
		return result;
	}

	public Binding clone(Record record)
	{
		Binding result = new Binding(this, Conditions.SOURCE_TYPE_RECORD);
		result.record = record;
		result.catalog = record.getRecordItem().getItemCollection().getCatalog();
		return result;
	}

	public Binding clone(Category category)
	{
		Binding result = new Binding(this, Conditions.SOURCE_TYPE_CATEGORY);
		result.category = category;
		return result;
	}

	public Server getServer()
	{ return server; }

	public int getSourceType()
	{ return sourceType; }

	public Catalog getCatalog()
	{ return catalog; }

	public Record getRecord()
	{ return record; }

	public Category getCategory()
	{ return category; }

	/**
	 * The user context of the server's session, asked for once and then kept.
	 */
	public synchronized UserContext getUserContext()
	{
		if (userContext == null)
			userContext = server.getCumulusSession().getUserContext();
		return userContext;
	}
}
