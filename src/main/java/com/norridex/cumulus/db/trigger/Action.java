package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

/**
 * Abstract superclass for all trigger actions.
 */
public abstract class Action
{
	/**
	 * Null until bind is called. getData refuses to encode an unbound action.
	 */
	protected Binding binding;

	protected GUID actionUID;

	/** Creates an unbound action object. */
	public Action(GUID actionUID)
	{
		this.actionUID = actionUID;
	}

	/** Creates an action object bound to a trigger. */
	protected Action(GUID actionUID, Binding binding)
	{
		this.actionUID = actionUID;
		this.binding = binding;
	}

    /**
     * Return the unique ID of this action
     */
	public GUID getActionUID()
	{
		return actionUID;
	}

	/** Sets the trigger which this action is bound to. */
	final void bind(Binding binding)
	{ this.binding = binding; }

	/**
	 * Returns the JPack-encoded form of this action.
	 */
	final JPack getData()
		throws InvalidStateException, CumulusException
	{
		// Only bound actions can be encoded, even though the binding itself is not written.
		if (binding == null)
			throw new InvalidStateException("Action not bound!");

		JPack data = JPack.newRecordPack();
		data.putGUID(TriggerKeys.KEY_TRIGGER_ACTION_UID, actionUID);
		// Subclasses may return null, in which case the data key is omitted and only the UID is
		// encoded.
		JPack actionData = getActionData();
		if (actionData != null)
			data.putPackage(TriggerKeys.KEY_TRIGGER_ACTION_DATA, actionData);

		return data;
	}

	/**
	 * Returns the JPack-encoded additional data of this action.
	 */
	protected abstract JPack getActionData()
		throws InvalidStateException, CumulusException;

	/**
	 * Returns the display string which should be used in trigger
	 * management UIs.
	 */
	public abstract String getDisplayString();

	/** Returns the hash code for this action. */
	public abstract int hashCode();

	/** Tests for logical equivalency of this and another action object. */
	public abstract boolean equals(Object o);

}
