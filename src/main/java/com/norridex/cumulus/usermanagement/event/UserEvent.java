package com.norridex.cumulus.usermanagement.event;

import java.util.List;

/**
 * The event object that gets sent when a user is changed.
 * 
 * @param    <_Source>    The actual Type of the source.<P>
 */
public class UserEvent<_Source> extends BaseUserManagementEventObject<_Source>
{
	private EventType eventType;
	private String    userName;
	
	
	/**
	 * Constructs a user event.<P>
	 *
	 * @param eventType   The type of the event. (A user has been added, deleted or updated)
	 * @param userName    The user name.<P>
	 */
	public UserEvent( EventType eventType, String userName )
	{
		this.eventType = eventType;
		this.userName  = userName;
	}
	
	/**
	 * Return the name of the user concerned.<P>
	 *
	 * @return The name of the user.<P>
	 */
	public String getName()
	{
		return  userName;
	}
	
	
	/**
	 * Return a simple string desription of this object.<P>
	 *
	 * @return The string description.<P>
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder( "UserEvent[" );
		sb.append( userName );
		sb.append( ' ' );
		// Gives e.g. "UserEvent[guest DELETED]"; a null event type throws NullPointerException
		// here.
		sb.append( eventType.name() );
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
		// Only ADDED, DELETED and UPDATED reach listeners; RENAMED or any other type notifies no
		// one. An exception from one listener skips the remaining ones.
		switch( eventType )
		{
		case ADDED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.userAdded( this );
			break;
			
		case DELETED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.userDeleted( this );
			break;
			
		case UPDATED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.userUpdated( this );
			break;
		}
	}
}
