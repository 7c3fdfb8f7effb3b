package com.norridex.cumulus.modules.ejpregistries;

import com.norridex.cumulus.ejp.EJP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the EJPs registered with a registry, in the order they registered. An EJP registers once.
 */
public abstract class BaseRegistry {

    private final List<EJP> registeredEJPs = new ArrayList<EJP>();

    protected synchronized void register(EJP ejp) {
        if (ejp != null && !registeredEJPs.contains(ejp)) {
            registeredEJPs.add(ejp);
        }
    }

    protected synchronized void unregister(EJP ejp) {
        registeredEJPs.remove(ejp);
    }

    /**
     * A copy of the registered EJPs; later registrations do not change it.
     */
    public synchronized Collection<EJP> getRegisteredEJPs() {
        return Collections.unmodifiableList(new ArrayList<EJP>(registeredEJPs));
    }
}
