/*
 * Keeps a trigger condition's type number and its JPack data, handing the data back unchanged from
 * getConditionData. It reports a fixed list of supported source types, builds its display text
 * from the type number through a resource bundle, and returns no configurator. Equality and hash
 * code depend only on the data pack.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

/**
 * Class to represent the unknownCondition.
 */
public class UnknownCondition extends Condition
{
/**
 * The data related to the unknownCondition.
 */
    private JPack conditionData;

    private static final BundleCache bundleCache = BundleCache.getCacheInstance (classForName ("com.norridex.cumulus.db.trigger.UnknownCondition").getClassLoader(), "cjc");

    /**
     * getSupportedSourceTypes returns this array itself, so every caller shares the one instance.
     */
    private static final int[] SUPPORTED_SOURCE_TYPES =
    {
        Conditions.SOURCE_TYPE_RECORD,
        Conditions.SOURCE_TYPE_RECORDS,
        Conditions.SOURCE_TYPE_CATEGORY,
        Conditions.SOURCE_TYPE_CATEGORIES,
        Conditions.SOURCE_TYPE_CATALOG,
        Conditions.SOURCE_TYPE_SERVER
    };

    UnknownCondition(int type, JPack conditionData)
    {
        super(type);

        this.conditionData = conditionData;
    }

    public int[] getSupportedSourceTypes()
    {
        return SUPPORTED_SOURCE_TYPES;
    }

    protected JPack getConditionData() throws InvalidStateException, CumulusException
    {
        return conditionData;
    }

    public String getDisplayString()
    {
        // The type number is passed to the bundle as its decimal string rather than as an Integer.
        return bundleCache.getStringFromBundle ("conditions.unkowncondition.ui.displaystring", new Object[]{ String.valueOf(type) });
    }

    public ConditionConfigurator createConfigurator()
    {
        // Always null, so callers must cope with having no configurator for this condition.
        return null;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof UnknownCondition))
            return false;

        UnknownCondition unknownCondition = (UnknownCondition)obj;

        // Only conditionData is compared, and the type number plays no part; two null packs are
        // equal.
        if(!(conditionData != null ? conditionData.equals(unknownCondition.conditionData) : unknownCondition.conditionData == null))
            return false;

        return true;
    }

    public int hashCode()
    {
        return conditionData != null ? conditionData.hashCode() : 0;
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked error, so the method can be used in
     * the static bundleCache initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
