package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mapping between roles/users and permissions
 * <p>
 * This class is used (from the PermissionsList) to access and manipulate the
 * real pack.  The pack looks like this:
 * <pre>
 *      A record pack with the following key/values:
 *          {@link #KEY_ASSIGNMENTS} -- a Record pack of {@link PermissionAssignments}
 *          {@link #KEY_CATALOG_ID} -- an int -- catalog ID
 *          {@link #KEY_NAMES} -- a Record pack of {@link Names}
 *          {@link #KEY_SOURCE_ID} -- an int -- source ID
 *          {@link #KEY_SOURCE_TYPE} -- an int -- source type
 *          {@link #KEY_CHILD_ENABLED} -- and optional boolean indicating whether there are child permissions here.
 *          {@link #KEY_CHILD_NAMES} -- a Record pack of {@link Names} often corresponding to {@link #KEY_NAMES}
 *          {@link #KEY_CHILD_ASSIGNMENTS} -- a Record pack of {@link PermissionAssignments} often corresponding
 *              to {@link #KEY_ASSIGNMENTS}
 *  </pre>
 */
public final class Permissions extends RecordPackWrapper {

    /**
     * Permission names share the names pack with user and role names. This prefix keeps a
     * permission from taking the ID of a user or role with the same text. The methods below write
     * the literal "P:", so both must stay equal.
     */
    private static final String PERMISSION_NAMES_PREFIX = "P:";

    /**
     * Names of users, roles and permissions.
     * This is a record pack of id -> name.  Permissions are stored in the names pack
     * with the "P:" prefix.
     */
    private static final int KEY_NAMES          = JPack.buildKey("Name");

    /**
     * Assignments of names to permission.
     * This is a Record pack of permission ID-> id.  These point to permission IDs in the
     * names pack.  They are sorted int arrays
     */
    private static final int KEY_ASSIGNMENTS    = JPack.buildKey("Perm");

    /**
     * Flag indicating whether child permissions exist.
     * This is an optional boolean indicating whether there is child permission data to be used.
     */
    private static final int KEY_CHILD_ENABLED  = JPack.buildKey("UseC");

    /**
     * Child user, role and permission names
     * This is an optional Record pack.  See description of {@link #KEY_NAMES} for more information.
     */
    private static final int KEY_CHILD_NAMES        = JPack.buildKey("CNam");

    /**
     * Child permission assignments
     * This is an optional Record pack.  See description of {@link #KEY_ASSIGNMENTS} for more information.
     */
    private static final int KEY_CHILD_ASSIGNMENTS  = JPack.buildKey("CPer");

    /** Type of object these permissions apply to */
    private static final int KEY_SOURCE_TYPE    = JPack.buildKey("Srce");

    /** Catalog ID of the object these permissions apply to */
    private static final int KEY_CATALOG_ID     = JPack.buildKey("ctID");

    /** Source ID of the object these permissions apply to */
    private static final int KEY_SOURCE_ID      = JPack.buildKey("ID  ");


    /**
     * Held only in this object and never written to the pack; getKey does not use it.
     */
    private int sourceType;
    private PermissionManager permissionManager;
    /**
     * Set by copyFrom, setUseChildPermissions and every add or remove. Nothing in this class
     * clears it, and save does not either.
     */
    private boolean hasChanged = false;

    /**
     * Constructor
     * @param coreData the pack to use
     * @param sourceType the type of object these permissions apply to
     * @param permissionManager the PermissionManager used to save permissions
     */
    Permissions (JPack coreData, int sourceType, PermissionManager permissionManager){
        super(coreData);
        this.sourceType = sourceType;
        this.permissionManager = permissionManager;
    }

    /**
     * Copies permissions from another permission object
     * @param permissions  The permissions to copy from
     */
    public void copyFrom(Permissions permissions)
    {
        // Read the IDs before coreData is replaced, because the copied pack carries the other
        // object's catalog and source IDs. getKey identifies an entry by these two values, so they
        // must be put back afterwards.
        int myCatalogID = getCatalogID();
        int mySourceID = getSourceID();
        coreData = new JPack(permissions.coreData.getData());
        // The names and assignments wrappers built so far hold the old packs. Dropping them makes
        // the next access rebuild them from the copied data.
        clearRegisteredObjects();
        setCatalogID(myCatalogID);
        setSourceID(mySourceID);
        hasChanged = true;
    }
    
    /**
     * Returns the catalogID of whatever is being managed by this permission
     */
    public int getCatalogID(){
        // Returns -1 when the pack has no catalog ID.
        return getOption(KEY_CATALOG_ID, -1);
    }

    /**
     * Sets the catalogID
     * @param id
     */
    private void setCatalogID(int id){
        setOption(KEY_CATALOG_ID, id);
    }

    /**
     * Returns the source ID of whatever is being managed by this permission.
     */
    public int getSourceID(){
        return getOption(KEY_SOURCE_ID, -1);
    }

    /**
     * Sets the source ID
     * @param id
     */
    private void setSourceID(int id){
        setOption(KEY_SOURCE_ID, id);
    }

    int getSourceType(){
        return sourceType;
    }

    /**
     * See if child permissions are active
     * @return whether it's true or not
     */
    public boolean useChildPermissions() {
        // Returns false when the flag is absent.
        return getOption(KEY_CHILD_ENABLED, false);
    }

    /**
     * Sets whether child permissions are active or not
     * @param value the value to set
     */
    public void setUseChildPermissions(boolean value) {
        setOption(KEY_CHILD_ENABLED, value);
        hasChanged = true;
    }

    /**
     * Adds a permission for a user or role
     * @param userOrRole a username or user role to assign a permission to
     * @param permission a permission to give to the user
     */
    public void addPermission(String userOrRole, String permission) {
        addPermission(userOrRole, permission, false);
    }

    /**
     * Add permission
     * @param userOrRole the user or role to create the assignment for
     * @param permission the permission to assign to the user or role
     * @param childPermissions true to set child permissions, false to set non-child permissions
     */
    public void addPermission(String userOrRole, String permission, boolean childPermissions) {
        // getID creates an ID for a name it has not seen. Adding therefore registers both the user
        // or role and the "P:" permission name if either is new.
        Names names = getNames(childPermissions);
        // Get user ID
        int userOrRoleID = names.getID(userOrRole);
        // Get permission ID
        int permissionID = names.getID("P:" + permission);
        // Add permission
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        permissionAssignments.addPermission(userOrRoleID, permissionID);
        hasChanged = true;
    }

    /**
     * Remove all permissions for a user or role
     * @param userOrRole a username or user role to remove permissions for
     */
    public void removeAllPermissions(String userOrRole) {
        removeAllPermissions(userOrRole, false);
    }

    /**
     * Removes assignments for the user or role
     * @param userOrRole the user or role to remove permissions for
     * @param childPermissions true to remove child permissions, false to remove non-child permissions
     */
    public void removeAllPermissions(String userOrRole, boolean childPermissions) {
        Names names = getNames(childPermissions);
        // getID creates a name entry even for a user or role that has no assignments.
        // cleanPermissions drops such unused entries when the pack is saved.
        int userOrRoleID = names.getID(userOrRole);
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        permissionAssignments.removeAllPermissions(userOrRoleID);
        hasChanged = true;
    }

    /**
     * Remove a permission for a user or role
     * @param userOrRole a username or user role to remove the permission for
     * @param permission a permission to remove from the user
     */
    public void removePermission(String userOrRole, String permission) {
        removePermission(userOrRole, permission, false);
    }

    /**
     * Remove permission
     * @param userOrRole the user or role to remove the permission for
     * @param permission the permission to remove
     * @param childPermissions true to remove child permission, false to remove non-child permission
     */
    public void removePermission(String userOrRole, String permission, boolean childPermissions) {
        Names names = getNames(childPermissions);
        int userOrRoleID = names.getID(userOrRole);
        int permissionID = names.getID("P:"+permission);
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        permissionAssignments.removePermission(userOrRoleID, permissionID);
        hasChanged = true;
    }

    /**
     * Gets true or false for a permission and a role/user combination
     * @param userOrRole a username or user role
     * @param permission a permission to check
     * @return true or false for a permission and a role/user combination
     */
    public boolean hasPermission(String userOrRole, String permission) {
        return hasPermission(userOrRole, permission, false);
    }

    /**
     * Check permission
     * @param userOrRole the user or role to check the permission for
     * @param permission the permission to check
     * @param childPermissions true to check the child permission, false to check the non-child permission
     */
    public boolean hasPermission(String userOrRole, String permission, boolean childPermissions) {
        Names names = getNames(childPermissions);
        // Only hasID is used before the check passes, so asking about an unknown user or
        // permission never adds names to the pack.
        permission = "P:"+permission;
        // It is not an error to check for non-existent permissions.  If we don't see the
        // permissions in the names they're automatically false
        if (names.hasID(userOrRole) && names.hasID(permission)) {
            int userOrRoleID = names.getID(userOrRole);
            int permissionID = names.getID(permission);
            PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
            return permissionAssignments.hasPermission(userOrRoleID, permissionID);
        }
        return false;
    }

    public Collection getUserAndRoleNames() {
        return getUserAndRoleNames(false);
    }

    /**
     * Returns the names of all the existing users and roles
     *
     * Names are returned with their "R:" or "U:" prefix.
     *
     * @param childPermissions true to use the child permission, false to use the non-child permission
     * @return the names of all existing users and roles
     */
    public Collection getUserAndRoleNames(boolean childPermissions) {
        // Permission names start with "P:" and are filtered out by the names wrapper.
        return getNames(childPermissions).getUserAndRoleNames();
    }

    /**
     * Returns true if permissions have changed since creation
     * @return true if permissions have changed since creation
     */
    public boolean hasChanged() {
        return hasChanged;
    }

    /**
     * Saves the permissions to the permission permissionManager
     *
     * @throws InvalidStateException If the permissions could not be set
     * @throws CumulusException If an error occurred saving
     */
    public void save() throws InvalidStateException, CumulusException {
        // Does not reset hasChanged.
        permissionManager.setPermissions(this);
    }

    /**
     * Both the child and the non-child sets are pruned, and this runs from savePack before the
     * pack is written.
     */
    void cleanAllPermissions() {
        cleanPermissions(false);    // Clean up non-child permissions
        cleanPermissions(true);     // Clean up child permissions
    }

    /**
     * Example: names {1:"U:a", 2:"P:x", 3:"R:b"} and assignments {2:[1]}. IDs 2 and 1 are
     * referenced, so only ID 3 is left and "R:b" is deleted.
     */
    void cleanPermissions(boolean childPermissions) {
        Names names = getNames(childPermissions);
        // getIDs returns a new list, so the removeAll inside removeUnassignedIDs does not alter
        // the names map.
        Collection iDs = names.getIDs();
        // Drop empty assignments and leave only the IDs that no
        // assignment refers to
        PermissionAssignments permissionAssignments = getPermissionAssignments(childPermissions);
        // This must run before removeNames. It also deletes zero-length assignment arrays, so
        // their permission names become orphaned and are removed in the same pass.
        permissionAssignments.removeUnassignedIDs(iDs);
        // Remove orphaned names from the names pack
        names.removeNames(iDs);
    }

    private Names getNames(boolean childPermissions) {
        // Child and non-child data use separate names packs, so an ID from one must never be used
        // with the other's assignments.
        int key = childPermissions ? KEY_CHILD_NAMES : KEY_NAMES;
        Names names = (Names)getPackWrapper(key);
        // The wrapper is built lazily and registered so later calls reuse it and its caches. An
        // absent pack is replaced by an empty record pack.
        if (names == null) {
            try {
                JPack namesPack;
                if (coreData.hasItem(key)) {
                    namesPack = coreData.getPackage(key);
                } else {
                    namesPack = JPack.newRecordPack();
                }
                names = new Names(namesPack);
                register(key, names);
            } catch(JPack.NoSuchElementException nse) {
                // Not expected, the item was checked above
            }
        }
        return names;
    }

    private PermissionAssignments getPermissionAssignments(boolean childPermissions) {
        int key = childPermissions ? KEY_CHILD_ASSIGNMENTS : KEY_ASSIGNMENTS;
        // Same lazy pattern as getNames, keyed separately for child and non-child assignments.
        PermissionAssignments permissionAssignments = (PermissionAssignments)getPackWrapper(key);
        if (permissionAssignments == null) {
            try {
                JPack permissionAssignmentsPack;
                if (coreData.hasItem(key)) {
                    permissionAssignmentsPack = coreData.getPackage(key);
                } else {
                    permissionAssignmentsPack = JPack.newRecordPack();
                }
                permissionAssignments = new PermissionAssignments(permissionAssignmentsPack);
                register(key, permissionAssignments);
            } catch(JPack.NoSuchElementException nse) {
                // Not expected, the item was checked above
            }
        }
        return permissionAssignments;
    }

    static String getKey(int catalogID, int sourceID) {
        // Example: catalog 3 and source 17 give "3:17".
        return String.valueOf(catalogID) + ":" + String.valueOf(sourceID);
    }

    static String getKey(JPack pack) {
        try {
            // Returns null unless both the catalog ID and the source ID are present.
            if (pack.hasItem(KEY_CATALOG_ID) && pack.hasItem(KEY_SOURCE_ID)) {
                return getKey(pack.getInt(KEY_CATALOG_ID), pack.getInt(KEY_SOURCE_ID));
            }
        } catch (JPack.NoSuchElementException ignored) {
        }
        return null;
    }

    protected JPack savePack() {
        // Cleaning first means orphaned names and empty assignment arrays never reach the saved
        // pack.
        cleanAllPermissions();
        return super.savePack();
    }

    // Gives other classes of this package access to the underlying pack.
    JPack getJPack() {
       return super.getPack();
    }

    /**
     * The pack maps each permission ID to an int array of user or role IDs. permID2assignments is
     * a lazily built cache of the same data. Every mutator updates the map and the pack together,
     * and every array stays sorted so binarySearch works.
     */
    private class PermissionAssignments extends RecordPackWrapper {
        Map permID2assignments = null;  // Map<int,int[]> of permIDs to userOrRoleIDs

        PermissionAssignments(JPack coreData) {
            super(coreData);
        }

        boolean hasPermission(int userOrRole, int permission) {
            boolean hasPermission = false;
            // Get the map of permissions to assignments
            Map permID2assignments = getPermissionsToAssignments();
            // Get all user or role IDs that have that permission
            int[] assignmentsForPermission = (int[])permID2assignments.get(new Integer(permission));
            // A permission with no array means nobody holds it. The search relies on the array
            // being sorted.
            if (assignmentsForPermission != null) {
                // Search for the user or role
                hasPermission = (Arrays.binarySearch(assignmentsForPermission, userOrRole) >= 0);
            }
            return hasPermission;
        }


        /**
         * Replaces the whole cache after removeAllPermissions builds a new map.
         */
        private synchronized void setPermissionsToAssignments(Map map)
        {
            permID2assignments = map;
        }

        private synchronized Map getPermissionsToAssignments() {
            // The map is built once from the pack and then kept in step by the mutators instead of
            // being re-read.
            if (permID2assignments == null) {
                // Build a map of permission IDs to user or role IDs that have that
                // permission and save it for future use
                int count = coreData.countItems();
                Map tempPermAssignments = new HashMap(count);
                for (int i=0; i < count; i++) {
                    try {
                        int key = coreData.getIndKey(i);
                        int intArray[] = coreData.getIntArray(key);
                        // The arrays are sorted here because the pack order is not relied on and
                        // every binarySearch below needs sorted input.
                        Arrays.sort(intArray);  // This may be redundant...
                        tempPermAssignments.put(new Integer(key),intArray);
                    } catch(JPack.NoSuchElementException e) {
                        // Can't happen - we should always find these
                    }
                }
                permID2assignments = tempPermAssignments;
            }
            return permID2assignments;
        }

        synchronized void addPermission(int userOrRole, int permission) {
            // Get the map of permissions to assignments
            Map permID2assignments = getPermissionsToAssignments();
            Integer permKey = new Integer(permission);
            // Get all user or role IDs that have that permission
            int[] assignmentsForPermission = (int[])permID2assignments.get(permKey);
            // Adding the same user or role twice returns early, so arrays hold no duplicates.
            if (assignmentsForPermission == null) {
                // No match, create one
                assignmentsForPermission = new int[0];
            } else {
                // Search for the user or role
                int idx = Arrays.binarySearch(assignmentsForPermission, userOrRole);
                if (idx >= 0) {
                    // Already assigned
                    return;
                }
                // Else insertion point not actually important because
                // we're going to add it to the end then re-sort
            }
            // Create new array with one more element and put it in the map
            int[] newdata = new int[assignmentsForPermission.length+1];
            // Example: [2,5] plus 3 becomes [2,5,3], which the sort turns into [2,3,5].
            System.arraycopy(assignmentsForPermission, 0, newdata, 0, assignmentsForPermission.length);
            newdata[assignmentsForPermission.length] = userOrRole;
            // Keep the values sorted so we can binary search later
            Arrays.sort(newdata);
            // The map and the pack are written together, so the cache never disagrees with saved
            // data.
            permID2assignments.put(permKey, newdata);
            // Write the data out too
            coreData.putIntArray(permission, newdata);
        }

        synchronized void removePermission(int userOrRole, int permission) {
            // Get the map of permissions to assignments
            Map permID2assignments = getPermissionsToAssignments();
            Integer permKey = new Integer(permission);
            // Get all user or role IDs that have that permission
            int[] assignmentsForPermission = (int[])permID2assignments.get(permKey);
            // Removing an assignment that does not exist is a no-op, not an error.
            if (assignmentsForPermission == null) {
                return; // Not found.  Already not there, nothing to do
            } else {
                // Search for the user or role
                int idxOfEntry = Arrays.binarySearch(assignmentsForPermission, userOrRole);
                if (idxOfEntry < 0) {
                    // Not found.  Already not in set.  This is okay, just don't delete again below
                    return;
                } else {
                    // Found.  Must remove the entry
                    // Resize the array and drop this one
                    int[] newdata = new int[assignmentsForPermission.length-1];
                    // Example: dropping index 1 from [2,3,5] copies [2] and then the tail [5],
                    // giving [2,5]. The second copy is skipped when the entry is last.
                    System.arraycopy(assignmentsForPermission, 0, newdata, 0, idxOfEntry);
                    if (idxOfEntry < assignmentsForPermission.length-1) {
                        System.arraycopy(assignmentsForPermission, idxOfEntry+1, newdata, idxOfEntry,
                                assignmentsForPermission.length-1-idxOfEntry);
                    }
                    // Removing the only entry leaves a zero-length array in the map and the pack.
                    // removeUnassignedIDs deletes it when the pack is saved.
                    permID2assignments.put(permKey, newdata);
                    // Write it out too
                    coreData.putIntArray(permission, newdata);
                }
            }
        }

        /**
         * Removes the user or role from every permission. Entries are collected into a new map
         * rather than changed while the old map is being iterated.
         */
        synchronized void removeAllPermissions(int userOrRoleID) {
            // Get the map of permissions to assignments
            Map permID2assignments = getPermissionsToAssignments();

            // New map of the assignments without this user or role
            Map tempMap = new HashMap(permID2assignments.size());

            // Search our list of permIDs to assignments for this user ID and
            // remove it from the array causing the permission.
            Iterator iterator = permID2assignments.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                Integer permKey = (Integer)entry.getKey();
                int[] assignmentsForPermission = (int[])entry.getValue();
                // Search for the user or role
                int idxOfEntry = Arrays.binarySearch(assignmentsForPermission, userOrRoleID);
                if (idxOfEntry < 0) {
                    // Not found.  Just add the original to the temp map
                    tempMap.put(permKey, assignmentsForPermission);
                } else {
                    // Here the last holder is removed, so the permission's item is deleted from
                    // the pack instead of being stored as an empty array.
                    if (assignmentsForPermission.length == 1) {
                        // Last entry.  Don't add it to the temp map and
                        // delete it out of the pack.
                        try {
                            coreData.deleteItem(permKey);
                        } catch(JPack.NoSuchElementException e) {
                            // This should never happen
                        }
                    } else {
                        // Resize the array and drop this entry
                        int[] newdata = new int[assignmentsForPermission.length-1];
                        System.arraycopy(assignmentsForPermission, 0, newdata, 0, idxOfEntry);
                        if (idxOfEntry < assignmentsForPermission.length-1) {
                            System.arraycopy(assignmentsForPermission, idxOfEntry+1, newdata, idxOfEntry,
                                assignmentsForPermission.length-1-idxOfEntry);
                        }
                        tempMap.put(permKey, newdata);
                        // Write it out too
                        coreData.putIntArray(permKey, newdata);
                    }
                }
            }
            // Permissions that lost their last holder are absent from tempMap, so the cache
            // matches the deleted pack items.
            setPermissionsToAssignments(tempMap);
        }

        /**
         * iDs must be modifiable. On return it holds only the IDs that appear neither as a
         * permission key nor in any assignment array.
         */
        synchronized void removeUnassignedIDs(Collection iDs) {
            Set foundIDs = new HashSet();
            // Get the map of permissions to assignments
            Map permID2assignments = getPermissionsToAssignments();
            Iterator iterator = permID2assignments.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                Integer permKey = (Integer)entry.getKey();
                int[] assignmentsForPermission = (int[])entry.getValue();
                // A permission key counts as used only while its array is non-empty.
                if (assignmentsForPermission.length > 0) {
                    // Got some IDs so add them to the set
                    foundIDs.add(permKey);
                    for (int i = 0; i < assignmentsForPermission.length; i++) {
                        foundIDs.add(new Integer(assignmentsForPermission[i]));
                    }
                } else {
                    // Zero-length so remove it
                    iterator.remove();
                    // iterator.remove is the only way to drop an entry during this loop without a
                    // ConcurrentModificationException. The pack item is deleted too, so both stay
                    // in step.
                    try {
                        coreData.deleteItem(permKey);
                    } catch(JPack.NoSuchElementException e) {
                        // This should never happen
                    }
                }
            }
            // Now figure out which IDs were not found anywhere in the data
            iDs.removeAll(foundIDs);
        }
    }

    /**
     * The pack maps each integer ID to a name. nameToID is the reverse lookup, built once in the
     * constructor and kept in step by getID and the remove methods.
     */
    private class Names extends RecordPackWrapper {
        Map nameToID = null;            // Map<String,int> of names to IDs
        /**
         * Highest ID seen so far. New IDs are always maxKey+1, and removals never lower it, so a
         * removed ID is not reused by this instance.
         */
        int maxKey = 0;

        Names(JPack coreData) {
            super(coreData);
            initCache();
        }

        synchronized Collection getIDs() {
            // Returns a copy so callers can modify it freely.
            return new ArrayList(nameToID.values());
        }

        synchronized Collection getUserAndRoleNames() {
            List result = new ArrayList();
            for (Iterator iterator = nameToID.keySet().iterator(); iterator.hasNext();) {
                String name = (String) iterator.next();
                // Only user ("U:") and role ("R:") names are returned; "P:" permission names are
                // skipped.
                if (name.startsWith("R:") || name.startsWith("U:")) {
                    result.add(name);
                }
            }
            return result;
        }

        synchronized boolean hasID(String name) {
            Integer idObj = (Integer)nameToID.get(name);
            return idObj != null;
        }

        /**
         * Unknown names are not an error. A new ID is allocated and written to the pack, so
         * calling this has side effects.
         */
        synchronized int getID(String name) {
            Integer idObj = (Integer)nameToID.get(name);
            if (idObj == null) {
                // Create a key for this name
                idObj = new Integer(++maxKey);
                // Put the name into the map, save it in the pack
                nameToID.put(name, idObj);
                // maxKey was already incremented. In an empty pack the first ID is 1.
                coreData.putString(maxKey, name);
            }
            return idObj;
        }

        private synchronized void initCache() {
            nameToID = new HashMap();
            int count = coreData.countItems();
            for (int i = 0 ; i < count ; ++i) {
                try {
                    // Map the item to its key and back since we'll need both
                    int key = coreData.getIndKey(i);
                    // Tracked during the scan so new IDs start above every existing key.
                    maxKey = Math.max(maxKey, key);
                    // If two keys hold the same name, the later one in pack order wins in the map,
                    // but both still count toward maxKey.
                    nameToID.put(coreData.getString(key), new Integer(key));
                } catch(JPack.NoSuchElementException e) {
                    // Can't happen, we're scanning the list
                }
            }
        }

        /**
         * Deletes every name whose ID is in iDs, from both the map and the pack.
         */
        synchronized void removeNames(Collection iDs) {
            // Search using iterator so we can remove it
            Iterator iterator = nameToID.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                Integer key = (Integer)entry.getValue();
                if (iDs.contains(key)) {
                    // Found it -- delete this one
                    try {
                        coreData.deleteItem(key);
                    } catch(JPack.NoSuchElementException e) {
                        // This should never happen
                    }
                    // Removes through the iterator so the map can shrink during iteration.
                    iterator.remove();
                }
            }
        }

        public void removeName(String userOrRole) {
            // Drops only the name. Assignments that use its ID are left untouched.
            Integer id = (Integer) nameToID.remove(userOrRole);
            if (id != null) {
                // Found it, remove from our stored pack
                    try {
                        coreData.deleteItem(id);
                    } catch(JPack.NoSuchElementException e) {
                        // This should never happen
                    }
            }
        }
    }
}
