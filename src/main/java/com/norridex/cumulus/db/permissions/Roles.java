/*
 * Wraps a roles record pack whose role entries sit in a nested list pack, reached through a lazily
 * created RolesList. Lookups by index and by ID both resolve to Role wrappers keyed by the role's
 * unique ID. The first lookup that misses wraps every unwrapped entry in one pass, and later
 * lookups come from the registry.
 */
package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * Wrapper class for Roles pack.
 *
 * A Roles pack looks like the following:  <ul>
 *  <li>A record pack with {@link RolesList} under the {@link #KEY_ROLES_LIST} key.
 *  </ul>
 */

public final class Roles extends RecordPackWrapper {

    public static final int KEY_ROLES_LIST = JPack.buildKey("RLst");

    Roles(JPack coreData) {
        super(coreData);
    }

    /**
     * Reuses the registered wrapper when present; otherwise it wraps the stored list pack, or a
     * fresh empty list pack when the roles pack has none, so callers always get a list to query.
     */
    RolesList getRolesList() {
        RolesList rolesList = (RolesList)getPackWrapper(KEY_ROLES_LIST);
        if (rolesList == null) {
            JPack newCore = null;
            try {
                if (coreData.hasItem(KEY_ROLES_LIST)) {
                    newCore = coreData.getPackage(KEY_ROLES_LIST);
                } else {
                    newCore = JPack.newListPack();
                }
            } catch(JPack.NoSuchElementException nse) {
                // Not expected, the item was checked above
            }
            rolesList = new RolesList(newCore);
            register(KEY_ROLES_LIST, rolesList);
        }
        return rolesList;
    }

    public int countRoles() {
        return getRolesList().countRoles();
    }

    public Role getRole(int index) {
        return getRolesList().getRole(index);
    }

    public Role getRole(String id) {
        return getRolesList().getRole(id);
    }

    private final class RolesList extends ListPackWrapper {

        private RolesList(JPack coreData) {
            super(coreData);
        }

        public int countRoles() {
            return coreData.countItems();
        }

        public Role getRole(int index) {
            // Out-of-range indexes, negative ones included, return null rather than throwing.
            if (index >= 0 && index < coreData.countItems())
            {
                JPack packageAt = null;
                try {
                    packageAt = coreData.getPackageAt(index);
                    // Turns the position into the entry's key and resolves it through the ID
                    // lookup, so both lookups return the same registered wrapper.
                    return getRole(Role.getKey(packageAt));
                }
                catch(JPack.NoSuchElementException e) {
                    // Definitely shouldn't happen.
                }
            }
            return null;
        }

        public Role getRole(String id) {
            // A registered hit returns at once; a miss scans the whole list once.
            Role role = (Role)getPackWrapper(id);
            if (role == null) {
                int count = coreData.countItems();
                for (int i = 0 ; i < count ; ++i) {
                    JPack corePack = null;
                    try {
                        corePack = coreData.getPackageAt(i);
                    }
                    catch(JPack.NoSuchElementException e) {
                        continue;
                    }
                    String tempKey = Role.getKey(corePack);
                    // Only need to do the wrap if we haven't already done so.
                    if (tempKey != null && !this.isRegistered(tempKey)) {
                        Role tempRole = new Role(corePack);
                        register(tempKey, i, tempRole);
                        // Only an entry wrapped in this pass can match; if no entry has the ID,
                        // null is returned after every keyed entry has been wrapped.
                        if (tempKey.equals(id)) {
                            role = tempRole;
                        }
                    }
                }
            }
            return role;
        }
    }
}
