/*
 * Stores one named permission template as a NamedSet record: its name, a default flag, which users
 * and roles are granted or explicitly denied which permissions, and per-table permission lists.
 * Every user, role and permission string is interned in Names as a small integer ID, and two
 * PermissionAssignments tables map each permission ID to a sorted array of user or role IDs, one
 * table for grants and one for removals. The three helper managers are created on first use from
 * the matching sub-pack and registered with the base class, so later calls reuse the same
 * instance. Before the record is packed, cleanPermissions drops empty permission entries and any
 * name IDs that neither table still references.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionTemplate extends NamedSet
{
    /**
     * Permission strings are stored in Names with this prefix so they cannot collide with user or
     * role names, which getUserAndRoleNames picks out by their "U:" and "R:" prefixes.
     */
    private static final String PERMISSION_NAMES_PREFIX = "P:";
    
    private static final String KEY_NAME_STRING = "SNam";  
    /**
     * Each string constant is turned into the integer key used inside the JPack; the string form
     * is also kept for building child paths and the primary-key list.
     */
    private static final int KEY_NAME = JPack.buildKey( KEY_NAME_STRING );
    private static final String KEY_DEFAULT_STRING = "IDEF";  
    private static final int KEY_DEFAULT = JPack.buildKey( KEY_DEFAULT_STRING );
    
    private static final String KEY_NAMES_STRING = "Name";
    private static final int KEY_NAMES = JPack.buildKey( KEY_NAMES_STRING );
    private static final String KEY_ASSIGNMENTS_STRING = "Perm";
    private static final int KEY_ASSIGNMENTS = JPack.buildKey( KEY_ASSIGNMENTS_STRING );
    private static final String KEY_REMOVEMENTS_STRING = "-Per";
    private static final int KEY_REMOVEMENTS = JPack.buildKey( KEY_REMOVEMENTS_STRING );
    private static final String KEY_TABLES_STRING = "PLTs";
    private static final int KEY_TABLES = JPack.buildKey( KEY_TABLES_STRING );

    /**
     * The template's primary key has a single column, its name key.
     */
    private static String[] keys = new String[1];
	static {
        keys[0] = KEY_NAME_STRING;
	}

	protected static String[] getPKKeys() {
		return keys;
	}
	
	/**
	 * Builds the primary-key values for a name, in the same order as getPKKeys.
	 */
	protected static String[] getPKValues(String name) {
		return new String[]{name};
	}
	
    /**
     * Yields a one-element array holding null when the pack has no readable name.
     */
    protected static String[] getPKValues( JPack core ) {
		return new String[]{readName( core )};
	}
	

	protected PermissionTemplate( JPack coreData, Saver saver, 
            String path, PreferencesImpl preferences, ChangeManager changeManager ) 
	{
		super( coreData, saver, path, preferences, changeManager );
	}

    public String getName() {
        return getOption( KEY_NAME, (String)null );
    }

    public boolean getIsDefault() {
        return getOption( KEY_DEFAULT, false );
    }
    
    void setName( String value ) {
        setOption( KEY_NAME, value );
    }

    
    /////////////////////////////////////////////////////////////////////////
    // Methods for assigning Permissions to Users and Roles.

    
    private void addPermission( 
            String userOrRole, String permission,
            PermissionAssignments permissionAssignments,
            PermissionAssignments removeAssignments) {
        // getID allocates a new ID for a user, role or permission not seen before, so this call
        // registers both names. The pair is then taken out of the opposite table, which keeps a
        // pair from being both granted and removed through these methods.
        Names names = getNames();
        int userOrRoleID = names.getID(userOrRole);
        int permissionID = names.getID(PERMISSION_NAMES_PREFIX + permission);
        permissionAssignments.addPermission(userOrRoleID, permissionID);
        removeAssignments.removePermission(userOrRoleID, permissionID);
    }


    /**
     * Grants the permission and clears any matching removal.
     */
    public void addPermission(String userOrRole, String permission) {
        addPermission(userOrRole,
                      permission,
                      getPermissionAssignments(),
                      getPermissionRemovals() );
    }

    
    /**
     * Same helper with the tables swapped: records an explicit removal and clears any matching
     * grant.
     */
    public void addPermissionRemoval(String userOrRole, String permission) {
        addPermission(userOrRole,
                      permission,
                      getPermissionRemovals(),
                      getPermissionAssignments() );
    }

    
    private void removeAllPermissions(
            String userOrRole,
            PermissionAssignments permissionAssignments,
            PermissionAssignments permissionRemovals ) {
        // If the name is unknown, getID allocates an ID for it here, and removeName deletes that
        // entry again in the last step.
        Names names = getNames();
        int userOrRoleID = names.getID( userOrRole );
        permissionAssignments.removeAllPermissions(userOrRoleID);
        permissionRemovals.removeAllPermissions(userOrRoleID);
        names.removeName( userOrRole );        
    }


    /**
     * Drops every grant and removal for the user or role, then forgets its name and ID.
     */
    public void removeUserOrRole(String userOrRole) {
        removeAllPermissions(userOrRole,
                getPermissionAssignments(),
                getPermissionRemovals() );        
    }

    
    private void removePermission(String userOrRole, String permission,
            PermissionAssignments permissionAssignments) {
        Names names = getNames();
        int userOrRoleID = names.getID(userOrRole);
        // Unknown names get new IDs here even though nothing is stored for them; cleanPermissions
        // drops such unreferenced IDs when the template is packed.
        int permissionID = names.getID(PERMISSION_NAMES_PREFIX + permission);
        permissionAssignments.removePermission(userOrRoleID, permissionID);
    }

    
    public void removePermission( String userOrRole, String permission ) {
        removePermission( userOrRole, permission, getPermissionAssignments() );
    }
    
    
    public void removePermissionRemoval( String userOrRole, String permission ) {
        removePermission( userOrRole, permission, getPermissionRemovals() );
    }

    
    private boolean hasPermission( String userOrRole, String permission, 
                                   PermissionAssignments permissionAssignments) {
        Names names = getNames();
        String internalPermission = PERMISSION_NAMES_PREFIX + permission;
        // Checks with hasID first, so a query never allocates IDs; an unknown user, role or
        // permission simply yields false.
        if ( names.hasID(userOrRole) && names.hasID(internalPermission) ) {
            int userOrRoleID = names.getID(userOrRole);
            int permissionID = names.getID(internalPermission);
            return permissionAssignments.hasPermission( userOrRoleID, permissionID);
        }
        return false;
    }
    
    
    public boolean hasPermission( String userOrRole, String permission ) {
    	return hasPermission( userOrRole, permission, getPermissionAssignments() );
    }
    
    
    public boolean hasPermissionRemoval( String userOrRole, String permission ) {
    	return hasPermission( userOrRole, permission, getPermissionRemovals() );
    }
    

    /**
     * Returns permission names without their prefix, e.g. a stored "P:edit" comes back as "edit";
     * an unknown user or role yields an empty list.
     */
    private Collection getPermissions( String userOrRole, 
                                       PermissionAssignments permissionAssignments) {
        Collection result = new ArrayList();
        Names names = getNames();
        if ( names.hasID(userOrRole) ) {
            int userOrRoleID = names.getID(userOrRole);
            Collection permissionIDs =
                permissionAssignments.getPermissions(userOrRoleID);
            Iterator iterator = permissionIDs.iterator();
            while ( iterator.hasNext() ) {
                Integer permID = (Integer) iterator.next();
                String name = names.getName(permID);
                if (name != null) {
                    // IDs whose name has already been removed from Names are skipped.
                    result.add(name.substring(PERMISSION_NAMES_PREFIX.length()));
                }
            }
        }
        return result;
    }


    public Collection getPermissions( String userOrRole ) {
        return getPermissions( userOrRole, getPermissionAssignments() );
    }

    
    public Collection getPermissionRemovals( String userOrRole ) {
        return getPermissions( userOrRole, getPermissionRemovals() );
    }

    
    /**
     * Returns only names starting with "R:" or "U:", so permission entries are left out.
     */
    public Collection getUserAndRoleNames() {
        return getNames().getUserAndRoleNames();
    }
    
    
    /**
     * The order matters: both tables first remove from IDs every ID they still reference and drop
     * their empty entries, so only unreferenced IDs remain for removeNames. getIDs returns a fresh
     * list, so removing from it leaves the name cache untouched.
     */
    void cleanPermissions() {
        Names names = getNames();
        Collection IDs = names.getIDs();

        getPermissionAssignments().removeUnassignedIDs(IDs);
        getPermissionRemovals().removeUnassignedIDs(IDs);
        names.removeNames(IDs);
    }

    
    /**
     * Returns the registered instance if one exists; otherwise builds it from the stored sub-pack,
     * or from a new empty record pack, and registers it. Returns null if reading the sub-pack
     * throws NoSuchElementException.
     */
    private Names getNames() {
        Names names = (Names) getBaseManager(KEY_NAMES);

        if ( names == null ) {
            try {
                JPack namesPack;
                if (coreData.hasItem(KEY_NAMES)) {
                    namesPack = coreData.getPackage(KEY_NAMES);
                } else {
                    namesPack = JPack.newRecordPack(); 
                }
                names = new Names( this, namesPack, saver, 
                        buildPath( KEY_NAMES_STRING ), 
                        preferences, changeManager);
                register( KEY_NAMES, names );
            } catch ( JPack.NoSuchElementException e ) {
            }
        }
        return names;
    }

    
    /**
     * Lazily creates and registers the grants table in the same way as getNames, returning null if
     * the sub-pack cannot be read.
     */
    private PermissionAssignments getPermissionAssignments() {
        PermissionAssignments permissionAssignments = 
            (PermissionAssignments) getBaseManager(KEY_ASSIGNMENTS);
        if ( permissionAssignments == null ) {
            try {
                JPack permissionAssignmentsPack;
                if (coreData.hasItem(KEY_ASSIGNMENTS)) {
                    permissionAssignmentsPack = coreData.getPackage(KEY_ASSIGNMENTS);
                } else {
                    permissionAssignmentsPack = JPack.newRecordPack(); 
                }
                permissionAssignments =
                    new PermissionAssignments(
                            this, permissionAssignmentsPack, saver,
                            buildPath(KEY_ASSIGNMENTS_STRING), preferences,
                            changeManager);
                register(KEY_ASSIGNMENTS, permissionAssignments);
            } catch ( JPack.NoSuchElementException e ) {
            }
        }
        return permissionAssignments;
    }

    
    /**
     * Same lazy creation as getPermissionAssignments, but backed by the removals sub-pack.
     */
    private PermissionAssignments getPermissionRemovals() {
        PermissionAssignments permissionAssignments = 
            (PermissionAssignments) getBaseManager(KEY_REMOVEMENTS);
        if ( permissionAssignments == null ) {
            try {
                JPack permissionAssignmentsPack;
                if (coreData.hasItem(KEY_REMOVEMENTS)) {
                    permissionAssignmentsPack = coreData.getPackage(KEY_REMOVEMENTS);
                } else {
                    permissionAssignmentsPack = JPack.newRecordPack(); 
                }
                permissionAssignments =
                    new PermissionAssignments(
                            this, permissionAssignmentsPack, saver,
                            buildPath(KEY_REMOVEMENTS_STRING), preferences,
                            changeManager);
                register(KEY_REMOVEMENTS, permissionAssignments);
            } catch ( JPack.NoSuchElementException e ) {
            }
        }
        return permissionAssignments;
    }
    

    /**
     * The permissions this template grants or removes on single tables.
     */
    public PermissionsListTables getPermissionsListTables() {
        PermissionsListTables tables = (PermissionsListTables) getBaseManager(KEY_TABLES);
        if ( tables == null ) {
            // A new empty list pack is the default when the template has no stored tables.
            tables = new PermissionsListTables(getOption(KEY_TABLES, JPack.newListPack()), saver,
                    buildPath(KEY_TABLES_STRING), preferences, changeManager);
            register(KEY_TABLES, tables);
        }
        return tables;
    }

    public JPack getPack() {
    	// Prunes unreferenced names and empty permission entries before the base class serialises
    	// the record, so the packed output never carries them.
    	cleanPermissions(); 
    	return super.getPack();
    }

    
    /**
     * Two-way name/ID store: each stored option has the ID as its key and the name as its value,
     * mirrored in memory by the nameToID cache, which initCache fills on first access.
     */
    private static class Names extends BaseManager {
        Map nameToID;
        /**
         * Highest ID seen so far; a new name receives maxKey + 1, so IDs are not reused within one
         * session even after names are removed.
         */
        int maxKey;
        private final PermissionTemplate owner;
    	
    	Names(PermissionTemplate owner, JPack coreData, Saver saver, String path, 
                PreferencesImpl preferences, ChangeManager changeManager) {
            super(coreData, saver, path, preferences, changeManager);
            this.owner = owner;
            nameToID = null;
            maxKey = 0;
        }
        
        /**
         * Returns a copy, so callers may modify the list freely.
         */
        synchronized Collection getIDs() {
            initCache();
        	return new ArrayList(nameToID.values());
        }
        
    	synchronized Collection getUserAndRoleNames() {
            initCache();
            List result = new ArrayList();
            Iterator iterator = nameToID.keySet().iterator();
            while ( iterator.hasNext() ) {
                String name = (String) iterator.next();
                if ( name.startsWith("R:") || name.startsWith("U:") ) {
                    result.add(name);
                }
            }
            return result;
    	}
    	
        synchronized boolean hasID(String name) {
            initCache();
            Integer idObj = (Integer) nameToID.get(name);
            return (idObj != null);
        }
        
        /**
         * On a miss the name is given the next ID and written through with setOption, e.g. with
         * maxKey 4 a new name becomes 5 and is stored under key 5.
         */
        synchronized int getID(String name) {
            initCache();
            Integer idObj = (Integer) nameToID.get(name);
            if (idObj == null) {
                idObj = new Integer(++maxKey);
                nameToID.put(name, idObj);
                this.setOption(maxKey, name);
            }
            return idObj.intValue();
        }

        /**
         * Reads every stored item once; maxKey ends at the largest stored key, so IDs allocated
         * later do not collide with stored ones. If two keys hold the same name, the one read
         * later wins in the map.
         */
        private synchronized void initCache() {
            if ( nameToID == null ) {
                int count = coreData.countItems();
                Map tempMap = new HashMap(count);
                for (int i = 0; i < count; ++i) {
                    try {
                        int key = coreData.getIndKey(i);
                        maxKey = Math.max(maxKey, key);
                        tempMap.put(this.getOption(key, (String)null),
                                    new Integer(key));
                    } catch ( JPack.NoSuchElementException e ) {
                    }
                }
                nameToID = tempMap;
    		}
    	}
        
        /**
         * Deletes both the cached entry and the stored option for each ID in the collection,
         * removing through the iterator so the map is not modified during iteration.
         */
        synchronized void removeNames( Collection IDs ) {
            initCache();
            Iterator iterator = nameToID.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer key = (Integer) entry.getValue();
                if ( IDs.contains(key) ) {
                    deleteOption( key.intValue() );
                    iterator.remove();
                }
            }
        }

        public synchronized void removeName(String userOrRole) {
            initCache();
            Integer id = (Integer) nameToID.remove( userOrRole );
            if ( id != null ) {
                deleteOption( id.intValue() );            	
            }
      	
        }

        /**
         * Reverse lookup by linear scan of the cache; returns null if no name has this ID.
         */
        public synchronized String getName(int id) {
            String result = null;
            initCache();
            Iterator iterator = nameToID.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if ( ((Integer) entry.getValue()).intValue() == id ) {
                    result = (String) entry.getKey();
                    break;
                }
            }
            return result;
        }
    }
    
    /**
     * Maps each permission ID to a sorted array of the user or role IDs assigned to it. The array
     * is stored as an option under the permission ID and cached in permID2assignments after the
     * first read.
     */
    private static class PermissionAssignments extends BaseManager {
        Map permID2assignments;
        private final PermissionTemplate owner;

        PermissionAssignments(PermissionTemplate owner, JPack coreData, 
                Saver saver, String path, 
                PreferencesImpl preferences, ChangeManager changeManager) {
            super(coreData, saver, path, preferences, changeManager);
            this.owner = owner;
            permID2assignments = null;
        }

        /**
         * Relies on each cached array being sorted so that binarySearch finds the ID; a permission
         * with no array yields false.
         */
        boolean hasPermission(int userOrRole, int permission) {
            boolean hasPermission = false;
            Map permID2assignments = getPermissionsToAssignments();

            int[] assignmentsForPermission = 
                (int[]) permID2assignments.get(new Integer(permission));
            if (assignmentsForPermission != null) {
                hasPermission = 
                    Arrays.binarySearch(assignmentsForPermission, userOrRole) >= 0;
            }
            return hasPermission;
        }
        
        /**
         * Scans every permission entry, returning the permission IDs whose arrays contain the
         * given user or role ID.
         */
        Collection getPermissions( int userOrRole ) {
            Collection result = new ArrayList();
            Map permID2assignments = getPermissionsToAssignments();
            Iterator iterator = permID2assignments.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer permissionID = (Integer) entry.getKey();
                int[] assignedUsersOrRoles = (int[]) entry.getValue();
                if ( (assignedUsersOrRoles != null)
                        && (Arrays.binarySearch(assignedUsersOrRoles, userOrRole) >= 0) ) {
                    result.add(permissionID);
                }
            }
            return result;
        }

        private synchronized void setPermissionsToAssignments(Map map) {
            permID2assignments = map;
        }

        /**
         * Builds the cache on first call; stored arrays are sorted on load because every lookup
         * here uses binarySearch.
         */
        private synchronized Map getPermissionsToAssignments() {
            if (permID2assignments == null) {
                int count = coreData.countItems();
                Map tempPermAssignments = new HashMap(count);
                for (int i = 0; i < count; ++i) {
                    try {
                        int key = coreData.getIndKey(i);
                        int[] intArray = this.getOption(key, new int[0]);
                        Arrays.sort(intArray);
                        tempPermAssignments.put(new Integer(key), intArray);
                    } catch ( JPack.NoSuchElementException e ) {
                    }
                }
                permID2assignments = tempPermAssignments;
            }
            return permID2assignments;
        }

        /**
         * Adding an existing pair returns without writing. Otherwise the ID is appended and the
         * array resorted, e.g. [2,5] plus 3 becomes [2,5,3] and then [2,3,5], and the new array
         * replaces both the cached and the stored copy.
         */
        synchronized void addPermission(int userOrRole, int permission) {
            Map permID2assignments = getPermissionsToAssignments();
            Integer permKey = new Integer(permission);

            int[] assignmentsForPermission =
                (int[]) permID2assignments.get(permKey);
            if (assignmentsForPermission == null) {
                assignmentsForPermission = new int[0];
            } else if (Arrays.binarySearch(assignmentsForPermission, userOrRole) >= 0) {
                // Entry already exists.
                return;
            }

            int newdata[] = new int[assignmentsForPermission.length + 1];
            System.arraycopy(assignmentsForPermission, 0, newdata, 0,
                    assignmentsForPermission.length);
            newdata[assignmentsForPermission.length] = userOrRole;
            Arrays.sort(newdata);

            permID2assignments.put(permKey, newdata);
            setOption(permission, newdata);
        }
        
        /**
         * Example: removing 3 from [2,3,5] finds index 1, copies [2], then copies the one element
         * after the index to give [2,5]. Removing the last ID leaves an empty array, which
         * removeUnassignedIDs later deletes.
         */
        synchronized void removePermission(int userOrRole, int permission) {
            Map permID2assignments = getPermissionsToAssignments();
            Integer permKey = new Integer(permission);

            int[] assignmentsForPermission =
                (int[]) permID2assignments.get(permKey);
            if (assignmentsForPermission == null) {
                return;
            }
            int idxOfEntry = Arrays.binarySearch(assignmentsForPermission, userOrRole);
            if (idxOfEntry < 0) {
                // Entry already deleted?
                return;
            }

            int newdata[] = new int[assignmentsForPermission.length - 1];
            System.arraycopy(assignmentsForPermission, 0, newdata, 0,
                    idxOfEntry);
            // Skips the second copy when the removed ID was the last element, since nothing
            // follows it.
            if (idxOfEntry < assignmentsForPermission.length - 1) {
                System.arraycopy(assignmentsForPermission, idxOfEntry + 1,
                        newdata, idxOfEntry,
                        (assignmentsForPermission.length - 1) - idxOfEntry);
            }

            permID2assignments.put(permKey, newdata);
            setOption(permission, newdata);
        }
        
        /**
         * Builds a replacement map rather than changing the one being iterated, then swaps it in
         * at the end.
         */
        synchronized void removeAllPermissions(int userOrRoleID) {
            Map permID2assignments = getPermissionsToAssignments();
            Map tempMap = new HashMap( permID2assignments.size() );
            Iterator iterator = permID2assignments.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer permKey = (Integer) entry.getKey();
                int[] assignmentsForPermission = (int[]) entry.getValue();

                int idxOfEntry = Arrays.binarySearch(assignmentsForPermission, userOrRoleID);
                if ( idxOfEntry >= 0 ) {
                    // A permission whose only assignee is this ID is deleted from storage and left
                    // out of the new map instead of keeping an empty array.
                    if ( assignmentsForPermission.length == 1 ) {
                        deleteOption( permKey ); 
                    } else {
                        int newdata[] = new int[assignmentsForPermission.length - 1];
                        System.arraycopy(assignmentsForPermission, 0, newdata, 0,
                                idxOfEntry);
                        if (idxOfEntry < assignmentsForPermission.length - 1) {
                            System.arraycopy(assignmentsForPermission, idxOfEntry + 1,
                                    newdata, idxOfEntry,
                                    (assignmentsForPermission.length - 1) - idxOfEntry);
                        }
                        tempMap.put( permKey, newdata );
                        setOption( permKey.intValue(), newdata );
                    }
                } else {
                    tempMap.put( permKey, assignmentsForPermission ); 
                }
            }
            setPermissionsToAssignments( tempMap );
        }
        
        /**
         * Removes from the passed collection every ID still in use, meaning each permission key
         * with a non-empty array and each user or role ID inside it, so the caller is left with
         * the unreferenced IDs. Entries with empty arrays are deleted from the cache and from
         * storage as a side effect.
         */
        synchronized void removeUnassignedIDs(Collection IDs) {
            Set foundIDs = new HashSet();
            Map permID2assignments = getPermissionsToAssignments();
            Iterator iterator = permID2assignments.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer permKey = (Integer) entry.getKey();
                int[] assignmentsForPermission = (int[]) entry.getValue();
                if ( assignmentsForPermission.length > 0) {
                    foundIDs.add(permKey);
                    for (int i = 0; i < assignmentsForPermission.length; ++i) {
                        foundIDs.add(new Integer(assignmentsForPermission[i]));
                    }
                } else {
                    iterator.remove();
                    deleteOption(permKey);
                }
            }            
            IDs.removeAll(foundIDs);
        }
   }


    /**
     * A template's ID is its name, matching the primary key from getPKKeys.
     */
    public String getID() {
        return getName();
    }

    public boolean isDefault() {
        return getIsDefault();
    }

    /** Reads the name from a JPack core for use in
     * the path of a PermissionTemplate
     */
    static String readName( JPack core ) {
        // Returns null both when the name is absent and when reading it fails.
        try {
            if ( ! core.hasItem( KEY_NAME ) ) {
                return null;
            }
            return core.getString(KEY_NAME);
        } catch ( JPack.NoSuchElementException e ) {
            return null;
        }
    }

    /**
     * Reports that PermissionTemplate has no subclasses to consider.
     */
    protected static boolean hasChildClasses() {
        return false;
    }

    public void setIsDefault( boolean value ) {
        setOption( KEY_DEFAULT, value );        
    }
}
