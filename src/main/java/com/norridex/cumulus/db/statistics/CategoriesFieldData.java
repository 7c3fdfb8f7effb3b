package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.utils.JPack;

/**
 * This class stores data about a categories field in a catalog. All information in this
 * object is read-only. To make changes in this data, a new object is created with updated
 * information.
 *
 */
public class CategoriesFieldData extends FieldData
{
    /**
     * Constructor for creating <code>CategoriesFieldData</code> objects from <code>FieldData</code> objects.
     *
     * @param coreData The <code>JPack</code>-encoded field data
     */
    public CategoriesFieldData(JPack coreData)
    {
        super(coreData);
    }

    /**
     * Returns the ItemIdentifier for the field data.
     *
     * @return The itemIdentifier of the field data
     */
    public ItemIdentifier getItemIdentifier()
    {
        // upper 32 bits hold the catalog ID, lower 32 bits the item ID
        long baseValue = getOption(MIN_VALUE, 0L);
        // Arithmetic shift of the upper half. For example, 0x0000000500000007 gives catalog ID 5.
        // A missing option gives catalog 0 and item 0.
        int catalogID = (int)(baseValue >> 32);
        // The cast keeps only the low 32 bits, so 0x0000000500000007 gives item ID 7. An item ID
        // with bit 31 set comes out negative.
        int itemID = (int)baseValue;

        return new ItemIdentifier(catalogID, itemID);
    }

    /**
     * returns the minimum value for the field data.
     *
     * @return The minimum value for the field data.
     */
    public String getRawMinValue()
    {
        return getItemIdentifier().toString();
    }

    /**
     * returns the maximum value for the field data.
     *
     * @return The maximum value for the field data.
     */
    public String getRawMaxValue()
    {
        // Built from the same MIN_VALUE option as getRawMinValue, so both raw values are always
        // identical.
        return getItemIdentifier().toString();
    }
    
    /**
     * returns the field type of this class of field data.
     *
     * @return The field type of this class of field data.
     */
    protected FieldData.FieldDataType getFieldDataType()
    {
        return FieldData.FieldDataType.CATEGORIES;
    }
}
