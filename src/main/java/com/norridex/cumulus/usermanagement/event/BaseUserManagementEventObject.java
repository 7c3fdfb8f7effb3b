package com.norridex.cumulus.usermanagement.event;

import com.norridex.cumulus.events.BaseEventObject;

/**
 * Base of the events that an {@link AuthenticatorListener} receives.
 *
 * @param    <_Source>    The actual Type of the source.<P>
 */
public abstract class BaseUserManagementEventObject<_Source> extends BaseEventObject<_Source, AuthenticatorListener<_Source>>
{
	/**
	 * What happened to the user, role or field. The native side passes the ordinal.
	 */
	public enum EventType
	{
		ADDED, DELETED, UPDATED, RENAMED;

		/**
		 * @return the type with the given code, or null for an unknown code
		 */
		public static EventType valueOf(int code)
		{
			return (code >= 0 && code < values().length) ? values()[code] : null;
		}
	}
}
