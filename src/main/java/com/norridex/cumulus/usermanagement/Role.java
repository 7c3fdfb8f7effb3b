package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * A role account of the server as the {@link AuthenticationManager} reads and saves it.
 */
public class Role extends BaseManager
{
	private AuthenticationManager authenticationManager;

	Role(AuthenticationManager authenticationManager, JPack coreData)
	{
		super(coreData, null);
		this.authenticationManager = authenticationManager;
	}

	public String getName()
	{
		return getOption(AuthenticationManager.KEY_NAME, (String) null);
	}
}
