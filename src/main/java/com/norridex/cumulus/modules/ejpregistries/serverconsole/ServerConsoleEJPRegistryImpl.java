package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import com.norridex.cumulus.modules.ejpregistries.BaseRegistry;

/**
 * {@link ServerConsoleEJPRegistry} implementation based on the {@link BaseRegistry}.
 */
public final class ServerConsoleEJPRegistryImpl extends BaseRegistry implements ServerConsoleEJPRegistry {

    /** Static instance of this registry */ 
    private static ServerConsoleEJPRegistryImpl instance = new ServerConsoleEJPRegistryImpl();

    /** Private constructor in the common singleton pattern way */
    private ServerConsoleEJPRegistryImpl() {
        // NOP
    }

    /**
     * Returns the <code>ServerConsoleEJPRegistryImpl</code> instance.
     * @return the <code>ServerConsoleEJPRegistryImpl</code>
     */
    public static ServerConsoleEJPRegistryImpl getInstance() {
        // The instance is created once when the class initializes and the constructor is private,
        // so every caller gets the same registry.
        return instance;
    }

    // Registry Interface
    /**
     * Registers the specified <code>ServerConsoleEJP</code>.
     * @param serverConsoleEJP the EJP to register
     */
    public void register(ServerConsoleEJP serverConsoleEJP) {
        // Delegates to BaseRegistry; this overload only narrows the accepted type to
        // ServerConsoleEJP.
        super.register(serverConsoleEJP);
    }

    /**
     * Unregisters the specified <code>ServerConsoleEJP</code>.
     * @param serverConsoleEJP the EJP to unregister
     */
    public void unregister(ServerConsoleEJP serverConsoleEJP) {
        super.unregister(serverConsoleEJP);
    }

}
