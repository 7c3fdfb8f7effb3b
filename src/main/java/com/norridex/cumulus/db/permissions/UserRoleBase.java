package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * Base class for roles and users
 */

public class UserRoleBase extends RecordPackWrapper {
    protected static final int KEY_DISPLAY_NAME     = JPack.buildKey("DNam");
    protected static final int KEY_UNIQUE_ID        = JPack.buildKey("UnID");

    UserRoleBase(JPack coreData) {
        super(coreData);
    }

    public String getDisplayName() {
        return getOption(KEY_DISPLAY_NAME, (String)null);
    }

    public String getUniqueID() {
        return getOption(KEY_UNIQUE_ID, (String)null);
    }

    /**
     * The unique ID serves as the wrapper key in the user and role lists. Returns null when it is
     * absent.
     */
    static String getKey(JPack pack) {
        try {
            if (pack.hasItem(KEY_UNIQUE_ID)) {
                return pack.getString(KEY_UNIQUE_ID);
            }
        } catch(JPack.NoSuchElementException nse) {
            // Already handled below
        }
        return null;
    }

    /**
     * Returns the user or role name
     * @return the user or role name
     */
    public String toString() {
        // Returns null when no display name is stored.
        return getDisplayName();
    }
}
