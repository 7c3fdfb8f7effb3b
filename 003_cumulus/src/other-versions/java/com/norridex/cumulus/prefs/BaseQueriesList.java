package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Base class for lists of named query records.
 */               
public abstract class BaseQueriesList extends ListPackManager {
    
    /**
     * Cached after the first getChildClass() call.
     */
    static Class queryClass;

    protected BaseQueriesList(JPack coreData, Saver saver, String path, PreferencesImpl prefs, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, prefs, changeManager);
    }
    
    /**
     * Create a new query record manager.
     */
    protected synchronized Query create(String newName, String queryString, boolean isComplex) throws CumulusException, InvalidNameException {
        // Rejected before anything is created in preferences.
        if (Str.isEmpty(newName))
            throw new InvalidNameException("Empty name not allowed.");
            
        JPack binary;
        // Creates the named set in preferences first. It is shared when this list's path starts
        // with "/SSET".
        binary = preferences.createNamedSet(getNamedSetKey(), newName, isShared(), JPack.newRecordPack());

        // Shares this list's change manager, so the new query's changes are saved with the list.
        Query newSet = new Query(binary, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(newName)), preferences, changeManager);
        newSet.setName(newName);
        newSet.setQuery(queryString);
        newSet.setComplexQuery(isComplex);
        // Appended only after name, query and complex flag are set, so the appended pack already
        // holds them. The returned position is the one registered.
        int pos = append(newSet.getPack());
        register(newName, pos, newSet);
        return newSet;
    }
    
    protected abstract int getNamedSetKey();
    
    /**
     * Delete a named query set (record) and remove it from this list.
     */
    protected void delete(Query setToDelete) throws CumulusException {
        // Removed from preferences first. If that throws, the list keeps the entry.
        preferences.deleteNamedSet(getNamedSetKey(), setToDelete.getName());
        remove(setToDelete.getName());
    }
    
    /**
     * Get a list of all named sets. Each item is represented as a string, and corresponds to 
     * the set item name.
     * @return List of named set items.
     */
    protected List getQueriesNames() {
        List result = new ArrayList();
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            // An unreadable entry is passed on as null, so the result keeps one name per item
            // index.
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException x) {
            }
            result.add(Query.readName(core));
        }
        
        return result;
    }
    
    /**
     * Gets a query record manager object that gives access to the
     * named query specified with <code>name</code>.
     */
    protected Query getQuery(String name) {
        // On a miss, the scan registers every not yet registered item. Later lookups for any name
        // then hit the register directly.
        Query query = (Query)getBaseManager(name);
        if (query == null) {
            int maxSize = coreData.countItems();                    
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException x) {
                }
                
                String foundName = Query.readName(core);

                if (!isRegistered(foundName)) {
                    
                    Query queryTemp = new Query(core, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(foundName)), preferences, changeManager);
                    register(foundName, i, queryTemp);
                    
                    // The first matching item wins. An empty name never matches.
                    if (query == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
                        query = queryTemp;
                    }
                }
            }      
        }
        
        return query;
    }
    
    /**
     * Returns the <code>Class</code> of child objects, which is always <code>com.norridex.cumulus.prefs.Query</code>
     * at this level.
     * @param pathEntry path entry that must be a record
     */
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        return queryClass == null 
        		?  (queryClass = classForName("com.norridex.cumulus.prefs.Query"))
        		: queryClass;
    }
    
    protected static boolean hasChildClasses() {
        return true;
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            // The checked exception becomes an Error, so callers need no throws clause.
            throw new NoClassDefFoundError(x.getMessage());
        }    
    }
}
