/*
 * Stands in for a field known only by a UID string: the UID serves as field UID and as every field
 * name, the module name and UID are empty strings, and it reports the MODULE type. Numeric getters
 * return 0, the field is not user editable but counts as atomic, and every collection, enum,
 * sorting, property and definition getter returns null, so callers must handle null rather than
 * empty results.
 */
package com.norridex.cumulus.c6.prefs.ui.utils;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSort;
import com.norridex.cumulus.utils.JPack;

import java.util.List;
import java.util.Set;

public class GenericFieldDescriptor implements FieldDescriptor
{
    private final String uid;

    public GenericFieldDescriptor(String uid)
    {
        this.uid = uid;
    }

    public String getFieldName()
    {
        // The UID is the only text known for the field, so it doubles as its display name in lists
        // and sorting.
        return uid;
    }

    public String getFieldName(int language)
    {
        return uid;
    }

    public int getFieldType()
    {
        return 0;
    }

    public String getFieldUID(boolean canonical)
    {
        return uid;
    }

    public int getIndexKind()
    {
        return 0;
    }

    public String getModuleName()
    {
        return "";
    }

    public String getModuleName(int language)
    {
        return "";
    }

    public String getModuleUID()
    {
        return "";
    }

    public ModuleType getModuleType()
    {
        // Reported as a module field although it has no module name or UID.
        return FieldDescriptor.ModuleType.MODULE;
    }

    public Set<GUID> getTableFieldUIDs()
    {
        // Null rather than an empty set; callers iterating table columns must check first.
        return null;
    }

    public List<Integer> getStringEnumIDs(int languageID)
    {
        return null;
    }

    public String getStringEnumName(int enumID, int languageID)
    {
        return null;
    }

    public int getValueInterpretation()
    {
        return 0;
    }

    public boolean isUserEditable()
    {
        return false;
    }

    public String toString()
    {
        return getFieldName();
    }

    public JPack getAdditionalFieldProperties()
    {
        return null;
    }

    public CatalogFieldEnumListSort getStringEnumListSorting()
    {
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

    public boolean isAtomicField()
    {
        return true;
    }
}
