package com.norridex.cumulus.modules;

import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;

/**
 * Hands out the registries: the one of the general EJPs and the one of the native modules.
 */
public class RegistryManager {

    private static RegistryManager instance = new RegistryManager();

    private RegistryManager() {
    }

    public static RegistryManager getInstance() {
        return instance;
    }

    public GeneralEJPRegistry getGeneralEJPRegistry() {
        return GeneralEJPRegistryImpl.getInstance();
    }

    public ModuleRegistry getNativeModuleRegistry() {
        return ModuleRegistry.getInstance();
    }
}
