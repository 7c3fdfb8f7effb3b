package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * A named group of clients that may open catalogs, as the server keeps it (see
 * {@link AuthenticationManager#createOpenCatalogClientGroup(String)}).
 */
public class OpenCatalogClientGroup extends RecordPackWrapper
{
	private static final int KEY_NAME = JPack.buildKey("Name");

	OpenCatalogClientGroup(JPack coreData)
	{
		super(coreData);
	}

	public String getName()
	{
		return getOption(KEY_NAME, (String) null);
	}

	public void setName(String name)
	{
		setOption(KEY_NAME, name);
	}

	@Override
	public JPack getPack()
	{
		return super.getPack();
	}
}
