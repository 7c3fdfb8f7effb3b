/*
 * Holds the list of user packs and finds users in it by name or by UID, wrapping each pack in a
 * User whose path holds the UID. A name search reads names straight from the raw packs, then hands
 * the matching UID to getUserByUID. That method checks for a registered User first, and only on a
 * miss wraps and registers every user pack that is not yet registered.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class UserList
    extends ListPackManager
{
    protected UserList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
	super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * Scans packs in index order and uses the first whose name equals username; null when no name
     * matches.
     */
    public User getUser(String username) {
	int maxSize = coreData.countItems();
	for (int i = 0; i < maxSize; ++i) {
	    JPack userPack = null;
	    try {
		userPack = coreData.getPackageAt(i);
		String foundName = User.readName(userPack);
		if (foundName == null || !foundName.equals(username))
		    continue;
		return getUserByUID(User.readUID(userPack));
	    } catch (JPack.NoSuchElementException e) {
		continue;
	    }
	}
	return null;
    }

    /**
     * On a miss, one pass registers every unregistered user, so later lookups for other UIDs can
     * be answered from the registry.
     */
    public User getUserByUID(String uid) {
	User user = (User) getBaseManager(uid);
	if (user == null) {
	    int maxSize = coreData.countItems();
	    for (int i = 0; i < maxSize; ++i) {
		JPack userPack = null;
		try {
		    userPack = coreData.getPackageAt(i);
		} catch (JPack.NoSuchElementException e) {
		    continue;
		}
		String uidFound = User.readUID(userPack);
		if (!isRegistered(uidFound)) {
		    User userTemp = new User(userPack, saver, buildPath(path,  User.getPKKeys(), User.getPKValues(uidFound)), preferences, changeManager);
		    // Registers the user under its UID together with its index i in the list.
		    register(uidFound, i, userTemp);
		    // Keeps the first pack whose UID matches; other matches are registered but not
		    // returned.
		    if (user == null && uidFound.equals(uid))
			user = userTemp;
		}
	    }
	}
	return user;
    }

    protected static Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
	// Every child of a user list is a User, whatever the path entry, so the class is loaded once
	// and cached in userClass.
	return userClass == null ? (userClass = classForName("com.norridex.cumulus.prefs.User")) : userClass;
    }

    protected static boolean hasChildClasses()
    {
	return true;
    }

    static Class classForName(String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static Class userClass;
}
