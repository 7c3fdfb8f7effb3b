/*
 * Describes a trigger condition for an item being deleted. Source types 3 and 4 select the record
 * case, 5 and 6 the category case, and any other value throws InvalidStateException.
 * getConditionData returns null, and the configurator offers no panel and gives text from the
 * itemdeleted bundle strings.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;

public class RecordCategoryDeletedCondition extends Condition {
    private static final BundleCache    bundleCache = BundleCache.getCacheInstance(RecordCategoryDeletedCondition.class.getClassLoader(), "cjc");

    /**
     * The binding constructor maps these four values to forRecord and rejects all others.
     */
    private static final int[]          SUPPORTED_SOURCE_TYPES = new int[]{3, 4, 5, 6};

    /**
     * The no-argument constructor leaves this true, and only the binding constructor sets it from
     * the source type.
     */
    private boolean                     forRecord       = true;
    //true = record
    //false = category

    public RecordCategoryDeletedCondition() {
        super(1380140140);
    }

    /**
     * conditionData is ignored: source type 5, for example, sets forRecord to false.
     */
    RecordCategoryDeletedCondition(JPack conditionData, Binding binding) throws InvalidStateException, DeadTriggerException {
        super(1380140140, binding);

        //this will validate binding
        switch (binding.getSourceType()) {
            case 3:
            case 4:
                this.forRecord = true;
                break;
            case 5:
            case 6:
                this.forRecord = false;
                break;
            default:
                throw new InvalidStateException();
        }
    }

    public int[] getSupportedSourceTypes() {
        return SUPPORTED_SOURCE_TYPES;
    }

    /**
     * No condition data is kept beyond the mode, and the mode is rebuilt from the binding, so null
     * is returned.
     */
    protected JPack getConditionData() throws InvalidStateException, CumulusException {
        return null;
    }

    /**
     * General deletion text, whereas the configurator uses the overload that separates records
     * from categories.
     */
    public static String getDisplayString() {
        return bundleCache.getStringFromBundle("conditions.itemdeleted.ui.displaystring");
    }

    public static String getDisplayString(boolean forRecord) {
        if (forRecord)
            return bundleCache.getStringFromBundle("conditions.itemdeleted.ui.recorddeleted.displaystring");
        else
            return bundleCache.getStringFromBundle("conditions.itemdeleted.ui.categorydeleted.displaystring");
    }

    /**
     * Only forRecord is compared, so any two instances for the same case are equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecordCategoryDeletedCondition that = (RecordCategoryDeletedCondition) o;

        if (forRecord != that.forRecord) return false;

        return true;
    }

    /**
     * Gives 1 for records and 0 for categories, which matches equals.
     */
    public int hashCode() {
        return (forRecord ? 1 : 0);
    }

    protected ConditionConfigurator createConfigurator() {
        return new MyConditionConfigurator(forRecord);
    }

    /**
     * There is nothing to configure, so finishConfiguration does nothing and any state counts as
     * valid.
     */
    private static class MyConditionConfigurator implements ConditionConfigurator {

        boolean forRecord = true;

        public MyConditionConfigurator(boolean forRecord) {
            this.forRecord = forRecord;
        }

        public String getDisplayString() {
            return RecordCategoryDeletedCondition.getDisplayString(this.forRecord);
        }

        public boolean hasConfigurationPanel() {
            return false;
        }

        public JPanel getConfigurationPanel() {
            return null;
        }

        public void finishConfiguration(boolean keepChanges) {
        }

        public boolean configurationIsValid() {
            return true;
        }
    }
}
