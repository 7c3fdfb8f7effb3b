package com.norridex.cumulus.db.trigger;

/**
 * Container class for trigger conditions.
 */
public class Conditions implements ConditionTypes
{
    /**
     * The descriptors are built during class initialization, so each label is read from its bundle
     * once and then fixed.
     */
    private static ConditionDescriptor conditionDescriptorFieldValueChanged  =
            new ConditionDescriptor(1180066156, FieldValueChangedCondition.getDisplayString(false, null));
    private static ConditionDescriptor conditionDescriptorsRecordCategoryDeleted =
            new ConditionDescriptor(1380140140, RecordCategoryDeletedCondition.getDisplayString());
    private static ConditionDescriptor conditionDescriptorsRecordCategoryAdded =
            new ConditionDescriptor(1380139364, RecordCategoryAddedCondition.getDisplayString());
    /**
     * This code must equal the type CatalogSettingsChangedCondition passes to its superclass.
     */
    private static ConditionDescriptor conditionDescriptorsCatalogSettingsChanged =
            new ConditionDescriptor(1129530216, CatalogSettingsChangedCondition.getDisplayString());

    /**
     * Source type for server actions.
     */
    public static final int SOURCE_TYPE_SERVER = 1;

    /**
     * Source type for catalog actions.
     */
    public static final int SOURCE_TYPE_CATALOG = 2;

    /**
     * Source type for a single record.
     */
    public static final int SOURCE_TYPE_RECORD = 3;

    /**
     * Source type for a record set.
     */
    public static final int SOURCE_TYPE_RECORDS = 4;

    /** Source type for a single category. */
    public static final int SOURCE_TYPE_CATEGORY = 5;

    /** Source type for a category set. */
    public static final int SOURCE_TYPE_CATEGORIES = 6;


    // condition descriptors indexed by source type
    static ConditionDescriptor[][] conditionsForTypes =
    {
        new ConditionDescriptor[0],    // 0: unused
        new ConditionDescriptor[0],    // 1: SOURCE_TYPE_SERVER
        new ConditionDescriptor[]      // 2: SOURCE_TYPE_CATALOG
        {
            conditionDescriptorsCatalogSettingsChanged
        },
        new ConditionDescriptor[]      // 3: SOURCE_TYPE_RECORD
        {
            conditionDescriptorFieldValueChanged,
            conditionDescriptorsRecordCategoryDeleted
        },
        new ConditionDescriptor[]      // 4: SOURCE_TYPE_RECORDS
        {
            conditionDescriptorFieldValueChanged,
            conditionDescriptorsRecordCategoryDeleted,
            conditionDescriptorsRecordCategoryAdded
        },
		new ConditionDescriptor[]      // 5: SOURCE_TYPE_CATEGORY
		{
			conditionDescriptorFieldValueChanged,
			conditionDescriptorsRecordCategoryDeleted
		},
		new ConditionDescriptor[]      // 6: SOURCE_TYPE_CATEGORIES
		{
			conditionDescriptorFieldValueChanged,
			conditionDescriptorsRecordCategoryDeleted,
			conditionDescriptorsRecordCategoryAdded
		}
    };

    /**
     * Returns the descriptors of the conditions available for the given source type.
     */
    public static ConditionDescriptor[] getConditionDescriptors(int sourceType)
    {
        // The source type itself is the index, so row 0 is a placeholder and only 1 to 6 are
        // valid. For example, 4 yields three descriptors and 1 yields an empty array.
        if (sourceType <= 0 ||
            sourceType >= conditionsForTypes.length)
            throw new IllegalArgumentException("Unknown Source Type");

        // Callers receive the shared row itself, so any change to it affects every later call.
        return conditionsForTypes[sourceType];
    }

    /**
     * Smart struct holding condition's infos.
     */
    public static class ConditionDescriptor
    {
        /**
         * Type code of the described condition, in the same form passed to the Condition
         * constructor.
         */
        int condition;
        String label;

        public ConditionDescriptor(int condition, String label)
        {
            this.label = label;
            this.condition = condition;
        }

        public String getDisplayString()
        { return label; }

        public int getCondition()
        { return condition; }

        /**
         * Returns the label, so anything that renders through toString shows the display text.
         */
        public String toString()
        { return getDisplayString(); }
    }
}
