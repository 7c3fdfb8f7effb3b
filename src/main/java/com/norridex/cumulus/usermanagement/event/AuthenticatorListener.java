package com.norridex.cumulus.usermanagement.event;

import com.norridex.cumulus.events.BaseEventListener;

/**
 * To listen to Authenticator changes, implement this interface.<P>
 * To support the specific type of the source, this is a generic interface as well<P>
 * 
 * @param    <_Source>     The actual Type of the source.<P>
 */
public interface AuthenticatorListener<_Source> extends BaseEventListener<_Source>   
{
	/**
	 * Process a field added event. <P>
	 *
	 * @param event   The field event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.FieldEvent
	 */
	void fieldAdded( FieldEvent<_Source> event );
	
	/**
	 * Process a field deleted event. <P>
	 *
	 * @param event   The field event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.FieldEvent
	 */
	void fieldDeleted( FieldEvent<_Source> event );
	
	/**
	 * Process a field updated event. <P>
	 *
	 * @param event   The field event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.FieldEvent
	 */
	void fieldUpdated( FieldEvent<_Source> event );

	/**
	 * Process a role added event. <P>
	 *
	 * @param event   The role event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.RoleEvent
	 */
	void roleAdded( RoleEvent<_Source> event );

	/**
	 * Process a role deleted event. <P>
	 *
	 * @param event   The role event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.RoleEvent
	 */
	void roleDeleted( RoleEvent<_Source> event );
	
	/**
	 * Process a role updated event. <P>
	 *
	 * @param event   The role event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.RoleEvent
	 */
	void roleUpdated( RoleEvent<_Source> event );

	/**
	 * Process a role renamed event. <P>
	 *
	 * @param event   The role event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.RoleEvent
	 */
	void roleRenamed( RoleEvent<_Source> event );

	/**
	 * Process a user added event. <P>
	 *
	 * @param event   The user event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.UserEvent
	 */
	void userAdded( UserEvent<_Source> event );

	/**
	 * Process a user deleted event. <P>
	 *
	 * @param event   The user event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.UserEvent
	 */
	void userDeleted( UserEvent<_Source> event );
	
	/**
	 * Process a user updated event. <P>
	 *
	 * @param event   The user event object.<P>
	 * 
	 * @see    com.norridex.cumulus.usermanagement.event.UserEvent
	 */
	void userUpdated( UserEvent<_Source> event );	
}
