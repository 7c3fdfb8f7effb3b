package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

abstract class BaseQueriesList extends ListPackManager {
    protected BaseQueriesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * @param newName     name of the query
     * @param queryString boolean query expression
     * @param isComplex   true, if of complex type
     * @return query query object
     * @throws CumulusException     if some parameters are incorrect
     * @throws InvalidNameException if name not specified
     */
    protected synchronized Query create(String newName, String queryString, boolean isComplex) throws CumulusException, InvalidNameException {
        // Rejected before anything reaches the server.
        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }
        JPack binary = preferences.createNamedSet(this.getNamedSetKey(), newName, isShared(), JPack.newRecordPack());
        Query newSet = new Query(binary, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(newName)), preferences, changeManager);
        newSet.setName(newName);
        newSet.setQuery(queryString);
        newSet.setComplexQuery(isComplex);
        // The registered position must match the index of the pack in coreData.
        int pos = append(newSet.getPack());
        register(newName, pos, newSet);
        return newSet;
    }

    /**
     * @param data            query data to import
     * @param duplicatesMode  flags behavior in case of duplicate name
     * @return query if query has been imported, null otherwise
     * @throws CumulusException if some parameters are incorrect
     * @throws PermissionDeniedException if the current user is not an admin
     */
    public synchronized Query importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
        // Only admin users may import. Everyone else gets PermissionDeniedException, even when
        // nothing would be stored.
        if (preferences.getCumulusSession().getUserContext().isAdmin()) {
            Query result = null;
            Query newSet = new Query(data, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(data)), preferences, changeManager);
            try {
                JPack serverResult = preferences.createNamedSet(this.getNamedSetKey(), newSet.getName(), isShared(), newSet.getPack());
                result = new Query(serverResult, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(serverResult)), preferences, changeManager);
                register(result.getName(), append(result.getPack()), result);
            } catch (InvalidNameException ignored) {
                // name duplication occurred
                switch (duplicatesMode) {
                    // Replace the old query with the imported one
                    case REPLACE:
                        // Drop the local entry before appending, so the name is never registered
                        // twice. Only the local list is changed here, and save(true) then writes
                        // it.
                        remove(newSet.getName());
                        int pos = append(newSet.getPack());
                        register(newSet.getName(), pos, newSet);
                        save(true);
                        result = newSet;
                        break;
                    // Assign a unique name by appending a number to the end of the query's name
                    case ADD_NUMBER:
                        boolean foundValidName = false;
                        int nameSuffix = 1;
                        String baseName = newSet.getName();
                        // Tries a suffix after the base name until the server accepts one. If
                        // "Sales" and "Sales 1" exist, the query is stored as "Sales 2". The
                        // suffix replaces the previous one rather than adding to it.
                        while (!foundValidName) {
                            try {
                                String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
                                // This renames the imported pack itself, so the stored query
                                // carries the accepted name.
                                newSet.setName(newName);
                                JPack newSetPackage = preferences.createNamedSet(this.getNamedSetKey(), newSet.getName(), isShared(), newSet.getPack());
                                result = new Query(newSetPackage, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(newSetPackage)), preferences, changeManager);
                                register(result.getName(), append(result.getPack()), result);
                                foundValidName = true;
                            } catch (InvalidNameException invalidName) {
                                // if we got here that means the name is invalid
                                // and we will continue looking for another one
                                // until a unique name is found
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return result;
        } else {
            throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
        }
    }

    protected abstract int getNamedSetKey();

    /**
     * @param setToDelete query to delete
     * @throws CumulusException if the named set cannot be deleted
     */
    protected void delete(Query setToDelete) throws CumulusException {
        // Deletes on the server first, so a failure there leaves the local list unchanged.
        preferences.deleteNamedSet(getNamedSetKey(), setToDelete.getName());
        remove(setToDelete.getName());
    }

    protected List<String> getQueriesNames() {
        List<String> result = new ArrayList<>();
        int maxSize = coreData.countItems();
        // Returns one entry per stored item, in stored order.
        for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
                // do nothing here
            }

            result.add(Query.readName(core));
        }
        return result;
    }

    protected Query getQuery(String name) {
        Query query = (Query) getBaseManager(name);
        // On a cache miss, registers every stored query not yet registered, under its index. It
        // returns the first one whose name matches, or null if none does. An empty name never
        // matches.
        if (query == null) {
            int maxSize = coreData.countItems();

            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // do nothing here
                }

                String foundName = Query.readName(core);
                if (!isRegistered(foundName)) {
                    Query queryTemp = new Query(core, saver, buildPath(path, Query.getPKKeys(), Query.getPKValues(foundName)), preferences, changeManager);
                    register(foundName, i, queryTemp);
                    if (query == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
                        query = queryTemp;
                    }
                }
            }
        }
        return query;
    }

    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        // Every child of this list is a Query.
        return Query.class;
    }

    protected static boolean hasChildClasses() {
        return true;
    }
}
