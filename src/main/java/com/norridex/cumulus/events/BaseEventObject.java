package com.norridex.cumulus.events;

import java.util.List;

/**
 * Base of the event objects an {@link EventManager} delivers. The manager sets the registration
 * object (the source) and then lets the event call the matching listener method.
 */
public abstract class BaseEventObject<_Source, _Listener extends BaseEventListener<_Source>>
{
	private _Source registration;

	void setRegistration(_Source registration)
	{
		this.registration = registration;
	}

	/**
	 * @return the object that fired this event, or null if none was registered
	 */
	public _Source getSource()
	{
		return registration;
	}

	/**
	 * Calls the listener method for this event on each of the given listeners.
	 */
	protected abstract void fire(List<_Listener> listeners);
}
