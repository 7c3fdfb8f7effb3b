/*
 * A trigger condition with no settings of its own, accepted only for catalog bindings.
 * getConditionData returns null, so Condition.getData encodes just the type code. Every instance
 * of this exact class compares equal and hashes to 47. Its configurator has no panel and always
 * reports a valid configuration.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;

/**
 * Condition that fires when the settings of a catalog change.
 */
public class CatalogSettingsChangedCondition
    extends Condition
{
    /** Bundle cache for resource bundles. */
    private static final BundleCache bundleCache =
        BundleCache.getCacheInstance(CatalogSettingsChangedCondition.class.getClassLoader(), "cjc");

	private static final int[] SUPPORTED_SOURCE_TYPES =
		{
            Conditions.SOURCE_TYPE_CATALOG
		};

    public CatalogSettingsChangedCondition() {
        // Uses the same type code as the descriptor that Conditions registers for the catalog
        // source type.
        super(1129530216);
    }

	/**
	 * conditionData is ignored. binding must be non-null because getSourceType is called on it,
	 * and any source type other than catalog throws InvalidStateException.
	 */
	CatalogSettingsChangedCondition(JPack conditionData, Binding binding) throws InvalidStateException, DeadTriggerException {
        super(1129530216, binding);

        // check for supported source type
		switch (binding.getSourceType()) {
			case Conditions.SOURCE_TYPE_CATALOG:
				break;

			default:
				throw new InvalidStateException();
		}
	}

	public int[] getSupportedSourceTypes()
	{
		return SUPPORTED_SOURCE_TYPES;
	}

	protected JPack getConditionData() throws InvalidStateException, CumulusException
	{
		return null;
	}

	/**
	 * Looks up the label in the "cjc" bundle. Conditions calls this while initializing its static
	 * descriptors.
	 */
	public static String getDisplayString()
	{
		return bundleCache.getStringFromBundle("conditions.catalogsettingschanged.ui.displaystring");
	}

	/**
	 * The forRecord flag has no effect here.
	 */
	public static String getDisplayString(boolean forRecord)
	{
		return getDisplayString();
	}

	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Comparing getClass() means a subclass instance never equals an instance of this class.
		if (o == null || getClass() != o.getClass())
			return false;
		return true;
    }

	public int hashCode()
	{
		// A constant hash is consistent with equals, since all instances of this class are equal.
		return 47;
	}


	/**
	 * Creates the configurator for this condition.
	 */
	protected ConditionConfigurator createConfigurator()
	{
		return new MyConditionConfigurator();
	}

	/**
	 * Implements a simple condition configurator without a configuration panel.
	 */
	private static class MyConditionConfigurator implements ConditionConfigurator
	{
		/**
		 * Creates a new condition configurator object.
		 */
		public MyConditionConfigurator()
		{
		}

		/**
		 * @see com.norridex.cumulus.db.trigger.ConditionConfigurator#getDisplayString()
		 */
		public String getDisplayString()
		{
			return CatalogSettingsChangedCondition.getDisplayString();
		}

		/**
		 * @see com.norridex.cumulus.db.trigger.ConditionConfigurator#hasConfigurationPanel()
		 */
		public boolean hasConfigurationPanel()
		{
			return false;
		}

		/**
		 * @see com.norridex.cumulus.db.trigger.ConditionConfigurator#getConfigurationPanel()
		 */
		public javax.swing.JPanel getConfigurationPanel()
		{
			return null;
		}

		/**
		 * @see com.norridex.cumulus.db.trigger.ConditionConfigurator#finishConfiguration(boolean)
		 */
		public void finishConfiguration(boolean commit)
		{
		}

		/**
		 * @see com.norridex.cumulus.db.trigger.ConditionConfigurator#configurationIsValid()
		 */
		public boolean configurationIsValid()
		{
			return true;
		}
	}
}
