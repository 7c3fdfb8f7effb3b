package com.norridex.cumulus.usermanagement.event;

/**
 * This is a convenience class. It implements the {@link AuthenticatorListener} interface by
 * providing a noop implementation for all methods. You can derive from this class and override
 * whatever methods you need.<P>
 * 
 * @param    <_Source>    The generic Type parameter - 
 *                        see {@link AuthenticatorListener}<P>
 * @see      AuthenticatorListener 
 */
public class AuthenticatorAdapter<_Source> implements AuthenticatorListener<_Source>
{
	/**
	 * Does nothing <P>
	 */
	public void fieldAdded( FieldEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void fieldDeleted( FieldEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void fieldUpdated( FieldEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void roleAdded( RoleEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void roleDeleted( RoleEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void roleUpdated( RoleEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void roleRenamed( RoleEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void userAdded( UserEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void userDeleted( UserEvent event )   {  }
	
	
	/**
	 * Does nothing <P>
	 */
	public void userUpdated( UserEvent event )   {  }
}
