/*
 * Keeps one manager per server and turns each request into a record pack that carries a message
 * code under KEY_MESSAGE and optional parameters under KEY_DATA, sent through sendMessage to one
 * fixed server module. Replies are wrapped into Roles, Users, User or PermissionsList objects.
 * Permission reads name their target by a source type plus a flat array of (catalog ID, item ID)
 * pairs. Writes go back through setPermissions, which sends only Permissions that report changes.
 * applyPermissionTemplate ties these together: it reads one item's permissions, edits them per
 * user or role, and saves once at the end.
 */
package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.Category;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.prefs.PermissionTemplate;
import com.norridex.cumulus.ui.CategoryCollection;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The <code>PermissionManager</code> manages everything related to permissions:
 * roles, permissions, and the relationship between the roles and users and the
 * permissions they have for catalog items.
 * 
 */
public class PermissionManager
{
	/**
	 * Sent as KEY_SOURCE_TYPE to tell the server what the ID pairs refer to; the catalog type is
	 * chosen when a category has type -1.
	 */
	public static final int SOURCE_TYPE_RECORD   = 1;
	public static final int SOURCE_TYPE_CATEGORY = 2;
	public static final int SOURCE_TYPE_CATALOG  = 3;
	
	/**
	 * Placeholder ID for whoever is logged in. Template names equal to it are replaced by the
	 * session's unique user ID, and getCurrentUserTemplate builds its User from it.
	 */
	public static final String UUID_CURRENT_USER = "U:{a6d9de9d-afbb-4790-bce6-fb31517dff94}:{e0e895ce-bde7-4ce2-9fd3-1ad349358623}";
	
	/**
	 * Fixed item ID sent as the second half of the pair when catalog-level permissions are
	 * requested, since a catalog root has no category ID of its own to use.
	 */
	private static final int CATALOG_PERMISSIONS_CATEGORY = 1;
	
	private static final String SERVER_MODULE = "{EFA034AE-126F-401F-A007-6D8D110DFC55}";
	
	/**
	 * Message codes are stored under KEY_MESSAGE; the other keys label fields inside the parameter
	 * pack or inside the reply.
	 */
	private static final int 
	KEY_MESSAGE         = JPack.buildKey("Mess"),
	MSG_GET_PERMISSIONS = JPack.buildKey("GetP"),
	MSG_SET_PERMISSIONS = JPack.buildKey("SetP"),
	MSG_GET_ROLES       = JPack.buildKey("GetR"),
	MSG_GET_USERS       = JPack.buildKey("GetU"),
	MSG_GET_NAME        = JPack.buildKey("GetN"),
	MSG_IS_ADVANCED_MODE= JPack.buildKey("IsAM"),
	MSG_GET_USER_BY_LOGIN_NAME = JPack.buildKey("UsLN"),

	KEY_USER_NAME_MATCH = JPack.buildKey("Mtch"),
	KEY_USER            = JPack.buildKey("User"),
	KEY_SOURCE_TYPE     = JPack.buildKey("Srce"),
	KEY_SOURCE_ID       = JPack.buildKey("ID  "),
	KEY_DATA            = JPack.buildKey("Data")
	;
	
	/**
	 * Keyed by server, with each value held through a WeakReference so an unused manager can be
	 * collected; getInstance then builds a fresh one.
	 */
	private static Map instances = new WeakHashMap();
	
	private Server server;
	/**
	 * Filled on the first getCurrentUserTemplate call and reused afterwards, so a later name
	 * change on the server is not picked up.
	 */
	private User currentUserTemplate = null;

	private PermissionManager(Server server)
	{
		this.server = server;
	}

	public static PermissionManager getInstance(Server server)
	{
		PermissionManager result = null;
		
		WeakReference ref = (WeakReference) instances.get(server);
		// A reference whose manager was already collected yields null, which falls through to
		// creating and registering a new instance.
		if(ref != null)
			result = (PermissionManager) ref.get();
		if(result == null) {
			result = new PermissionManager(server);
			instances.put(server, new WeakReference(result));
		}
		
		return result;
	}
	
	public Server getServer()
	{
		return server;
	}

	public User getCurrentUserTemplate()
	{
		if(currentUserTemplate == null)
		{
			// If the lookup throws, the placeholder ID itself becomes the display name; if the
			// server simply has no name, the name stays null.
			String name;
			try {
				name = getName(UUID_CURRENT_USER);
			} catch (CumulusException e) {
				name = UUID_CURRENT_USER;
			}
			currentUserTemplate = new User(UUID_CURRENT_USER, name);
		}
		return currentUserTemplate;
	}
	
	public Roles getRoles()
	throws CumulusException
	{
		// A null parameter pack means the message carries only its code; the reply may be null if
		// the server returned no bytes.
		return new Roles(sendMessage(MSG_GET_ROLES, null));
	}
	
	public Users getUsers(String match)
	throws CumulusException
	{
		JPack param = JPack.newRecordPack();
		// The match string goes under KEY_USER_NAME_MATCH and the server decides how it is
		// matched.
		param.putString(KEY_USER_NAME_MATCH, match);
		return new Users(sendMessage(MSG_GET_USERS, param));
	}
	
	public User getUserByLoginName(String loginName)
	throws CumulusException
	{
		JPack param = JPack.newRecordPack();
		// The login name travels under the same key that getUsers uses for its match string; only
		// the message code differs.
		param.putString(KEY_USER_NAME_MATCH, loginName);
		JPack coreData = sendMessage(MSG_GET_USER_BY_LOGIN_NAME, param);
		// Returns null when the server sent nothing or the reply has no User entry, so callers
		// must handle a missing user.
		if (coreData == null || !coreData.hasItem(KEY_USER)) return null;
		try {
			return new User(coreData.getPackage(KEY_USER));
		}
		catch (JPack.NoSuchElementException e) {
			return null;
		}
	}
	
	public String getName(String uniqueID)
	throws CumulusException
	{
		JPack param = JPack.newRecordPack();
		param.putString(KEY_DATA, uniqueID);
		JPack result = sendMessage(MSG_GET_NAME, param);
		// Null is returned in three cases: no reply, no KEY_DATA in the reply, or a KEY_DATA value
		// that cannot be read as a string.
		if(result != null && result.hasItem(KEY_DATA)) {
			try {
				return result.getString(KEY_DATA);
			} catch (JPack.NoSuchElementException e) {
				return null;
			}
		}
		return null;
	}
	
	public boolean isAdvancedMode()
	{
		// Every failure counts as "not advanced": a missing reply or key, a non-boolean value, or
		// a server error, which is printed and then swallowed.
		try {
			JPack result = sendMessage(MSG_IS_ADVANCED_MODE, null);
			if(result == null || !result.hasItem(KEY_DATA))
				return false;
			return result.getBoolean(KEY_DATA);
		} catch (JPack.NoSuchElementException e) {
			return false;
		} catch (CumulusException e) {
			e.printStackTrace();
			return false;
		}
	}
	
    public Permissions getPermissions(Record record)
    throws InvalidStateException, CumulusException
    {
        // One pair {catalogID, recordID} is sent, and the same pair then selects this record's
        // entry from the returned list.
        int catalogID = record.getCatalogCollection().getCatalog().getID();
        int recordID = record.getID();
        return getPermissions(SOURCE_TYPE_RECORD, new int[] { catalogID, recordID }).getPermissions(catalogID, recordID);
    }
	
    public PermissionsList getPermissionsList(Record record)
    throws InvalidStateException, CumulusException
    {
        int catalogID = record.getCatalogCollection().getCatalog().getID();
        int recordID = record.getID();
        return getPermissions(SOURCE_TYPE_RECORD, new int[] { catalogID, recordID });
    }
    
    public Permissions getPermissions(Category category)
    throws InvalidStateException, CumulusException
    {
    	// Type -1 marks the catalog root. For catalog 7 the request is SOURCE_TYPE_CATALOG with
    	// {7, 1}, and entry (7, 1) is picked from the reply.
    	if(category.getType() == -1) {
            int catalogID = category.getCatalogCollection().getCatalog().getID();
    		int categoryID = CATALOG_PERMISSIONS_CATEGORY;
    		return getPermissions(
    			SOURCE_TYPE_CATALOG,
    			new int [] {catalogID, categoryID})
    			.getPermissions(catalogID, categoryID);
    	} else {
        int catalogID = category.getCatalogCollection().getCatalog().getID();
        int categoryID = category.getID();
        return getPermissions(SOURCE_TYPE_CATEGORY, new int[] { catalogID, categoryID }).getPermissions(catalogID, categoryID);
        }
    }
    
    public PermissionsList getPermissionsList(Category category)
    throws InvalidStateException, CumulusException
    {
    	if(category.getType() == -1) {
            int catalogID = category.getCatalogCollection().getCatalog().getID();
    		int categoryID = CATALOG_PERMISSIONS_CATEGORY;
    		return getPermissions(
    			SOURCE_TYPE_CATALOG,
    			new int [] {catalogID, categoryID});
    	} else {
        int catalogID = category.getCatalogCollection().getCatalog().getID();
        int categoryID = category.getID();
        return getPermissions(SOURCE_TYPE_CATEGORY, new int[] { catalogID, categoryID });
        }
    }
    
    public PermissionsList getPermissionsList(MultiCatalogCollection collection)
    throws InvalidStateException, CumulusException
    {
        // Record i fills slots 2i and 2i+1. For example, two records give {cat0, rec0, cat1,
        // rec1}, and an empty collection sends an empty array.
        int count = collection.countRecords();
        int [] sourceIDs = new int[count * 2];
        for (int i = 0; i < count; i++) {
            sourceIDs[i * 2] = collection.getRecordCatalogID(i);
            sourceIDs[i * 2 + 1] = collection.getRecordID(i);
        }
        return getPermissions(SOURCE_TYPE_RECORD, sourceIDs);
    }
    
    private PermissionsList getPermissions(int sourceType, int[] sourceID)
	throws CumulusException, InvalidStateException
	{
	    JPack parameterPack = JPack.newRecordPack();
	    parameterPack.putInt(KEY_SOURCE_TYPE, sourceType);
	    parameterPack.putIntArray(KEY_SOURCE_ID, sourceID);
	    JPack result = sendMessage(MSG_GET_PERMISSIONS, parameterPack);
	    // A missing reply becomes an InvalidStateException, so callers never receive a null list.
	    if (result == null) 
			throw new InvalidStateException("Server returned no result");
	    // The list is given the source type and this manager; setPermissions here accepts such a
	    // list later.
	    return new PermissionsList(result, sourceType, this);
	}
	
	void setPermissions(PermissionsList permissionsList)
	throws CumulusException, InvalidStateException
	{
		// Each Permissions entry is sent as its own message, so a list of n entries can cause up
		// to n round trips.
		int count = permissionsList.countPermissions();
		for(int i=0;  i<count; i++)
			setPermissions(permissionsList.getPermissions(i));
	}
	
    void setPermissions(Permissions permissions)
    throws CumulusException, InvalidStateException
    {
        // Unchanged entries return before any pack is built, so they never reach the server.
        if (!permissions.hasChanged()) return;  // no changes here
        JPack parameterPack = JPack.newRecordPack();
        parameterPack.putInt(KEY_SOURCE_TYPE, permissions.getSourceType());
        // The single Permissions pack is wrapped in a one-element list pack placed under KEY_DATA.
        JPack listOfRecords = JPack.newListPack();
        listOfRecords.putPackageAt(permissions.getJPack());
        parameterPack.putPackage(KEY_DATA, listOfRecords);
        // The server's reply is discarded; only a thrown CumulusException signals failure.
        sendMessage(MSG_SET_PERMISSIONS, parameterPack);
    }
    
    private JPack sendMessage(int message, JPack parameterPack)
    throws CumulusException
    {
    	JPack result = null;
    	// The envelope carries the message code, plus the parameter pack under KEY_DATA when one
    	// is given.
    	JPack msg = JPack.newRecordPack();
    	msg.putInt(KEY_MESSAGE, message);
    	if (parameterPack != null) msg.putPackage(KEY_DATA, parameterPack);
		byte[] bytes = server.sendMessage(SERVER_MODULE, msg.getData());
		// Null bytes from the server give a null result, which every caller checks on its own.
		if (bytes != null) result = new JPack(bytes);
		return result;
	}

    public PermissionsList getPermissionsList(CategoryCollection categories)
    throws InvalidStateException, CumulusException
    {
        int count = categories.countSelectedCategories();
        int [] ids = new int [count * 2];
        // Selected category i fills slots 2i and 2i+1 with its catalog ID and category ID. Every
        // pair is sent as SOURCE_TYPE_CATEGORY, without the type -1 branch used for a single
        // category.
        for (int i = 0; i < count; i++)
        {
            Category selectedCategory = categories.getSelectedCategory(i);
            
            int catalogID = selectedCategory.getCatalogCollection().getCatalog().getID();
            int recordID = selectedCategory.getID();
            
            ids[i * 2]     = catalogID;
            ids[i * 2 + 1] = recordID;
        }
        return getPermissions(SOURCE_TYPE_CATEGORY, ids);
    }
    
    /**
     * Applies the given permission template to the given item.
     * 
     * @param record   the record to apply the permission template to.
     * @param permissionTemplate the permission template to apply on that record.
     * @throws InvalidStateException if something is wrong.
     * @throws CumulusException if something is really wrong.
     */
    public void applyPermissionTemplate(Record record, PermissionTemplate permissionTemplate)
    throws InvalidStateException, CumulusException
    {
        // first get all permissions that apply on that record
        Permissions permissions = this.getPermissions(record);
        
        // then go thru all specified user/roles and apply permissions as necessary
        String uniqueUserID = server.getCumulusSession().getUserContext().getUniqueUserID();
        // The template maps each user or role name to a collection of permissions to remove and a
        // collection to add.
        Collection userAndRoleNames = permissionTemplate.getUserAndRoleNames();
        Iterator iterator = userAndRoleNames.iterator();
        while (iterator.hasNext()) {
            
            String userOrRoleNameOriginal = (String) iterator.next();
            String userOrRoleNameToWrite = userOrRoleNameOriginal;
            // Only the written name is swapped; template lookups below still use the original
            // name, because the template is keyed by the placeholder.
            if (UUID_CURRENT_USER.equals(userOrRoleNameOriginal)) {
                // if we have to changed the current user, make sure to use the current user
                userOrRoleNameToWrite = uniqueUserID;
            }
            
            // remove the necessary permissions
            Collection permRemovalsForUserOrRole = permissionTemplate.getPermissionRemovals(userOrRoleNameOriginal);
            // For each name, removals run before additions, so the additions are the last change
            // made to that user or role.
            Iterator removalIterator = permRemovalsForUserOrRole.iterator();
            while (removalIterator.hasNext()) {

                String permissionToRemove = (String) removalIterator.next();
                permissions.removePermission(userOrRoleNameToWrite, permissionToRemove);
            }
            
            // add the necessary permissions
            Collection permsForUserOrRole = permissionTemplate.getPermissions(userOrRoleNameOriginal);
            Iterator permissionIterator = permsForUserOrRole.iterator();
            while (permissionIterator.hasNext()) {

                String permissionToAdd = (String) permissionIterator.next();
                permissions.addPermission(userOrRoleNameToWrite, permissionToAdd);
            }
        }
        
        // finally, apply/save the permissions
        permissions.save();
    }

    /**
     * Applies the given permission template to the given item.
     * 
     * @param category   the category to apply the permission template to.
     * @param permissionTemplate the permission template to apply on that category.
     * @throws InvalidStateException if something is wrong.
     * @throws CumulusException if something is really wrong.
     */
    public void applyPermissionTemplate(Category category, PermissionTemplate permissionTemplate)
    throws InvalidStateException, CumulusException
    {
        // first get all permissions that apply on that category
        Permissions permissions = this.getPermissions(category);
        
        // then go thru all specified user/roles and apply permissions as necessary
        String uniqueUserID = server.getCumulusSession().getUserContext().getUniqueUserID();
        // getPermissions(category) sends a catalog root (type -1) to the catalog-level
        // permissions, so the template is applied there instead of to a category.
        Collection userAndRoleNames = permissionTemplate.getUserAndRoleNames();
        Iterator iterator = userAndRoleNames.iterator();
        while (iterator.hasNext()) {
            
            String userOrRoleNameOriginal = (String) iterator.next();
            String userOrRoleNameToWrite = userOrRoleNameOriginal;
            // The placeholder is written as the session user's unique ID, while the template is
            // still read with the original name.
            if (UUID_CURRENT_USER.equals(userOrRoleNameOriginal)) {
                // if we have to changed the current user, make sure to use the current user
                userOrRoleNameToWrite = uniqueUserID;
            }
            
            // remove the necessary permissions
            Collection permRemovalsForUserOrRole = permissionTemplate.getPermissionRemovals(userOrRoleNameOriginal);
            // As in the record version, removals come first and additions follow, and all edits
            // reach the server together at save.
            Iterator removalIterator = permRemovalsForUserOrRole.iterator();
            while (removalIterator.hasNext()) {

                String permissionToRemove = (String) removalIterator.next();
                permissions.removePermission(userOrRoleNameToWrite, permissionToRemove);
            }
            
            // add the necessary permissions
            Collection permsForUserOrRole = permissionTemplate.getPermissions(userOrRoleNameOriginal);
            Iterator permissionIterator = permsForUserOrRole.iterator();
            while (permissionIterator.hasNext()) {

                String permissionToAdd = (String) permissionIterator.next();
                permissions.addPermission(userOrRoleNameToWrite, permissionToAdd);
            }
        }
        
        // finally, apply/save the permissions
        permissions.save();
    }

}
