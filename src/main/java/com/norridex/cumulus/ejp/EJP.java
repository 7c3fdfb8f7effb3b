package com.norridex.cumulus.ejp;

/**
 * A plug-in of the client. EJPManager creates it from the Main-Class of its .ejp, initializes it with
 * its EJPWrapper as context, forwards scripting commands to it and closes it at shutdown.
 */
public interface EJP {
	public void initialize(EJPContext context);

	public void close();

	public String getID();

	public String getName();

	public String executeScriptingCommand(String command);
}
