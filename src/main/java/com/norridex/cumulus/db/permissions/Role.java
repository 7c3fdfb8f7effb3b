package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.utils.JPack;

/**
 * A role as the permission module knows it: unique ID and display name.
 */
public class Role extends UserRoleBase
{
	Role(JPack coreData)
	{
		super(coreData);
	}
}
