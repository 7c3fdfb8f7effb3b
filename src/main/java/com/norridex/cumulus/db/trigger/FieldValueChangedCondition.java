/*
 * Defines a trigger condition that reacts to changes of field values, either on one field or on
 * any field, and optionally with an extra condition on that field. A condition is built from a
 * GUID by the public constructor, or restored from a JPack by the package constructor, which turns
 * a stored short field ID into a GUID using the binding's catalog layout. getConditionData does
 * the reverse and maps the GUID back to a short ID. Both directions choose the record or category
 * layout from the binding's source type. Package-private setters let the configurator write edits
 * back. getDisplayString builds UI text by searching the current collection's catalogs and then
 * the module registry for the field's name.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.RecordCollection;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.Iterator;
import java.util.List;

/**
 * Condition that reacts to changes of field values.
 * <br><br>
 * If a specific field is specified then only changes to that field's value are watched, otherwise
 * any field is considered.
 */
public class FieldValueChangedCondition extends Condition implements FieldValueChangedConditionKeys
{
    // Config 
    
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(FieldValueChangedCondition.class.getClassLoader(), "cjc");

    /**
     * Source types this condition may be bound to.
     * Types 3 and 4 use the record layout, types 5 and 6 the category layout.
     */
    private static final int[] SUPPORTED_SOURCE_TYPES = { Conditions.SOURCE_TYPE_RECORD, Conditions.SOURCE_TYPE_RECORDS, Conditions.SOURCE_TYPE_CATEGORY, Conditions.SOURCE_TYPE_CATEGORIES };

    // Members 

    /**
     * Do not use any specific field when true.
     */
    private boolean doNotuseSpecificField = false;

    /**
     * This is the field that we should listen to.
     * Use no specific field when null.
     */
    private GUID fieldUID = null;

    /**
     * Additional condition on the field, stored only while <code>waitForFieldCondition</code> is set.
     */
    private JPack fieldCondition = null;

    /**
     * Whether the extra fieldCondition must also hold; getConditionData writes the sub pack only
     * when this is true and fieldCondition is non-null.
     */
    private boolean waitForFieldCondition = false;

    /**
     * Short field id read from the condition data. It might refer to a field that does not exist
     * in the layout, in which case <code>fieldUID</code> stays unresolved.
     */
    private int fieldShortID = -1;

    // Construct
    
    /**
     * @param fieldUID the field to watch. Use null for any field.
     */
    public FieldValueChangedCondition(GUID fieldUID)
    {
        // No binding is passed here, so no layout lookup happens; a null GUID means any field and
        // sets doNotuseSpecificField to true.
        super(1180066156);
        this.fieldUID = fieldUID;
        this.doNotuseSpecificField = (fieldUID == null);
    }

    FieldValueChangedCondition(JPack conditionData, Binding b) throws InvalidStateException, DeadTriggerException
    {
        super(1180066156, b);
        Layout layout = null;
        // Record source types use the record layout and category types the category layout; any
        // other type throws InvalidStateException before the data is read.
        switch( b.getSourceType() ) {
            case Conditions.SOURCE_TYPE_RECORD:
            case Conditions.SOURCE_TYPE_RECORDS:
                layout = b.getCatalog().getRecordLayout();
                break;
            case Conditions.SOURCE_TYPE_CATEGORY:
            case Conditions.SOURCE_TYPE_CATEGORIES:
                layout = b.getCatalog().getCategoryLayout();
                break;
            default:
                throw new InvalidStateException();
        }

        try {
            // Data without this key defaults to watching a specific field.
            if( conditionData.hasItem(KEY_DO_NOT_USE_SPECIFIC_FIELD) )
                this.doNotuseSpecificField = conditionData.getBoolean(KEY_DO_NOT_USE_SPECIFIC_FIELD);
            else
                this.doNotuseSpecificField = false;
            
            // The raw short ID is kept even if the lookup below fails, so it is not lost.
            if( conditionData.hasItem(KEY_FIELD_SHORT_ID) ) {
                this.fieldShortID = conditionData.getInt(KEY_FIELD_SHORT_ID);
                try {
                    // A CumulusException from the lookup is swallowed, so fieldUID stays null
                    // while fieldShortID keeps the number; getConditionData can then write the
                    // number back unchanged.
                    this.fieldUID = layout.getFieldDefinitions().getFieldDefinitionByID(this.fieldShortID).getFieldUID();
                } catch( CumulusException notFound ) {}
            }

            // When the key is absent, the field keeps its false default.
            if( conditionData.hasItem(KEY_WAIT_FOR_SPECIFIC_CONDITION) ) {
                this.waitForFieldCondition = conditionData.getBoolean(KEY_WAIT_FOR_SPECIFIC_CONDITION);
            }

            if( conditionData.hasItem(KEY_SPECIFIC_CONDITION) ) {
                this.fieldCondition = conditionData.getPackage(KEY_SPECIFIC_CONDITION);
            }

        } catch( JPack.NoSuchElementException ne ) {
            // A missing-element error from any of the getters above surfaces as this
            // InvalidParameterException.
            throw new InvalidParameterException("Invalid condition data. field short ID is missing");
        }
    }

    // Basic
    
    @Override
    public int[] getSupportedSourceTypes()
    {
        // Returns the shared static array itself.
        return SUPPORTED_SOURCE_TYPES;
    }

    // Data
    
    /**
     * Config data.
     */
    @Override
    protected JPack getConditionData() throws InvalidStateException, CumulusException
    {
        Layout layout = null;
        // Uses the same layout choice as the loading constructor, based on this.binding.
        switch( this.binding.getSourceType() ) {
            case Conditions.SOURCE_TYPE_RECORD:
            case Conditions.SOURCE_TYPE_RECORDS:
                layout = this.binding.getCatalog().getRecordLayout();
                break;
            case Conditions.SOURCE_TYPE_CATEGORY:
            case Conditions.SOURCE_TYPE_CATEGORIES:
                layout = this.binding.getCatalog().getCategoryLayout();
                break;
            default:
                throw new InvalidStateException();
        }

        JPack conditionData = JPack.newRecordPack();

        conditionData.putBoolean(KEY_DO_NOT_USE_SPECIFIC_FIELD, this.doNotuseSpecificField);
        // A resolved GUID wins and is turned into the layout's current short ID; a failed lookup
        // here propagates as CumulusException. Otherwise an unresolved short ID from loading is
        // written back, and -1 means no key is written.
        if( this.fieldUID != null ) {
            conditionData.putInt(KEY_FIELD_SHORT_ID, layout.getFieldDefinitions().getFieldDefinitionByID(this.fieldUID).getShortID());
        } else if( this.fieldShortID != -1 ) {
            conditionData.putInt(KEY_FIELD_SHORT_ID, this.fieldShortID);
        }

        // The flag is always written, but the sub pack only when the flag is true and a condition
        // exists. For example, with the flag false and a stored condition, the saved data drops
        // the condition although the object still holds it.
        conditionData.putBoolean(KEY_WAIT_FOR_SPECIFIC_CONDITION, this.waitForFieldCondition);
        if( this.waitForFieldCondition && this.fieldCondition != null ) {
            conditionData.putPackage(KEY_SPECIFIC_CONDITION, this.fieldCondition);
        } else {
            // make sure the sub pack does not exist any more
            try {
                if( conditionData.hasItem(KEY_SPECIFIC_CONDITION) )
                    conditionData.deleteItem(KEY_SPECIFIC_CONDITION);
            } catch( JPack.NoSuchElementException already_gone ) {}
        }

        return conditionData;
    }

    /**
     * Returns the without-field text when doNotuseSpecificField is true or the GUID is null;
     * otherwise it looks up a name to put into the with-field text.
     */
    public static String getDisplayString(boolean doNotuseSpecificField, GUID fieldUniqueID)
    {
        if( !doNotuseSpecificField && fieldUniqueID != null ) {
            String fieldName = null;
            try {
                Application app = Application.getInstance();
                if( app != null ) {
                    RecordCollection set = app.getCurrentRecordCollection();
                    if( set != null ) {
                        MultiCatalogCollection mcc = set.getMultiCatalogCollection();
                        Iterator<Catalog> catalogIterator = mcc.getCatalogIterator();
                        // Stops once a name is found. Each catalog tries its record layout first
                        // and, on CumulusException, its category layout; a catalog defining the
                        // field in neither continues to the next one.
                        while( catalogIterator.hasNext() && fieldName == null ) {
                            Catalog catalog = catalogIterator.next(); 
                            try {
                                Layout layout = catalog.getRecordLayout();
                                FieldDefinition definition = layout.getFieldDefinitions().getFieldDefinitionByID(fieldUniqueID);
                                fieldName = definition.getName();
                            } catch( CumulusException notFound ) {
                                if( !Str.isEmpty(fieldName) ) continue;
                                try {
                                    Layout layout = catalog.getCategoryLayout();
                                    FieldDefinition definition = layout.getFieldDefinitions().getFieldDefinitionByID(fieldUniqueID);
                                    fieldName = definition.getName();
                                } catch( CumulusException notFoundAtAll ) {
                                    continue;
                                }
                            }
                            // stop at the first catalog that defines the field
                            break;
                        }

                        // If no catalog gave a name, falls back to the module registry's available
                        // record fields, matched by GUID equality.
                        if( Str.isEmpty(fieldName) ) {
                            // look for available record field
                            for( FieldListEntry fle : ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(set.getCumulusSession()) ) {
                                if( fle.getFieldUID().equals(fieldUniqueID) ) {
                                    fieldName = fle.getName();
                                    break;
                                }
                            }
                        }

                        // Next, tries the available category fields in the same way.
                        if( Str.isEmpty(fieldName) ) {
                            // look for available category field
                            for( FieldListEntry fle : ModuleRegistry.getInstance().getAvailableCategoryFieldsAsList(set.getCumulusSession()) ) {
                                if( fle.getFieldUID().equals(fieldUniqueID) ) {
                                    fieldName = fle.getName();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch( Exception ignored ) {}
            // Any exception during the lookup ends the search with whatever name was found so far.
            // Only a null name is replaced by the GUID's string form, so an empty name found by
            // the search is kept.
            if( fieldName == null )
                fieldName = fieldUniqueID.toString();
            // The field name is passed as the single argument of the with-field bundle message.
            return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.displaystring.with.field", new Object[]{fieldName});
        }
        return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.displaystring.without.field");
    }

    @Override
    public boolean equals(Object o)
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        FieldValueChangedCondition that = (FieldValueChangedCondition)o;

        // Compares the two flags, fieldCondition and fieldUID only; fieldShortID and the binding
        // are not compared. So two conditions loaded with different unresolved short IDs compare
        // equal.
        if( doNotuseSpecificField != that.doNotuseSpecificField ) return false;
        if( waitForFieldCondition != that.waitForFieldCondition ) return false;
        if( fieldCondition != null ? !fieldCondition.equals(that.fieldCondition) : that.fieldCondition != null )
            return false;
        if( fieldUID != null ? !fieldUID.equals(that.fieldUID) : that.fieldUID != null ) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same four fields as equals with multiplier 29. For example, with
        // doNotuseSpecificField true, both objects null and the wait flag false: 1, then 29, 841,
        // and 24389.
        int result = (doNotuseSpecificField ? 1 : 0);
        result = 29 * result + (fieldUID != null ? fieldUID.hashCode() : 0);
        result = 29 * result + (fieldCondition != null ? fieldCondition.hashCode() : 0);
        result = 29 * result + (waitForFieldCondition ? 1 : 0);
        return result;
    }

    // Engine 

    @Override
    protected ConditionConfigurator createConfigurator()
    {
        // The configurator gets the current values and the binding; the package-private setters
        // below are how it writes changes back.
        return new FieldValueChangedConditionConfigurator(this, this.fieldUID, this.doNotuseSpecificField, this.waitForFieldCondition, this.fieldCondition, this.binding);
    }

    /**
     * None of the setters validate their input, and this one does not clear fieldUID, so
     * getConditionData still writes the short ID next to a true flag.
     */
    void setDoNotUseSpecificField(boolean doNotUseField)
    {
        this.doNotuseSpecificField = doNotUseField;
    }

    void setFieldUID(GUID fieldUID)
    {
        this.fieldUID = fieldUID;
    }

    void setFieldCondition(JPack fieldCondition)
    {
        this.fieldCondition = fieldCondition;
    }

    /**
     * Only affects the saved data together with a non-null fieldCondition.
     */
    void setWaitForFieldCondition(boolean waitForFieldCondition)
    {
        this.waitForFieldCondition = waitForFieldCondition;
    }
}
