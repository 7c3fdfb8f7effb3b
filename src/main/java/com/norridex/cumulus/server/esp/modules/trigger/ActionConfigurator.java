package com.norridex.cumulus.server.esp.modules.trigger;

/**
 * Lets the user set up an ActionESP.
 */
public interface ActionConfigurator
{
	String getDisplayString();
}
