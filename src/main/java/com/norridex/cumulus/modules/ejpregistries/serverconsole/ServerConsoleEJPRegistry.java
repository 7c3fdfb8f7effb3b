package com.norridex.cumulus.modules.ejpregistries.serverconsole;

/**
 * Registry of the server console's EJPs.
 */
public interface ServerConsoleEJPRegistry {

    void register(ServerConsoleEJP serverConsoleEJP);

    void unregister(ServerConsoleEJP serverConsoleEJP);
}
