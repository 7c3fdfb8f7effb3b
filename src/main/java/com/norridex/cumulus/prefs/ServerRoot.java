package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

/**
 * ServerRoot
 * <p/>
 * Root record of the server preferences: the current active user,
 * the user list and the server settings.
 */
public class ServerRoot
        extends BaseManager
{
    /**
     * The string forms serve as path entries and as keys of pathEntryToClass.
     */
    private static final String KEY_CURRENT_ACTIVE_USER_STRING = "CUSR"; // (String)
    private static final String KEY_CURRENT_ACTIVE_USER_UID_STRING = "CUID"; // (String)
    private static final String KEY_USERS_STRING = "USRS"; // (String)
    private static final String KEY_SERVER_SETTINGS_STRING = "SSET"; // (String)

    private static final int KEY_CURRENT_ACTIVE_USER = JPack.buildKey(KEY_CURRENT_ACTIVE_USER_STRING); // string
    private static final int KEY_CURRENT_ACTIVE_USER_UID = JPack.buildKey(KEY_CURRENT_ACTIVE_USER_UID_STRING); // string
    private static final int KEY_USERS = JPack.buildKey(KEY_USERS_STRING); // record
    private static final int KEY_SERVER_SETTINGS = JPack.buildKey(KEY_SERVER_SETTINGS_STRING); // record

    /**
     * Maps "USRS" and "SSET" to their manager classes. Any other key maps to nothing.
     */
    protected static Map pathEntryToClass = new HashMap();

    /**
     * Both classes are loaded at class initialization. If either is missing, NoClassDefFoundError
     * stops ServerRoot from loading.
     */
    static
    {
        pathEntryToClass.put(KEY_USERS_STRING, userListClass = loadClass("com.norridex.cumulus.prefs.UserList"));
        pathEntryToClass.put(KEY_SERVER_SETTINGS_STRING, serverSettingsClass = loadClass("com.norridex.cumulus.prefs.ServerSettings"));
    }

    // --------------------------------------------------------

    // Constructor, not to be used directly by clients.

    protected ServerRoot(JPack corePack,
            Saver saver, String path,
            PreferencesImpl prefs,
            ChangeManager manager)
    {
        super(corePack, saver, path, prefs, manager);
    }

    // --------------------------------------------------------
    // Record simple attrs. (boolean, string, number)

    public String getCurrentActiveUser()
    {
        // Null when no active user is stored.
        return getOption(KEY_CURRENT_ACTIVE_USER, (String) null);
    }

    public String getCurrentActiveUserUID()
    {
        // Null when no active user UID is stored.
        return getOption(KEY_CURRENT_ACTIVE_USER_UID, (String) null);
    }

    // --------------------------------------------------------
    // Record complex attrs. (Manager instance support for subrecords)

    /**
     * Return the users for calling client.
     */
    public UserList getUsers()
    {
        // Reuses the registered manager so that all callers share one UserList.
        UserList users = (UserList) getBaseManager(KEY_USERS);
        if (users == null)
        {
            // No known instance for these data.
            // Build a new manager and register it.

            JPack userListPack;
            try
            {
                // The users record is looked up only when no manager exists yet.
                userListPack = coreData.getPackage(KEY_USERS);
            }
            catch (JPack.NoSuchElementException e)
            {
                // Start with an empty list pack when the record is missing.

                userListPack = JPack.newListPack();
            }

            // Instantiate the attribute instance.
            // Hook it up through the common manager facility.

            users = new UserList(
                    userListPack,
                    saver, buildPath(KEY_USERS_STRING), preferences, changeManager);
            // Registered so the next call takes the cached branch.
            register(KEY_USERS, users);
        }
        return users;
    }

    // --------------------------------------------------------

    /**
     * Returns the managed server settings, using an empty record pack
     * if the server settings record does not exist.
     */
    public ServerSettings getServerSettings()
    {
        // Same caching pattern as getUsers: look up the registered manager, otherwise build and
        // register one.
        ServerSettings serverSettings = (ServerSettings) getBaseManager(KEY_SERVER_SETTINGS);
        if (serverSettings == null)
        {
            // No known instance for these data. Build a new manager and register it.

            JPack serverSettingsPack;
            try
            {
                serverSettingsPack = coreData.getPackage(KEY_SERVER_SETTINGS);
            }
            catch (JPack.NoSuchElementException e)
            {
                // Start with an empty record pack when the record is missing.

                serverSettingsPack = JPack.newRecordPack();
            }

            // Instantiate the attribute instance.
            // Hook it up through the common manager facility.

            serverSettings = new ServerSettings(
                    serverSettingsPack,
                    saver, buildPath(KEY_SERVER_SETTINGS_STRING), preferences, changeManager);
            // Registered so the next call returns the same instance.
            register(KEY_SERVER_SETTINGS, serverSettings);
        }
        return serverSettings;
    }

    // --------------------------------------------------------
    // Hook up the child.Class methods so the Manager facility can find and instantiate
    // the correct classes for the list and record attributes.

    /**
     * @param pathEntry a path entry (an identifying key)
     * @return the class that matches the path entry
     */
    static protected Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Null for record keys other than "USRS" and "SSET".
        return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
    }

    /**
     * Overrides the baseclasses method to indicate that there ARE some child classes
     *
     * @return true, as there are child classes
     */
    static protected boolean hasChildClasses()
    {
        return true;
    }

    // ------------------------------------------------------------
    // on-demand cache and loader for each required class.

    static Class userListClass;

    static Class serverSettingsClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Rethrown as an Error, so a failure inside the static block aborts initialization of
            // ServerRoot.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
