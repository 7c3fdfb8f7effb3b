package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

/**
 * The names of the roles a {@link User} belongs to, kept as name IDs like the entities of an
 * {@link EntityRestrictor}.
 */
public class RoleNames extends GenericObjects
{
	public RoleNames(AuthenticationManager authenticationManager, JPack data)
	{
		super(authenticationManager, data);
	}

	@SuppressWarnings("unchecked")
	public List<String> getNames()
	{
		return getObjectNames(getIDsForObject(null));
	}
}
