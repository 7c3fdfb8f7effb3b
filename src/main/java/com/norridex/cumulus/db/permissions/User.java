package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;

/**
 * A user as the permission module knows it: unique ID and display name.
 */
public class User extends UserRoleBase
{
	User(JPack coreData)
	{
		super(coreData);
	}

	User(String uniqueID, String displayName)
	{
		super(JPack.newRecordPack());
		setOption(KEY_UNIQUE_ID, uniqueID);
		setOption(KEY_DISPLAY_NAME, displayName);
	}
}
