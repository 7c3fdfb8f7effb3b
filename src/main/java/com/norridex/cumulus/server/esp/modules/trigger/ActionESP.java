package com.norridex.cumulus.server.esp.modules.trigger;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

/**
 * A trigger action supplied by a server module. The client loads its class from the server and
 * holds its settings as a JPack.
 */
public interface ActionESP
{
	GUID getID();

	JPack getData();

	void setData(JPack data);

	ActionConfigurator createConfigurator();
}
