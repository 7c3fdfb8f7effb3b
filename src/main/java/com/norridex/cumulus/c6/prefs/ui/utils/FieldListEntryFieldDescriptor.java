/*
 * Adapts a FieldListEntry from a module to the FieldDescriptor interface. Names, the field type
 * and the value interpretation are read from the entry on first use and then kept; the field and
 * module UID strings are captured in the constructor; index kind, enum data, table columns and
 * atomicity are read through each time. The getters for extra properties, field definition, asset
 * usages and enum sorting always return null.
 */
package com.norridex.cumulus.c6.prefs.ui.utils;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSort;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldListEntryFieldDescriptor implements FieldDescriptor
{

    private FieldListEntry fieldListEntry;

    private String fieldName;

    private String moduleName;

    private String fieldUID;

    private String moduleUID;

    private Map<Integer, String> fieldNameMap = new HashMap<Integer, String>();

    private Map<Integer, String> moduleNameMap = new HashMap<Integer, String>();

    /**
     * Integer.MIN_VALUE marks "not yet read"; if the entry's real type were that value it would be
     * read again on each call.
     */
    private int fieldType = Integer.MIN_VALUE;

    /**
     * Uses the same MIN_VALUE sentinel as fieldType.
     */
    private int valueInterpretation = Integer.MIN_VALUE;

    /**
     * Creates a new FieldListEntryFieldDescriptor object
     */
    public FieldListEntryFieldDescriptor(FieldListEntry fieldListEntry)
    {
        this.fieldListEntry = fieldListEntry;
        this.fieldUID = fieldListEntry.getFieldUID().toString();
        this.moduleUID = fieldListEntry.getModuleClassUID().toString();
    }

    /**
     * Goes directly to the field list entry to retrieve the field name.
     */
    public String getFieldName()
    {
        if (fieldName == null)
        {
            fieldName = fieldListEntry.getName();
        }

        return fieldName;
    }

    /**
     * Use field list entry to get the localized field name. This value will be cached.
     */
    public String getFieldName(int language)
    {
        // A null name from the entry is stored but reads as a miss, so it is fetched again on the
        // next call.
        Integer langObj = new Integer(language);
        String fieldNameOfLang = fieldNameMap.get(langObj);

        if (fieldNameOfLang == null)
        {
            fieldNameOfLang = fieldListEntry.getName(language);
            fieldNameMap.put(langObj, fieldNameOfLang);
        }

        return fieldNameOfLang;
    }

    public String getFieldUID(boolean canonical)
    {
        // Module entries have a single UID, so the canonical flag is ignored.
        return fieldUID;
    }

    /**
     * Goes directly to the field list entry to retrieve the module name.
     */
    public String getModuleName()
    {
        if (moduleName == null)
        {
            moduleName = fieldListEntry.getModuleName();
        }

        return moduleName;
    }

    /**
     * Use field list entry to get the localized module name. This value will be cached.
     */
    public String getModuleName(int language)
    {
        Integer langObj = new Integer(language);
        String moduleNameOfLang = moduleNameMap.get(langObj);

        if (moduleNameOfLang == null)
        {
            moduleNameOfLang = fieldListEntry.getModuleName(language);
            moduleNameMap.put(langObj, moduleNameOfLang);
        }

        return moduleNameOfLang;
    }

    /**
     * Returns the UID of the module class this attribute is associated with.
     * 
     * @return Returns the UID of the module class this attribute is associated with.
     */
    public String getModuleUID()
    {
        return moduleUID;
    }

    public ModuleType getModuleType()
    {
        return ModuleType.MODULE;
    }

    public int getFieldType()
    {
        if (fieldType == Integer.MIN_VALUE)
        {
            fieldType = fieldListEntry.getFieldType();
        }
        return fieldType;
    }

    public int getValueInterpretation()
    {
        if (valueInterpretation == Integer.MIN_VALUE)
        {
            valueInterpretation = fieldListEntry.getValueInterpretation();
        }
        return valueInterpretation;
    }

    public int getIndexKind()
    {
        // Not cached, unlike the field type; each call goes to the entry.
        return fieldListEntry.getIndexKind();
    }

    public List<Integer> getStringEnumIDs(int languageID)
    {
        return fieldListEntry.getStringEnumIDs(languageID);
    }

    public String getStringEnumName(int enumID, int languageID)
    {
        return fieldListEntry.getStringEnumName(enumID, languageID);
    }

    public boolean isUserEditable()
    {
        return fieldListEntry.allowUserToEdit();
    }

    public FieldListEntry getFieldListEntry()
    {
        return fieldListEntry;
    }

    public String toString()
    {
        return getFieldName();
    }

    public Set<GUID> getTableFieldUIDs()
    {
        return fieldListEntry.getTableFieldUIDs();
    }

    public JPack getAdditionalFieldProperties()
    {
        // Module entries carry no extra properties, definition, asset usages or enum sorting, so
        // these four getters always return null.
        return null;
    }

    public FieldDefinition getFieldDefinition()
    {
        return null;
    }

    public Set<AssetUsage> getEnabledAssetUsages()
    {
        return null;
    }

    public CatalogFieldEnumListSort getStringEnumListSorting()
    {
        return null;
    }

    public boolean isAtomicField()
    {
        return fieldListEntry.isAtomicField();
    }
}
