/*
 * Holds a trigger action whose data is kept as a JPack, returning that same pack from both
 * getActionData variants whatever the binding. Equality and hash code depend only on that pack, so
 * the action UID plays no part in them. The display text is taken from a resource bundle, with the
 * action UID as its argument.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

public class UnknownAction extends Action
{
/**
 * The data related to the unknown action.
 */
    private JPack actionData;

    /**
     * Resolved once when the class loads; if the class cannot be found by name, classForName
     * throws NoClassDefFoundError and class initialization fails.
     */
    private static final BundleCache bundleCache = BundleCache.getCacheInstance (classForName ("com.norridex.cumulus.db.trigger.UnknownAction").getClassLoader(), "cjc");

    public UnknownAction(GUID actionUID, JPack actionData)
    {
        super(actionUID);
        this.actionData = actionData;
    }

    /**
     * Ignores the binding and returns the data given to the constructor, which may be null.
     */
    protected JPack getActionData(Binding binding) throws InvalidTypeException, CumulusException
    {
        return actionData;
    }

    protected JPack getActionData() throws InvalidStateException, CumulusException
    {
        return actionData;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof UnknownAction))
            return false;

        UnknownAction unknownAction = (UnknownAction)obj;

        // Both sides are read through extractActionData, so a failure to read either side counts
        // as null; two nulls then compare equal.
        JPack actionData = extractActionData(this);
        JPack unknownActionActionData = extractActionData(unknownAction);

        if(!(actionData != null ? actionData.equals(unknownActionActionData) : unknownActionActionData == null))
            return false;

        return true;
    }

/**
 * Returns the Action data of a given UnknownAction.
 *
 * This method is used when checking for equality; any error while
 * reading the data yields null.
 *
 * @param action A given UnknownAction.
 * @return The data related to the given unknown action
 */
    private JPack extractActionData(UnknownAction action)
    {
        JPack actionData = null;

        try
        {
            actionData = action.getActionData(action.binding);
        }
        catch (Exception e)
        {
        }

        return actionData;
    }

    public String getDisplayString()
    {
        return bundleCache.getStringFromBundle("actions.unknownaction.ui.displaystring", new Object[]{ actionUID });
    }

    /**
     * Matches equals, which also compares only the data: equal packs give equal hashes, and a null
     * pack hashes to 0.
     */
    public int hashCode()
    {
        return actionData != null ? actionData.hashCode() : 0;
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked error, so the method can be called
     * from a static field initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
