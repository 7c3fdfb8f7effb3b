/*
 * Specialises BaseQueriesList for category queries. Create and delete are overridden only to add
 * synchronization around the base implementation, and the query name list and lookup are passed
 * straight to the base class. getNamedSetKey and getItemType both return the same server-settings
 * key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.List;

import javax.naming.InvalidNameException;

public class CategoryQueriesList extends BaseQueriesList {

    /**
     * Contains all Subcontrollers with their PathCode strings this instance can instantiate.
     */
    protected final static RegistryEntry[] registry = new RegistryEntry[]{
            new RegistryEntry("List", Query.class, "Category Query", true)
    };

    protected CategoryQueriesList(JPack coreData,
                               Saver saver,
                               String path,
                               PreferencesImpl preferences,
                               BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * The synchronized modifier serialises query creation and deletion on this list instance.
     */
    @Override
    public synchronized Query create(String newName, String queryString, boolean isComplex)
            throws CumulusException, InvalidNameException {
        return super.create(newName, queryString, isComplex);
    }

    @Override
    public synchronized void delete(Query setToDelete) throws CumulusException {
        super.delete(setToDelete);
    }

    @Override
    protected int getNamedSetKey() {
        return ServerSettings.dataKeys[8];
    }

    @Override
    public List<String> getQueriesNames() {
        return super.getQueriesNames();
    }

    @Override
    public Query getQuery(String name) {
        return super.getQuery(name);
    }

    /**
     * Returns the same key as getNamedSetKey.
     */
    @Override
    public int getItemType() {
        return ServerSettings.dataKeys[8];
    }
}
