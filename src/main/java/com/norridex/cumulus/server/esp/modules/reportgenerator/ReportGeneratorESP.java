package com.norridex.cumulus.server.esp.modules.reportgenerator;

/**
 * A report generator of the server's report module. The client loads its class from the server.
 */
public interface ReportGeneratorESP
{
	/**
	 * Key of a saved report parameter.
	 */
	public interface ParameterKey
	{
	}
}
