package com.norridex.cumulus.usermanagement.event;

import java.util.List;

/**
 * The event object that gets sent when a role is changed.
 * 
 * 
 * @param    <_Source>    The actual Type of the source.<P>
 */
public class RoleEvent<_Source> extends BaseUserManagementEventObject<_Source>
{
	private EventType eventType;
	private String    roleName;
	private String    newRoleName;
	
	
	/**
	 * Constructs a role event.<P>
	 *
	 * @param eventType    The type of the event. 
	 * 					   (A role has been added, deleted or updated)
	 * @param sRoleName     The role name.
	 */
	public RoleEvent( EventType eventType, String sRoleName )
	{
		this.eventType  = eventType;
		roleName        = sRoleName;
	}
	
	
	/**
	 * Constructs a role renamed event.<P>
	 *
	 * @param sOldRoleName    The original role name.
	 * @param sNewRoleName    The new role name.
	 */
	public RoleEvent( String sOldRoleName, String sNewRoleName )
	{
		// This is the only constructor that sets newRoleName; events built with the other
		// constructor return null from getNewName.
		eventType   = EventType.RENAMED;
		roleName    = sOldRoleName;
		newRoleName = sNewRoleName;
	}
	
	
	/**
	 * Return the name of the role concerned.<P>
	 *
	 * @return The name of the role.<P>
	 */
	public String getName()
	{
		return  roleName;
	}
	
	
	/**
	 * Return the new name of the role, if it was renamed.<P>
	 *
	 * @return The new name of the role.<P>
	 */
	public String getNewName()
	{
		return  newRoleName;
	}
	
	/**
	 * Return a simple string desription of this object.<P>
	 *
	 * @return The string description.<P>
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder( "RoleEvent[" );
		sb.append( roleName );
		
		// A rename prints old and new name, e.g. "RoleEvent[Editors -> Reviewers]"; other types
		// print "RoleEvent[Editors ADDED]".
		if( eventType == EventType.RENAMED )
		{
			sb.append( " -> " );
			sb.append( newRoleName );	
		}
		else
		{
			sb.append( ' ' );
			sb.append( eventType.name() );
		}
		sb.append( "]" );
		
		return  sb.toString();		
	}
	
	
	/**
	 * This calls the appropriate method in the listener.<P>
	 *
	 * @param listeners The list of concerned listeners.<P>
	 */
	protected void fire( List<AuthenticatorListener<_Source>> listeners )
	{
		// Unlike the field and user events, RENAMED is dispatched here. Listeners run in list
		// order, and an exception from one skips the rest.
		switch( eventType )
		{
		case ADDED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.roleAdded( this );
			break;
			
		case DELETED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.roleDeleted( this );
			break;
			
		case RENAMED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.roleRenamed( this );
			break;
			
		case UPDATED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.roleUpdated( this );
			break;
		}
	}
}
