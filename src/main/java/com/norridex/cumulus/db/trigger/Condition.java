package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

/**
 * Abstract superclass for all trigger conditions.
 */
public abstract class Condition
	implements ConditionTypes
{
	/**
	 * Null until bound. getData refuses to encode an unbound condition.
	 */
	protected Binding binding;

	/**
	 * Written under KEY_TRIGGER_CONDITION_TYPE by getData. Subclasses pass a fixed code.
	 */
	protected int type;

	/** Creates an unbound condition object. */
	protected Condition(int type)
	{
		this(type, null);
	}

	/** Creates a condition object bound to a trigger. */
	protected Condition(int type, Binding binding)
	{
		this.type = type;
		this.binding = binding;
	}

	/**
	 * Binds the condition to a trigger.
	 */
	public final void bind(Binding binding)
	{
		this.binding = binding;
	}

	/** Returns this condition's type. */
	public int getType()
	{ return type; }

	/**
	 * Returns the JPack-encoded form of the internal data of this condition.
	 */
	protected abstract JPack getConditionData()
		throws InvalidStateException, CumulusException;

	/**
	 * Returns the JPack-encoded form of this condition.
	 */
	public final JPack getData()
		throws InvalidStateException, CumulusException
	{
		// Only bound conditions can be encoded, even though the binding itself is not written.
		if (binding == null)
			throw new InvalidStateException("Condition not bound!");

		JPack data = JPack.newRecordPack();
		data.putInt(TriggerKeys.KEY_TRIGGER_CONDITION_TYPE, type);
		// A null result omits the data key, so a condition without data encodes only its type.
		JPack conditionData = getConditionData();
		if (conditionData != null)
			data.putPackage(TriggerKeys.KEY_TRIGGER_CONDITION_DATA, conditionData);

		return data;
	}

	/** Returns the hash code for this condition. */
	public abstract int hashCode();

	/** Tests for logical equivalency of this and another condition object. */
	public abstract boolean equals(Object o);

	/**
	 * Creates the configurator which lets the user set up this condition.
	 */
	protected abstract ConditionConfigurator createConfigurator();

	/**
	 * Returns an array of Binding Source Types which are supported by this Condition.
	 */
	public abstract int[] getSupportedSourceTypes();

	/**
	 * Returns whether or not this Condition supports the specified Binding Source Type.
	 * @param sourceType The Source Type to check against for support by this Condition.
	 */
	public boolean supportsSourceTypes(int sourceType)
	{
		// Linear scan over the subclass's list. An empty array means no source type is supported.
		int[] st = getSupportedSourceTypes();
		for (int i = 0; i < st.length; i++)
		{
			int supportedType = st[i];
			if (supportedType == sourceType)
				return true;
		}
		return false;
	}

	/**
	 * Returns a configurator for this condition.
	 */
	public ConditionConfigurator getConfigurator()
	{
		// Public entry point to the protected factory. What each call returns is up to the
		// subclass.
		return createConfigurator();
	}
}
