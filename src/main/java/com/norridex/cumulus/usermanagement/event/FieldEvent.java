package com.norridex.cumulus.usermanagement.event;

import com.norridex.cumulus.GUID;

import java.util.List;

/**
 * The event object that gets sent when a user field is changed.
 * 
 * @param    <_Source>    The actual Type of the source.<P>
 */
public class FieldEvent<_Source> extends BaseUserManagementEventObject<_Source>
{
	private EventType eventType;
	private GUID      m_guid;
	
	
	/**
	 * Constructs a field event.<P>
	 *
	 * @param eventType    The type of the event. (A field has been added, deleted or updated)
	 * @param guid         The GUID of the UserField concerned.<P>
	 * 
	 * @see    com.norridex.cumulus.GUID
	 */
	public FieldEvent( EventType eventType, GUID guid )
	{
		this.eventType = eventType;
		m_guid = guid;
	}
	
	
	/**
	 * Return the GUID of the UserField concerned.<P>
	 *
	 * @return The GUID of the UserField.<P>
	 * 
	 * @see    com.norridex.cumulus.GUID
	 */
	public GUID getGUID()
	{
		return  m_guid;
	}
	

	/**
	 * Return a simple string desription of this object.<P>
	 *
	 * @return The string description.<P>
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder( "FieldEvent[" );
		sb.append( m_guid );
		sb.append( ' ' );
		// A null event type throws NullPointerException here, while a null GUID prints as "null".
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
		// Only ADDED, DELETED and UPDATED reach listeners; any other type, such as RENAMED,
		// notifies no one. Listeners run in list order, and an exception from one skips the rest.
		switch( eventType )
		{
		case ADDED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.fieldAdded( this );
			break;
			
		case DELETED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.fieldDeleted( this );
			break;
			
		case UPDATED:
			for(AuthenticatorListener<_Source> l : listeners)
				l.fieldUpdated( this );
			break;
		}
	}
}
