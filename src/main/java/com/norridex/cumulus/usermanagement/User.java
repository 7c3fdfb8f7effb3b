package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * A user account of the server as the {@link AuthenticationManager} reads and saves it: the login
 * name and the names of the roles the user belongs to.
 */
public class User extends BaseManager
{
	protected static final int KEY_ROLES = JPack.buildKey("Role");

	private AuthenticationManager authenticationManager;

	User(AuthenticationManager authenticationManager, JPack coreData)
	{
		super(coreData, null);
		this.authenticationManager = authenticationManager;
	}

	public String getName()
	{
		return getOption(AuthenticationManager.KEY_NAME, (String) null);
	}

	/**
	 * The roles of this user. Changes are written to the user's pack when it is saved.
	 */
	public RoleNames getRoleNames()
	{
		RoleNames roleNames = (RoleNames) getBaseManager(KEY_ROLES);
		if (roleNames == null)
		{
			JPack values;
			try
			{
				values = coreData.getPackage(KEY_ROLES);
			}
			catch (JPack.NoSuchElementException e)
			{
				values = JPack.newRecordPack();
			}
			roleNames = new RoleNames(authenticationManager, values);
			register(KEY_ROLES, roleNames);
		}
		return roleNames;
	}
}
