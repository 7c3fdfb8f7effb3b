package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Helper class providing basic functions for getting and managing Queries.
 */
public abstract class BaseQueriesList extends ListPackManager implements ItemManager {
    protected BaseQueriesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * Create a new Query on the server,
     * allocate a Query helper object
     * and add it to the ListPack.
     * This method <b>doesn't</b> save the core data.
     * @param newName name of the new Query (must not be empty)
     * @param queryString query string of the new Query
     * @param isComplex if the Query is a complex one or not
     * @return the created Query
     * @throws CumulusException
     * @throws InvalidNameException
     */
    public synchronized Query create(String newName, String queryString, boolean isComplex) throws CumulusException, InvalidNameException {
        // The name is checked before the server call, so an empty name never creates a named set
        // on the server.
        if(Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // The server set is created first. If that call throws, nothing is appended to the list or
        // registered locally.
        JPack binary = preferences.createNamedSet(getNamedSetKey(), newName, isShared(), JPack.newRecordPack());
        Query newSet = new Query(binary, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(newName)), preferences, changeManager);
        newSet.setName(newName);
        newSet.setQuery(queryString);
        newSet.setComplexQuery(isComplex);
        // The position returned by append is the index the Query is registered under, so the name
        // maps to its slot in the list pack.
        int pos = append(newSet.getPack());
        register(newName, pos, newSet);

        return newSet;
    }
    
    /**
     * Add given Query to the list.
     * @param data Query data 
     * @param duplicatesMode one of {@link SetImportDuplicatesMode}
     * @return the new Query which could differ from the originally given Query data (e.g. for name suffixing)
     * @throws PermissionDeniedException if the user is no admin
     */
    public synchronized Query importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
        // The admin check runs before any server call, so a non-admin import leaves both the
        // server and the local list untouched.
        if(!preferences.getCumulusSession().getUserContext().isAdmin()) {
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
        }
        
        Query result = null;
        Query newSet = new Query(data, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(data)), preferences, changeManager);
        try {
            JPack serverResult = preferences.createNamedSet(getNamedSetKey(), newSet.getName(), isShared(), newSet.getPack());
            result = new Query(serverResult, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(serverResult)), preferences, changeManager);
            register(result.getName(), append(result.getPack()), result);
        }
        catch(InvalidNameException ex) {
            boolean foundValidName;
            int nameSuffix;
            String baseName;
            switch(duplicatesMode) {
                case ADD_NUMBER: {
                    nameSuffix = 1;
                    foundValidName = false;
                    // The base name is read once before the loop, so the suffixes do not pile up.
                    // For "Report" the tries are "Report 1", "Report 2", and so on, never "Report
                    // 1 2".
                    baseName = newSet.getName();
                    // There is no upper bound: the loop ends only when the server accepts a name
                    // or throws something other than InvalidNameException.
                    while(!foundValidName) {
                        try {
                            // The post-increment makes the first try use suffix 1, and each
                            // rejected try moves to the next number.
                            String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
                            newSet.setName(newName);
                            JPack newSetPackage = preferences.createNamedSet(getNamedSetKey(), newSet.getName(), isShared(), newSet.getPack());
                            result = new Query(newSetPackage, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(newSetPackage)), preferences, changeManager);
                            register(result.getName(), append(result.getPack()), result);
                            foundValidName = true;
                        }
                        catch(InvalidNameException e1) {
                            // ignore, simply try a new one...
                        }
                    }
                    break;
                }
                // The local entry with the same name is replaced, and core data is saved at once,
                // unlike create. The returned Query is built from the given data, not from a
                // server reply.
                case REPLACE:
                    remove(newSet.getName());
                    int pos = append(newSet.getPack());
                    register(newSet.getName(), pos, newSet);
                    save(true);
                    result = newSet;
                    break;
            }
        }

        return result;
    }

    /**
     * Provide the concrete key
     * identifying the Query set to be used
     * on the Cumulus server.
     * @return server key
     */
    protected abstract int getNamedSetKey();

    /**
     * Remove given Query from list.
     * This <b>doesn't</b> save core data!
     * @param setToDelete the set
     */
    public void delete(Query setToDelete) throws CumulusException {
        // The server set is deleted before the local entry. If the server call throws, the local
        // list stays unchanged.
        preferences.deleteNamedSet(getNamedSetKey(), setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Get names of contained Queries.
     * @return list of Query names
     */
    public List<String> getQueriesNames() {
        List<String> result = new ArrayList<String>();
        
        int maxSize = coreData.countItems();
        // One name is added per item, so the result always has countItems() entries in list order.
        for(int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {core = coreData.getPackageAt(i);} catch(JPack.NoSuchElementException e) {}
            result.add(Query.readName(core));
        } // for
        
        return result;
    }
    
    /**
     * Get Query by name.
     * @param name name of the Query to get
     * @return the found Query or null if no such Query exists.
     */
    public Query getQuery(String name) {
        // A cached Query is tried first. On a miss, one pass registers every unregistered item, so
        // later lookups hit the cache.
        Query query = (Query) getBaseManager(name);
        if(query == null) {
            int maxSize = coreData.countItems();
            for(int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {core = coreData.getPackageAt(i);} catch(JPack.NoSuchElementException e) {}
                String foundName = Query.readName(core);
                if(!isRegistered(foundName)) {
                    Query queryTemp = new Query(core, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(foundName)), preferences, changeManager);
                    register(foundName, i, queryTemp);
                    // The check on query keeps the first match. Items with an empty name never
                    // match.
                    if(query == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
                        query = queryTemp;
                    }
                }
            }
        }
        // This is null when no item carries the given name.
        return query;
    }

    // ItemManager implementation
    @Override
    public Item copy(String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException {
        // Only Query items are accepted; the work is delegated to the typed overload, and anything
        // else raises InvalidParameterException.
        if(src instanceof Query) {
            Query query = (Query)src;
            return copy(newID, query, copyDisplayNames, copyDescriptions);
        }
        throw new InvalidParameterException("Given item is not of type Query");
    }

    @Override
    public abstract int getItemType();

    @Override
    public void delete(Item item) throws CumulusException {
        if(item instanceof Query) {
            delete((Query)item);
            return;
        }
        throw new InvalidParameterException("Given item is not of type RecordViewSet");
    }

    @Override
    public Item getItem(String id) {
        return getQuery(id);
    }

    @Override
    public Collection<String> getItemIDs() {
        return getQueriesNames();
    }

    @Override
    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException {
        if(item instanceof Query) {
            Query query = (Query)item;
            rename(newID, query, keepDisplayNames, keepDescriptions);
            return;
        }
        throw new InvalidParameterException("Given item is not of type RecordViewSet");
    }

    /**
     * This is a no-op, so it never fails for any item.
     */
    @Override
    public void setAsDefault(Item item) {
        // ignore, lists don't have default members...
    }

    @Override
    public String getPath() {
        return this.path;
    }

    protected static boolean hasChildClasses() {
        return true;
    }
    
    /**
     * checkType validates the path entry; every child of this list is a Query.
     */
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        return Query.class;
    }
}
