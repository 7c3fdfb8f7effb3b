/*
 * Describes a field that can be offered in the preferences UI, whatever its source: names with and
 * without a language, field and module UIDs, the kind of module, type and indexing codes, string
 * enum values and their sorting, editability and extra properties. Catalog, catalog template,
 * module and generic uid-only implementations exist; several of them return null from the
 * collection and definition getters where their source has no such data.
 */
package com.norridex.cumulus.c6.prefs.ui.utils;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSort;
import com.norridex.cumulus.utils.JPack;

import java.util.List;
import java.util.Set;

public interface FieldDescriptor
{
    /**
     * Tells which kind of source a field came from; implementations report CATALOG,
     * CATALOG_TEMPLATE or MODULE.
     */
    public enum ModuleType
    {
        CATALOG, CATALOG_TEMPLATE, MODULE, LANGUAGES, DATA_TYPE
    }

    public String getFieldName();

    public String getFieldName(int language);

    /**
     * For a table field, the UIDs of its column fields; implementations may return null or an
     * empty set.
     */
    public Set<GUID> getTableFieldUIDs();

    /**
     * 
     * @param canonical
     *            - true: canonical field GUID, false: field GUID
     */
    public String getFieldUID(boolean canonical);

    public String getModuleName();

    public String getModuleName(int language);

    public String getModuleUID();

    public ModuleType getModuleType();

    public int getFieldType();

    public int getValueInterpretation();

    public int getIndexKind();

    /**
     * Returns the enum value IDs in the order they should be shown for the given language.
     */
    public List<Integer> getStringEnumIDs(int languageID);

    public String getStringEnumName(int enumID, int languageID);

    public boolean isUserEditable();

    public JPack getAdditionalFieldProperties();

    /**
     * May be null when the source holds no sort settings.
     */
    public CatalogFieldEnumListSort getStringEnumListSorting();

    /**
     * May be null when the source has no asset usage information, which differs from an empty set.
     */
    public Set<AssetUsage> getEnabledAssetUsages();

    public boolean isAtomicField();

    /**
     * Only the FieldDefinition-backed implementation returns a non-null value.
     */
    public FieldDefinition getFieldDefinition();

}
