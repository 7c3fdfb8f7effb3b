/*
 * Presents a list pack of permission entries, each wrapped lazily as a Permissions object keyed by
 * its catalog and source IDs (catalog 3 and source 17 give "3:17"). The constructor records which
 * key sits at each position, so index lookups turn into key lookups. A key lookup that misses
 * wraps and registers every not-yet-wrapped entry in one pass, so later lookups come from the
 * registry. List-wide add and remove walk every entry by index, and save hands the whole list to
 * the permission manager.
 */
package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines a list of permissions as a pack wrapper.  It is a list pack
 * with one {@link Permissions} package per entry.
 */

public final class PermissionsList extends ListPackWrapper {

    /**
     * Position-to-key map, filled once by the constructor; an entry lacking a catalog or source ID
     * maps to a null key.
     */
    private Map         pos2idCache;
    private int         sourceType;
    private PermissionManager permissionManager;

    PermissionsList(JPack coreData, int sourceType, PermissionManager permissionManager) {
        super(coreData);
        this.sourceType = sourceType;
        this.permissionManager = permissionManager;
        initPositionCache();
    }

    public JPack savePack() {
        return super.savePack();

    }
    int getSourceType() {
        return sourceType;
    }

    public int countPermissions() {
        return coreData.countItems();
    }

    public Permissions getPermissions(int index) {
        // An index absent from the position map yields a null key here.
        return getPermissions((String)pos2idCache.get(new Integer(index)));
    }

    private void initPositionCache() {
        pos2idCache = new HashMap();
        int count = countPermissions();
        for (int i = 0; i < count; i++) {
            JPack packageAt = null;
            try {
                packageAt = coreData.getPackageAt(i);
                pos2idCache.put(new Integer(i), Permissions.getKey(packageAt));
            }
            catch(JPack.NoSuchElementException e) {
                // Definitely shouldn't happen.
            }
        }
    }

    public void addPermission(String userOrRole, String permission, boolean childPermissions) {
        int count = countPermissions();
        for (int i = 0; i < count; i++) {
            // Applies the change to every entry; getID inside each entry adds the user, role or
            // permission name to that entry's names pack when it is missing.
            getPermissions(i).addPermission(userOrRole, permission, childPermissions);
        }
    }

    public void removePermission(String userOrRole, String permission, boolean childPermissions) {
        int count = countPermissions();
        for (int i = 0; i < count; i++) {
            // Removal also goes through getID, so names missing from an entry are added there;
            // Permissions.savePack cleans out names that no assignment uses.
            getPermissions(i).removePermission(userOrRole, permission, childPermissions);
        }
    }

    public Permissions getPermissions(int catalogID, int sourceID) {
        String key = Permissions.getKey(catalogID, sourceID);
        return getPermissions(key);
    }

    private Permissions getPermissions(String key) {
        Permissions permissions = (Permissions)getPackWrapper(key);
        if (permissions == null) {
            int count = coreData.countItems();
            for (int i = 0 ; i < count ; ++i) {
                JPack corePack = null;
                try {
                    corePack = coreData.getPackageAt(i);
                }
                catch(JPack.NoSuchElementException e) {
                    continue;
                }
                // Entries whose key is already registered are skipped, so a match can only come
                // from an entry wrapped in this pass.
                String tempKey = Permissions.getKey(corePack);
                // Only need to do the wrap if we haven't already done so.
                if (!this.isRegistered(tempKey)) {
                    Permissions tempPermissions = new Permissions(corePack, sourceType, permissionManager);
                    register(tempKey, i, tempPermissions);
                    // Null-safe comparison: a null key matches an entry that has no catalog or
                    // source ID.
                    if (tempKey == null ? key == null : tempKey.equals(key)) {
                        permissions = tempPermissions;
                    }
                }
            }
        }
        return permissions;
    }

    JPack getJPack() {
        return super.getPack();
    }

    public void save() throws InvalidStateException, CumulusException {
        permissionManager.setPermissions(this);
    }

    public Iterator getPermissionsIterator() {
        return new Iterator() {
            // The count is fixed when the iterator is made, so entries added afterwards are not
            // visited.
            final int count = countPermissions();
            int i = 0;
            public void remove() {
                throw new UnsupportedOperationException();
            }
            public boolean hasNext() {
                return i < count;
            }

            public Object next() {
                return getPermissions(i++);
            }
        };
    }
}
