package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.usermanagement.event.AuthenticatorListener;
import com.norridex.cumulus.usermanagement.event.BaseUserManagementEventObject;
import com.norridex.cumulus.usermanagement.event.FieldEvent;
import com.norridex.cumulus.usermanagement.event.RoleEvent;
import com.norridex.cumulus.usermanagement.event.UserEvent;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the <code>AuthenticationManager</code> this class allows you to manipulate the user and
 * role accounts of a <code>Server</code> (also called authentication information). Those manipulation
 * happen at the server side, they are not cached somewhere client side. The AuthenticationManager is
 * not threadsave.
 * 
 */
public class AuthenticationManager {
    
	/**
	 * One static event manager serves every instance. Listeners are keyed by each instance's
	 * m_native handle, so a listener only receives events whose source equals the handle it was
	 * registered under.
	 */
	private static EventManager<AuthenticationManager, AuthenticatorListener<AuthenticationManager>, BaseUserManagementEventObject<AuthenticationManager>> authenticationEventManager = new EventManager<>();
	
    /**
     * Pack keys are built once from four-character tags. Changing a tag reads or writes a
     * different pack entry.
     */
    protected static final int KEY_FIELD_UID = JPack.buildKey("GUID");
    protected static final int KEY_FIELD_VALUE = JPack.buildKey("Valu");
    protected static final int KEY_NAME = JPack.buildKey("LNam");
    protected static final int KEY_FIELD_VALUES = JPack.buildKey("FVal");
	
    /**
     * Item type codes compared in fireUserRoleItemEvent. Only the user code is tested there.
     */
    private static final int EVENT_ITEM_TYPE_USER = 0;
    private static final int EVENT_ITEM_TYPE_ROLE = 1;
    /** This separator is used for table permission strings. */
    public static final String TABLE_PERMISSION_SEPARATOR = "{4d6f5f20-8ffd-48a0-89f1-cf03e67a5e3a}";
    
    /**
     * Native handle, set once by the constructor. It serves as the key for listener registration
     * and event dispatch, and finalize passes control to finalizeNative1 for it.
     */
    private int m_native = 0;
	private Server server;
	
	private Map<GUID, UserFieldDefinition> userFieldDefinitionsCache = null;

    /**
     * Private, so no code outside this class can create an instance.
     */
    private AuthenticationManager(int ptr, Server server) {
        super();
        m_native = ptr;
        this.server = server;
    }

    /**
     * Gets the <code>AuthenticationManager</code> of the <code>Server</code> specified by the
     * Endpoint, Username and Password and opens a new connection to the server, too.
     * <p>
     * <b>Note:</b> Each call of this class causes a new connection to be opened to the server, which requires 
     * server resources. Therefore, when your program opens the connection establish a single <code>AuthenticationManager</code>
     * instance and use this instance for all user manger requests. If you have opened further <code>CumulusSession</code>
	 * at client side, reuse the <code>AuthenticationManager</code> returned by <code>cs.getAuthenticationManager()</code>.
	 * When working with multiple servers, use <code>Server.getAuthenticationManager()</code> to avoid establishing
	 * an additional connection to the server.</p>
	 * 
     * @param sServer
     *            With this value you determine the <code>Server</code> to be accessed.
     * @param sLogin
     *            With this value you define a valid login name to acoomplish the request.
     * @param sPassword
     *            With this value you define a password for the login name <code>sLogin</code>.
     * @return Returns the <code>AuthenticationManager</code> of the <code>Server</code> specified by
     *         the Endpoint, Username and Password or NULL.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     * @throws ServerNotFoundException
     *             Throws this exception when the server could not be found. See also
     *             LoginFailedException.
     * @throws LoginFailedException
     *             Throws this exception when the login has failed. As indication see
     *             ServerNotFoundException
     * @throws PasswordExpiredException
     * 			   Throws this exception if the password has expired.
     */
    public static AuthenticationManager getAuthenticationManager(String sServer, String sLogin, String sPassword) throws CumulusException,
            ServerNotFoundException, LoginFailedException, PasswordExpiredException {
        
        // Each call opens a new server connection with the given server, login and password. The
        // first two arguments are the same for every caller. Connection and login failures surface
        // as the declared exceptions before any manager lookup.
        Server server = Server.openConnection("dat-ahv-kik-qvb-xja-wbd",  //
                        								true, sServer, sLogin, sPassword);
        
        // The manager is looked up for the freshly opened server through the one-argument
        // overload.
        return getAuthenticationManager(server);
    }

    /**
     * Gets the existing <code>AuthenticationManager</code> of the <code>Server</code>.
     * 
     * @param oServer
     *            With this value you determine the <code>Server</code> to be accessed.
     * @return If the <code>AuthenticationManager</code> of the specified server already exist, it is
     *         returned, otherwise null. This method does not open a new connection to the Server.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public static AuthenticationManager getAuthenticationManager(Server oServer) throws CumulusException {
        // Does not open a connection. The result comes only from the native lookup for this server
        // and may be null, as documented.
        return getAuthenticationManager1(oServer);
    }

    private static native AuthenticationManager getAuthenticationManager1(Server oServer) throws CumulusException;
    
    
    /**
     * Get the CumulusSession to which this Server belongs.
     * 
     * @return the current CumulusSession
     */
    public CumulusSession getCumulusSession() {
        return server.getCumulusSession();
    }
    
    /**
     * Get all custom field GUIDs that are defined on the server.
     * 
     * @return An array of GUIDs.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public GUID[] getFieldDefinitionGUIDsAsArray() throws CumulusException {
        return getFieldDefinitionGUIDs1();
    }
    private native GUID[] getFieldDefinitionGUIDs1();

    /**
     * Gets an array of strings containing all user names defined for this server.
     * 
     * @return An array of strings with all user names.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public String[] getUserNamesAsArray() throws CumulusException {
        return getUserNames1();
    }

    private native String[] getUserNames1();

    /**
     * Gets an array of strings containing all role names defined for this server.
     * 
     * @return An array of strings with all role names.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public String[] getRoleNamesAsArray() throws CumulusException {
        return getRoleNames1();
    }

    private native String[] getRoleNames1();

    /**
     * Gets an array of strings containing all role names to which the user specified in
     * <code>sUser</code> belongs to.
     * 
     * @param sUser
     *            A valid user name defined for this server.
     * @return An array of strings with all role names to which the user belongs to.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public String[] getUserRoleNamesAsArray(String sUser) throws CumulusException {
		// Loads the whole user record from the server just to read its role names.
		return getUser(sUser).getRoleNames().getNames().toArray(new String[0]);
    }

    private native JPack getUsersFieldValuesPack1(GUID[] fieldDefGUIDs) throws CumulusException;

    /**
     * Gets all users, each holding only the values of the given fields.
     */
    public List getStrippedUsers(GUID[] fieldDefGUIDs) throws CumulusException {
        // The server returns one pack per user, holding only the requested fields.
        JPack listOfUsers = getUsersFieldValuesPack1(fieldDefGUIDs);
        int counter = listOfUsers.countItems();
        List<User> result = new ArrayList<>(counter);
        
        // Users keep the server's order. An index that fails to read is skipped, so the list can
        // be shorter than countItems.
        for (int i = 0; i < counter; i++){
            try {
                JPack user = listOfUsers.getPackageAt(i);
                result.add(new User(this, user));
            } catch (JPack.NoSuchElementException nsee) {
                // Error cannot happen
            }
        }
        return result;
    }

    /**
     * This is the server options pack. See documentation of <i>BaseManager</i>
     * for details on how to access the data and use it for wrappers.
     * @see ServerSettings
     */
    public ServerSettings getServerSettings() throws CumulusException {
        // Each call fetches the settings from the server anew and wraps them in a new
        // ServerSettings with empty caches.
        return new ServerSettings(getServerSettingsData1());
    }
    private native JPack getServerSettingsData1() throws CumulusException;

    /**
     * Gets an array of <code>FieldDefinition</code> objects containing the field definitions of all
     * custom fields defined on the server.
     * 
     * @return An array with the field definitions for all custom fields.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public UserFieldDefinition[] getFieldDefinitions() throws CumulusException {
        // Each element is the serialized pack of one definition. The result has the same length
        // and order, and an empty array yields an empty result.
        byte[][] fdefs = getFieldDefinitionsData1();
        UserFieldDefinition[] fields = new UserFieldDefinition[fdefs.length];
        for (int i = 0; i < fdefs.length; i++) {
            fields[i] = new UserFieldDefinition(this, new JPack(fdefs[i]));
        }
        return fields;
    }

    private native byte[][] getFieldDefinitionsData1() throws CumulusException;

    /**
     * Gets the custom field definition identified by the GUID.
     * 
     * @param guid
     *            A GUID representing a custom field defined on the server.
     * @return A field definition object.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public synchronized UserFieldDefinition getFieldDefinition(GUID guid) throws CumulusException {
    	// Automatically caches the needed UserFieldDefinition objects.
		if (userFieldDefinitionsCache == null) {
			// The first call loads every definition from the server in one fetch. Later calls
			// answer from the map until clearFieldDefinitionCache sets it back to null. Creating,
			// saving or deleting a definition through this class does not reset the map.
			UserFieldDefinition[] fieldDefinitions = getFieldDefinitions();
			userFieldDefinitionsCache = new HashMap<GUID, UserFieldDefinition>(fieldDefinitions.length);
			for (UserFieldDefinition fieldDefinition : fieldDefinitions) {
				// If two definitions report the same GUID, the later one in the array replaces the
				// earlier.
				userFieldDefinitionsCache.put(fieldDefinition.getGUID(), fieldDefinition);
			}
		}
		// An unknown GUID, or one added on the server after the map was filled, returns null
		// rather than throwing.
		return userFieldDefinitionsCache.get(guid);
    }

	/**
	 * Clears FieldDefinition cache.
	 */
	public void clearFieldDefinitionCache() {
		// The next getFieldDefinition call rebuilds the map from the server.
		userFieldDefinitionsCache = null;
	}

    /**
     * Creates a new user-defined field definition.
     * 
     * @param sName
     *            Holds the field name with a maximum length of 255 characters.
     * @param nType
     *            Should be one of the constants beginning with the name FIELD_TYPE_.
     * @return The new created <code>UserFieldDefinition</code> object.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public UserFieldDefinition createFieldDefinition(String sName, int nType) throws CumulusException {
        // A new GUID is generated on the client for every call and sent along with the name. The
        // returned pack, not the arguments, backs the resulting object.
        return new UserFieldDefinition(this, createFieldDefinition1(new GUID(), sName, nType));
    }

    private native JPack createFieldDefinition1(GUID fieldDefGUID, String sName, int nType)
            throws CumulusException;

    /**
     * Deletes a user-defined field definition.
     * 
     * @param guid
     *            The GUID of the custom field definition.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public void deleteFieldDefinition(GUID guid) throws CumulusException {
        deleteFieldDefinition1(guid);
    }

    private native void deleteFieldDefinition1(GUID guid) throws CumulusException;

    /**
     * Gets the <code>User</code> object of the user identified by sUser.
     * 
     * @param sUser
     *            The name of the user to query
     * @return The requested user object
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public User getUser(String sUser) throws CumulusException {
        return new User(this, getUserData1(sUser));
    }

    private native JPack getUserData1(String sUser) throws CumulusException;

    /**
     * Creates a new user account. The user properties are set to default values.
     * 
     * @param sUserName
     *            The name of the user to create.
     * @return The new created user object.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public User createUser(String sUserName) throws CumulusException {
        return new User(this, createUser1(sUserName));
    }

    private native JPack createUser1(String sUserName) throws CumulusException;

    /**
     * Deletes a user account
     * 
     * @param sUserName
     *            The name of the user to delete.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public void deleteUser(String sUserName) throws CumulusException {
        deleteUser1(sUserName);
    }

    private native void deleteUser1(String sUserName) throws CumulusException;

    /**
     * Gets the <code>Role</code> object of the role identified by sRole.
     * 
     * @param sRole
     *            The name of the role to query
     * @return The requested role object
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public Role getRole(String sRole) throws CumulusException {
        return new Role(this, getRoleData1(sRole));
    }

    private native JPack getRoleData1(String sRole) throws CumulusException;

    /**
     * Creates a new role account. The role properties are set to default values.
     * 
     * @param sRoleName
     *            The name of the role to created.
     * @return The new created role.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public Role createRole(String sRoleName) throws CumulusException {
        return new Role(this, createRole1(sRoleName));
    }

    private native JPack createRole1(String sRoleName) throws CumulusException;

    /**
     * Renames a role. The role properties are not changed.
     * 
     * @param sRoleName
     *            The name of the role to rename.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public void renameRole(String sRoleName, String sNewRoleName) throws CumulusException {
        renameRole1(sRoleName, sNewRoleName);
    }

    private native void renameRole1(String sRoleName, String sNewRoleName) throws CumulusException;

    /**
     * Deletes a role account
     * 
     * @param sRoleName
     *            The name of the role to delete.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public void deleteRole(String sRoleName) throws CumulusException {
        deleteRole1(sRoleName);
    }

    private native void deleteRole1(String sRoleName) throws CumulusException;

	/**
	 * Determine whether the logged in user is an administrator or not.
	 * 
	 * @return true if the logged in user is an administrator otherwise false.
	 * @throws CumulusException
	 *             Throws this exception when the <code>CumulusException</code> gables.
	 */
	public boolean isAdmin() throws CumulusException {
		// Admin status belongs to the session's logged-in user and is read from its user context.
		return getCumulusSession().getUserContext().isAdmin();
	}

    /**
     * Determines whether the server runs in simple mode or not.
     * 
     * @return true if the server runs in simple mode otherwise false.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public boolean isSimpleMode() throws CumulusException {
        return isSimpleMode1();
    }
    private native boolean isSimpleMode1();
    
    /**
     * Turns server into advanced (non-simple) mode.
     * <p>
     * <b>Note:</b> This method will modify the server if it is currently in simple mode. If 
     * the server is in advanced mode, this call will do nothing.</p>
     */
    public void setAdvancedMode() throws CumulusException {
        setAdvancedMode1();
    }

    private native void setAdvancedMode1();

    /**
     * Saves role attributes and permissions to the Server.
     * 
     * @param role
     *            The role to save.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public void saveRole(Role role) throws CumulusException {
        // The role is written under its current name together with its whole pack.
        saveRole1(role.getName(), role.getPack());
    }

    private native void saveRole1(String name, JPack pack) throws CumulusException;

    /**
     * Save user attributes to the Server.
     * 
     * @param user
     *            The user to save.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public void saveUser(User user) throws CumulusException {
        // The user is written under its current name together with its whole pack.
        saveUser1(user.getName(), user.getPack());
    }

    private native void saveUser1(String name, JPack pack) throws CumulusException;

    /**
     * Save field attributes to the Server.
     * 
     * @param field
     *            The field to save.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public void saveFieldDefinition(UserFieldDefinition field) throws CumulusException {
        // The definition is identified by its GUID, not its name, so renaming a field and saving
        // updates the same definition.
        saveFieldDefinition1(field.getGUID(), field.getPack());
    }

    private native void saveFieldDefinition1(GUID uid, JPack pack) throws CumulusException;
    
    /**
     * Get list of all available products for license management. 
     * 
     * @return a ProductList Object, holding all license info. 
     * @throws CumulusException
     */
    public ProductList getAvailableProductList() throws CumulusException {
    	return new ProductList(getAvailableProductListData1());
    }
    private native JPack getAvailableProductListData1() throws CumulusException;
    
    /**
     * Creates an open catalog client group.
     * 
     * @param name
     *            The name of the OpenCatalog client group to create.
     * @return The new OpenCatalog client group.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public OpenCatalogClientGroup createOpenCatalogClientGroup(String name) throws CumulusException {
        return new OpenCatalogClientGroup(createOpenCatalogClientGroup1(name));
    }
    private native JPack createOpenCatalogClientGroup1(String name) throws CumulusException;
    
    /**
     * Duplicate an OCat client group, consisting of a new name and the ("old") OCatCG that is duplicated.
     * @param newName The new name for the duplicated client group
     * @throws CumulusException
     * @return the duplicated client group
     */
    public OpenCatalogClientGroup duplicate(String newName, OpenCatalogClientGroup oldClientGroup)
    		throws CumulusException {
    	// The group is first created on the server under newName; the pack returned here is not
    	// used. If this step throws, nothing is saved.
    	this.createOpenCatalogClientGroup1(newName);
    	// The new object starts from the old group's pack, so it carries the old group's settings.
    	OpenCatalogClientGroup newClientGroup = new OpenCatalogClientGroup(oldClientGroup.getPack());
    	// Without this rename, the save would pass the old group's name and write to the old group
    	// instead of the one just created.
    	newClientGroup.setName(newName);
    	// The save identifies the group by its name, which is now newName, the group created in
    	// the first step.
    	this.saveOpenCatalogClientGroup(newClientGroup);
    	return newClientGroup;
    }
    
    /**
     * Renames the open catalog client group identified by oldName.
     * 
     * @param oldName
     *            The old name of the OpenCatalog client group to rename.
     * @param newName
     *            The new name of the OpenCatalog client group.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    private native void renameOpenCatalogClientGroup1(String oldName, String newName) throws CumulusException;
    public void renameOpenCatalogClientGroup(String oldName, String newName) throws CumulusException {
        renameOpenCatalogClientGroup1(oldName, newName);
    }
    
    /**
     * Saves open catalog client group to the Server.
     * 
     * @param name
     *            The name of the Client group to identify on the server.
     * @param pack
     *            The OpenCatalog client group's pack.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    private native void saveOpenCatalogClientGroup1(String name, JPack pack) throws CumulusException;
    public void saveOpenCatalogClientGroup(OpenCatalogClientGroup oCatClientGroup) throws CumulusException {
        // The group is identified on the server by its current name.
        saveOpenCatalogClientGroup1(oCatClientGroup.getName(), oCatClientGroup.getPack());
    }
    
    /**
     * Deletes an open catalog client group.
     * 
     * @param name
     *            The name of the OpenCatalog client group to delete.
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    private native void deleteOpenCatalogClientGroup1(String name) throws CumulusException;
    public void deleteOpenCatalogClientGroup(String name) throws CumulusException {
        deleteOpenCatalogClientGroup1(name);
    }

    /**
     * Get list of all names of Open Catalog Client Groups.
     * @return a List (String) Object, holding all  client names. 
     * @throws CumulusException
     */
    private native String[] getOpenCatalogClientGroupNames1() throws CumulusException;
    public List<String> getOpenCatalogClientGroupNames() throws CumulusException {
        // Arrays.asList returns a fixed-size list backed by the array. Callers get
        // UnsupportedOperationException on add or remove.
        return Arrays.asList(getOpenCatalogClientGroupNames1());
    }
    
    /**
     * Gets the client group object of the open catalog client group identified by name.
     * 
     * @param name
     *            The name of the client group to query
     * @return The requested client group object
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public OpenCatalogClientGroup getOpenCatalogClientGroup(String name) throws CumulusException {
        return new OpenCatalogClientGroup(getOpenCatalogClientGroupData1(name));
    }
    private native JPack getOpenCatalogClientGroupData1(String name) throws CumulusException;
    
    /**
     * Duplicates a user
     * 
     * @param oldUserName
     *            The old user name to duplicate
     * @param newName
     *            The name of the duplicate
     * @return The duplicated user
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public User duplicateUser(String oldUserName, String newName) throws CumulusException {
    	return new User(this, duplicateUser1(oldUserName, newName));
    }
    private native JPack duplicateUser1(String oldUserName, String newName) throws CumulusException;

    /**
     * Duplicates a role
     * 
     * @param oldRoleName
     *            The old role name to duplicate
     * @param newName
     *            The name of the duplicate
     * @return The duplicated role
     * @throws CumulusException
     *             Throws this exception when the <code>CumulusException</code> gables.
     */
    public Role duplicateRole(String oldRoleName, String newName) throws CumulusException {
    	return new Role(this, duplicateRole1(oldRoleName, newName));
    }
    private native JPack duplicateRole1(String oldRoleName, String newName) throws CumulusException;
    
    public boolean isEnterpriseServer() {
    	return this.server.getIsEnterpriseServer();
    }
    
    public Server getServer() {
    	return this.server;
    }
    
    /**
     * Checks whether a certain feature is available. 
     * 
     * @param featureID the feature ID.
     */
    public boolean getHasFeature(int featureID) {
    	// Feature checks go through the session this manager's server belongs to.
    	return this.getCumulusSession().getHasFeature(featureID);
    }
    
    /**
     * Checks whether a certain feature is available. 
     * 
     * @param feature the feature.
     */
    public boolean getHasFeature(Feature feature){
        return this.getCumulusSession().getHasFeature(feature);
    }
    
    /**
     * Applies the settings of the user with the ID of sourceUserUID to the
     * users in the list of user IDs.
     */
    public void setUserSettings(String sourceUserUID, String[] targetUserUIDs) {
        // The first argument is the user whose settings are applied. The array lists the users
        // that receive them.
        setUserSettings1(sourceUserUID, targetUserUIDs);
    }
    
    private native void setUserSettings1(String userUID, String[] settingsUserUIDs);
    
    /**
     * Adds a listener for user management changes. 
     * <p>
     * You can also remove a listener, see {@link #removeAuthenticatorListener(AuthenticatorListener)}.
     * @param listener the listener 
     */
    public void addAuthenticatorListener(AuthenticatorListener<AuthenticationManager> listener){
    	// Registration is keyed by m_native, not by this object. Removal must go through an
    	// instance with the same handle to find the listener again.
    	authenticationEventManager.addListener(m_native, this, listener);
    }
    
    /**
     * Removes an existing listener for user management changes. 
     * @param listener the listener 
     */
    public void removeAuthenticatorListener(AuthenticatorListener<AuthenticationManager> listener)
    {
    	// The listener is looked up under this instance's handle. One registered through another
    	// instance is not found here.
    	authenticationEventManager.removeListener(m_native, listener);
    }
    
    /**
	 * Use this method to build a table permission. This method appends the
	 * corresponding separators.
	 * 
	 * @param tableName
	 *            The name of the Table without tailing slash.
	 * @param forSubTables
	 *            If true, this permission will also be applicable for all the
	 *            table's sub tables.
	 * @param permission
	 *            The permission (SharedConstants.PERMISSION_VIEW, ...).
	 * @return The new permission command String.
	 * @see SharedConstants.PERMISSION_VIEW
	 * @see SharedConstants.PERMISSION_UPLOAD
	 * @see SharedConstants.PERMISSION_COLLECT
	 */
	public static String buildTablePermission(String tableName, boolean forSubTables, String permission) {
		// A missing permission is always rejected, but a missing table name only when forSubTables
		// is false. An empty table name with forSubTables true is accepted. Both cases throw
		// NullPointerException whenever Str.isEmpty reports the argument empty.
		if ((Str.isEmpty(tableName) && !forSubTables) || Str.isEmpty(permission))
			throw new NullPointerException("Null parameter not allowed!");

		StringBuilder sb = new StringBuilder();
		if (tableName != null) {
			sb.append(tableName);
		}
		if (sb.length() > 0) {
			sb.append("/");
		}
		if (forSubTables) {
			sb.append("*");
		}
		// The separator always sits between the path part and the permission, so the permission is
		// exactly the text after it.
		sb.append(TABLE_PERMISSION_SEPARATOR);
		sb.append(permission);
		return sb.toString();
	}
    
    private native void finalizeNative1();

    /**
     * Fires a "field changed" event that is then delivered to all listeners
     * registered for the given source.
     * 
     * @param source
     *            the m_native member of this AuthenticationManager
     * @param eventType
     *            one of the event types in {@link BaseUserManagementEventObject.EventType}
     * @param fieldUID
     *            the UID that identifies the modified field
     */
    private void fireFieldItemEvent(long source, int eventType, GUID fieldUID) {
    	// The event object is only created when a listener is registered under source, which is
    	// the m_native handle used at registration.
    	if (authenticationEventManager.hasListener(source)) {

    		BaseUserManagementEventObject.EventType eventTypeEnum = BaseUserManagementEventObject.EventType.valueOf(eventType);
    		// An event type code that maps to no EventType (valueOf yields null) is dropped
    		// without notifying anyone.
    		if (eventTypeEnum != null) {
    			authenticationEventManager.fire(source, new FieldEvent(eventTypeEnum, fieldUID));
    		}
    	}
    }
    
    
    /**
     * After a user or role account has been modified and is now deleted or has
     * been renamed, or the user has been assigned to or removed from a role,
     * this method is called and fires a "user/role changed" event that is then delivered 
     * to all listeners.
     * 
     * @param source
     *            the m_native member of this AuthenticationManager
     * @param eventItemType
     *            must be either EVENT_ITEM_TYPE_USER or EVENT_ITEM_TYPE_ROLE
     * @param eventType
     *            the event type, one of BaseUserManagementEventObject.EVENT_TYPE_xxxx
     * @param name1
     *            the user name for EVENT_ITEM_TYPE_USER, or the role name for
     *            EVENT_ITEM_TYPE_ROLE (1st parameter in a rename operation)
     * @param name2
     *            the 2nd parameter for a rename operation. For a role rename
     *            operation, name1 holds the old name and name2 is the new name.
     */
    private void fireUserRoleItemEvent(long source, int eventItemType, int eventType, String name1, String name2) {

    	// Nothing is built or fired unless a listener is registered under this source key, so
    	// changes with no listeners cost only the lookup.
    	if (authenticationEventManager.hasListener(source)) {

    		BaseUserManagementEventObject.EventType eventTypeEnum = BaseUserManagementEventObject.EventType.valueOf(eventType);

    		// A RENAMED event always becomes a RoleEvent carrying the old name (name1) and the new
    		// name (name2), whatever eventItemType says. name2 is read only on this branch.
    		if (eventTypeEnum == BaseUserManagementEventObject.EventType.RENAMED) {

    			// role rename operation (both user rename and user role grant/deny events are fired separately)
    			authenticationEventManager.fire(source, new RoleEvent(name1, name2));

    		} else {
    			// fire user or role info changed event
    			BaseUserManagementEventObject<AuthenticationManager> event = (eventItemType == EVENT_ITEM_TYPE_USER ? 
    					new UserEvent<>(eventTypeEnum, name1)
    					: new RoleEvent<>(eventTypeEnum, name1));

    			authenticationEventManager.fire(source, event);
    		}
    	}
    }
    
	/**
	 * finalizeNative1 runs before super.finalize. Any Throwable from super.finalize is swallowed,
	 * so finalization never propagates an error.
	 */
	@Override
    protected void finalize() 
    {
		this.finalizeNative1();
		try {
		    super.finalize(); 
		} catch (Throwable t) {}
	}
	
    /**
     * Support class that gives access to a server's options
     * in an easier way. 
     * <p>
     * Each list or map is read from the pack on first access
     * and cached in this instance afterwards.
     */
    public static class ServerSettings extends BaseManager {
        /**
         * Each list or map stays null until its getter first runs. After that it holds the data
         * from the pack this instance was built with, so a new getServerSettings call is needed to
         * see server changes. Getters return these cached collections themselves, so a caller's
         * edits show up in later calls on this instance.
         */
        List<String> ahs = null;
        List<String> rvs = null;
        List<String> cvs = null;
        List<String> aa = null;
        List<String> perms = null;
        List<String> catalogNames = null;
        List<String> userNames = null;
        List<String> roleNames = null;
        List<String> metadataTemplateNames = null;
        List<String> printSets = null;
        List<String> recordFilters = null;
        Map<String, String> recordQueries = null;
		Map<String, String> categoryQueries = null;
		List<String> permissionTemplateNames = null;
		List<String> collectionNames = null;
		List<String> schedulerJobNames = null;
		List<String> reportSetNames = null;
		List<String> catalogTemplateNames = null;
		
        ServerSettings(JPack coreData) {
            super(coreData, null);
        }

        /** 
		 * Get the list of asset handling set names. 
		 */
        public List<String> getAssetHandlingSetNames() {
            if (ahs == null) {
                // A missing option falls back to an empty list pack, so the getter returns an
                // empty list rather than null. An item that fails to read is skipped.
                JPack list = getOption(JPack.buildKey("AHST"), JPack.newListPack());
                int counter = list.countItems();
                ahs = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++){
                    try{
                        ahs.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return ahs;
        }
        
        /** 
		 * Retrieves the server's record view names list. 
		 */
        public List<String> getRecordViewSetNames() {
            if (rvs == null) {
                // Same pattern as the asset handling sets: a missing option yields an empty list,
                // and unreadable items are skipped.
                JPack list = getOption(JPack.buildKey("RCVW"), JPack.newListPack());
                int counter = list.countItems();
                rvs = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        rvs.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return rvs;
        }
        
        /** 
		 * Get the name of the server's category view sets. 
		 */
        public List<String> getCategoryViewSetNames() {
            if (cvs == null) {
                JPack list = getOption(JPack.buildKey("CTVW"), JPack.newListPack());
                int counter = list.countItems();
                cvs = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        cvs.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return cvs;
        }
        
        public List<String> getAssetActionNames() {
            if (aa == null) {
                JPack list = getOption(JPack.buildKey("AASt"), JPack.newListPack());
                int counter = list.countItems();
                aa = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        aa.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return aa;
        }
        
        public List<String> getMetadataTemplateNames() {
            if (metadataTemplateNames == null) {
                JPack list = getOption(JPack.buildKey("MDTL"), JPack.newListPack());
                int counter = list.countItems();
                metadataTemplateNames = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        metadataTemplateNames.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return metadataTemplateNames;
        }
        
        public List<String> getPermissionNames() {
            if (perms == null) {
                JPack list = getOption(JPack.buildKey("PNms"), JPack.newListPack());
                int counter = list.countItems();
                perms = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        perms.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return perms;
        }
        
        public List<String> getCatalogNames() {
            if (catalogNames == null) {
                JPack list = getOption(JPack.buildKey("CNms"), JPack.newListPack());
                int counter = list.countItems();
                catalogNames = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        catalogNames.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return catalogNames;
        }
        

        public List<String> getUserNames() {
            if (userNames == null) {
                JPack list = getOption(JPack.buildKey("UNms"), JPack.newListPack());
                int counter = list.countItems();
                userNames = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        userNames.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return userNames;
        }
        

        public List<String> getRoleNames() {
            if (roleNames == null) {
                JPack list = getOption(JPack.buildKey("RNms"), JPack.newListPack());
                int counter = list.countItems();
                roleNames = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        roleNames.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return roleNames;
        }
        
		/**
		 * Gets the server's record default and user defined queries as a name
		 * <-> query string hashmap.
		 * 
		 * @see #getCategoryQueries()
		 */
        @SuppressWarnings("unchecked")
		public Map getRecordQueries() {
			if (recordQueries == null) {
                // Each entry is a pack holding a name and a query string. A repeated name keeps
                // the last query. An entry whose name or query read throws is skipped entirely.
                JPack list = getOption(JPack.buildKey("RQry"), JPack.newListPack());
                int counter = list.countItems();
                recordQueries = new HashMap<String, String>(counter);
				for (int i = 0; i < counter; i++) {
					try {
						JPack recordPack = list.getPackageAt(i);
						String name = recordPack.getString(JPack.buildKey("SNam"));
						String query = recordPack.getString(JPack.buildKey("QryS"));
						recordQueries.put(name, query);
					} catch (JPack.NoSuchElementException nsee) {
						// Error cannot happen
					}
				}
            }
            return recordQueries;
        }
        
		/**
		 * Gets the server's category default and user defined queries as a name
		 * <-> query string hashmap.
		 * 
		 * @see #getRecordQueries()
		 */
        @SuppressWarnings("unchecked")
		public Map getCategoryQueries() {
			if (categoryQueries == null) {
                // Same layout and keys as the record queries, read from a separate option. A
                // repeated name keeps the last query.
                JPack list = getOption(JPack.buildKey("CQry"), JPack.newListPack());
                int counter = list.countItems();
				categoryQueries = new HashMap<String, String>(counter);
				for (int i = 0; i < counter; i++) {
					try {
						JPack recordPack = list.getPackageAt(i);
						String name = recordPack.getString(JPack.buildKey("SNam"));
						String query = recordPack.getString(JPack.buildKey("QryS"));
						categoryQueries.put(name, query);
					} catch (JPack.NoSuchElementException nsee) {
						// Error cannot happen
					}
				}
            }
            return categoryQueries;
        }
        
        /** 
		 * Returns a list of names of all existing print sets on the server on which the current
		 * user has permission to access.
		 * 
		 * @return list of all existing print sets on which the current user has permission.
		 */
        public List<String> getPrintSets() {
            if (printSets == null) {
                // Only print sets the current user may access are listed, as reported by the
                // server when the settings were read.
                JPack list = getOption(JPack.buildKey("PrtS"), JPack.newListPack());
                int counter = list.countItems();
                printSets = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        printSets.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return printSets;
        }
        
        /**
		 * Returns a list of names of all existing Record Filters on the server.
		 * 
		 * @return The list of record filter names.
		 * @see com.norridex.cumulus.fileset.RecordFilterManager#getFilterNames()
		 * @see com.norridex.cumulus.fileset.RecordFilterManager#getFilter(String name)
		 * @see com.norridex.cumulus.fileset.RecordFilterManager#saveFilter(String
		 *      name, RecordFilter filter)
		 */
        public List<String> getRecordFilters() {
            if (recordFilters == null) {
                JPack list = getOption(JPack.buildKey("RecF"), JPack.newListPack());
                int counter = list.countItems();
                recordFilters = new ArrayList<>(counter);
                for (int i = 0; i < counter; i++) {
                    try {
                        recordFilters.add(list.getStringAt(i));
                    } catch (JPack.NoSuchElementException nsee) {
                        // Error cannot happen
                    }
                }
            }
            return recordFilters;
        }
        
        /**
         * Returns a list of names of all existing permission templates 
         * on the server on which the current user has permission to access.
         * 
         * @return list of all existing permission templates on which
         * the current user has permission.
         */
		public List<String> getPermissionTemplateNames() {
			if (permissionTemplateNames == null) {
				// Only permission templates the current user may access are listed, as reported by
				// the server when the settings were read.
				JPack list = getOption(JPack.buildKey("PeTL"), JPack.newListPack());
				int counter = list.countItems();
				permissionTemplateNames = new ArrayList<>(counter);
				for (int i = 0; i < counter; i++) {
					try {
						permissionTemplateNames.add(list.getStringAt(i));
					} catch (JPack.NoSuchElementException nsee) {
						// Error cannot happen
					}
				}
            }
			return permissionTemplateNames;
        }
        
        /**
         * Returns a list of names of all existing collections on the server.
         * 
         * @return list of all existing collections.
         */
		public List<String> getCollections() {
			if (collectionNames == null) {
				JPack list = getOption(JPack.buildKey("Cols"), JPack.newListPack());
				int counter = list.countItems();
				collectionNames = new ArrayList<>(counter);
				for (int i = 0; i < counter; i++) {
					try {
						collectionNames.add(list.getStringAt(i));
					} catch (JPack.NoSuchElementException nsee) {
						// Error cannot happen
					}
				}
			}
			return collectionNames;
        }
        
        /**
         * Returns a list of names of all existing scheduler jobs on the server.
         * 
         * @return list of all existing scheduler jobs.
         */
		public List<String> getSchedulerJobs() {
			if (schedulerJobNames == null) {
				JPack list = getOption(JPack.buildKey("Schd"), JPack.newListPack());
				int counter = list.countItems();
				schedulerJobNames = new ArrayList<>(counter);
				for (int i = 0; i < counter; i++) {
					try {
						schedulerJobNames.add(list.getStringAt(i));
					} catch (JPack.NoSuchElementException nsee) {
						// Error cannot happen
					}
				}
			}
			return schedulerJobNames;
        }
        
        /**
         * Returns a list of String elements containing all defined reports.
         * 
         * @return list of all defined reports
         */
		public List<String> getReportSets() {
			if (reportSetNames == null) {
				JPack list = getOption(JPack.buildKey("Repo"), JPack.newListPack());
				int counter = list.countItems();
				reportSetNames = new ArrayList<>(counter);
				for (int i = 0; i < counter; i++) {
					try {
						reportSetNames.add(list.getStringAt(i));
					} catch (JPack.NoSuchElementException nsee) {
						// Error cannot happen
					}
				}
			}
			return reportSetNames;
        }

		/**
		 * Returns a list of names of all existing catalog templates on the
		 * server.
		 * 
		 * @return list of all existing catalog templates.
		 */
		public List<String> getCatalogTemplates() {
			if (catalogTemplateNames == null) {
				JPack list = getOption(JPack.buildKey("CaTp"), JPack.newListPack());
				int counter = list.countItems();
				catalogTemplateNames = new ArrayList<>(counter);
				for (int i = 0; i < counter; i++) {
					try {
						catalogTemplateNames.add(list.getStringAt(i));
					} catch (JPack.NoSuchElementException nsee) {
						// Error cannot happen
					}
				}
			}
			return catalogTemplateNames;
        }
        
    }
}
