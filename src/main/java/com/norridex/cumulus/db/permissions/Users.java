package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * Wrapper class for Users pack.
 * <p>
 * A Users pack looks like the following: <ul>
 * <li>A list pack of users under the {@link #KEY_USERS_LIST} key.
 * <li>{@link #KEY_USERS_MORE_AVAILABLE} (optional) -- a boolean telling whether more users are available.
 * </ul>
 */

public final class Users extends RecordPackWrapper {

    public static final int KEY_USERS_LIST = JPack.buildKey("ULst");
    public static final int KEY_USERS_MORE_AVAILABLE = JPack.buildKey("More");

    Users(JPack coreData) {
        super(coreData);
    }

    /**
     * Created lazily and registered for reuse. A missing list becomes an empty list pack, so
     * countUsers is then 0.
     */
    UsersList getUsersList() {
        UsersList usersList = (UsersList)getPackWrapper(KEY_USERS_LIST);
        if (usersList == null) {
            JPack newCore = null;
            try {
                if (coreData.hasItem(KEY_USERS_LIST)) {
                    newCore = coreData.getPackage(KEY_USERS_LIST);
                } else {
                    newCore = JPack.newListPack();
                }
            } catch(JPack.NoSuchElementException nse) {
                // Not expected, the item was checked above
            }
            usersList = new UsersList(newCore);
            register(KEY_USERS_LIST, usersList);
        }
        return usersList;
    }

    public int countUsers() {
        return getUsersList().countUsers();
    }

    public User getUser(int index) {
        return getUsersList().getUser(index);
    }

    public boolean areMoreUsersAvailable() {
        // Returns false when the flag is absent.
        return getOption(KEY_USERS_MORE_AVAILABLE, false);
    }

    public User getUser(String id) {
        return getUsersList().getUser(id);
    }

    private final class UsersList extends ListPackWrapper {

        private UsersList(JPack coreData) {
            super(coreData);
        }

        public int countUsers() {
            return coreData.countItems();
        }

        public User getUser(int index) {
            // An out-of-range index returns null instead of throwing.
            if (index >= 0 && index < coreData.countItems()) {
                JPack packageAt = null;
                try {
                    packageAt = coreData.getPackageAt(index);
                    return getUser(Role.getKey(packageAt));
                }
                catch(JPack.NoSuchElementException e) {
                    // Definitely shouldn't happen.
                }
            }
            return null;
        }

        public User getUser(String id) {
            // On a miss, every entry not yet registered is wrapped and registered in one pass.
            // Returns null when no entry has this ID.
            User user = (User)getPackWrapper(id);
            if (user == null) {
                int count = coreData.countItems();
                for (int i = 0 ; i < count ; ++i) {
                    JPack corePack = null;
                    try {
                        corePack = coreData.getPackageAt(i);
                    }
                    catch(JPack.NoSuchElementException e) {
                        continue;
                    }
                    String tempKey = User.getKey(corePack);
                    if (tempKey == null) {
                        // An entry without an ID cannot match any ID.
                        continue;
                    }
                    // Only need to do the wrap if we haven't already done so.
                    if (!this.isRegistered(tempKey)) {
                        User tempUser = new User(corePack);
                        register(tempKey, i, tempUser);
                        if (tempKey.equals(id)) {
                            user = tempUser;
                        }
                    }
                }
            }
            return user;
        }
    }
}
