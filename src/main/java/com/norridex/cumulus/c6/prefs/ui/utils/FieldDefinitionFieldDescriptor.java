/*
 * Adapts a FieldDefinition from a catalog to the FieldDescriptor interface, optionally paired with
 * the matching CatalogField, which only getStringEnumListSorting and getEnabledAssetUsages need.
 * The constructor fixes the module identity from the catalog name, one cached GUID per name or a
 * shared unknown GUID for null, and builds the default display name, adding a language suffix for
 * a multi-language field whose language is the current Cumulus language. Localized names are
 * fetched lazily and cached per language; most other getters read through to the definition.
 */
package com.norridex.cumulus.c6.prefs.ui.utils;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSort;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FieldDefinitionFieldDescriptor implements FieldDescriptor
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(
            FieldDefinitionFieldDescriptor.class.getClassLoader(), "preferences");

    /**
     * Maps catalog name to a made-up module GUID so descriptors from one catalog share one module
     * UID; kept apart from the template descriptor's cache.
     */
    private static Map<String, GUID> guidCache = new HashMap<String, GUID>();

    /**
     * Used for every descriptor built without a catalog name, including those made by the
     * one-argument constructor.
     */
    private static final GUID unknownModuleGUID = new GUID();

    private final GUID moduleGUID;

    private String moduleName;

    private FieldDefinition fieldDefinition;

    private CatalogField catalogField;

    private String fieldName = null;

    private Map<Integer, String> localizedFieldNames = new HashMap<Integer, String>(1);

    private String fieldUIDCanonicalString;

    private String fieldUIDString;

    public FieldDefinitionFieldDescriptor(FieldDefinition fieldDefinition)
    {
        // With no catalog name and no CatalogField, the descriptor lands in the unknown module and
        // returns null for enum sorting and asset usages.
        this(null, fieldDefinition, null);
    }

    public FieldDefinitionFieldDescriptor(String catalogName, FieldDefinition fieldDefinition, CatalogField catalogField)
    {
        this.fieldDefinition = fieldDefinition;
        this.catalogField = catalogField;

        if (catalogName == null)
        {
            this.moduleGUID = unknownModuleGUID;
            this.moduleName = bundleHelper.getStringFromBundle(
                    "prefs.dialog.utils.addfielddialog.fielddescriptor.unknownmodule.label", false);
        }
        else
        {
            GUID guid = guidCache.get(catalogName);
            if (guid == null)
            {
                guid = new GUID();
                guidCache.put(catalogName, guid);
            }

            this.moduleGUID = guid;
            this.moduleName = bundleHelper.getStringFromBundle(
                    "prefs.dialog.utils.addfielddialog.fielddescriptor.catalogmodule.label", false,
                    new Object[]
                    { catalogName });
        }

        // The plain name is the default; the suffix below is added only when the field is
        // language-bound and its language equals the current Cumulus language.
        fieldName = fieldDefinition.getName();
        if (fieldDefinition.getMultipleLanguagesFieldType() != MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE)
        {
            int fieldLanguage = fieldDefinition.getMultipleLanguagesFieldLanguage();
            LanguageManager languageManager = LanguageManager.getInstance();
            if (fieldLanguage == languageManager.getCumulusLanguageID())
            {
                LanguageManager.LanguageDescriptor languageDescriptor = languageManager.getLanguageDescriptor(fieldLanguage);
                // The language and country are named in the field's own locale. Example: name
                // "Caption" with display language "Deutsch" and country "Schweiz" becomes "Caption
                // (Deutsch - Schweiz)"; with an empty country it becomes "Caption (Deutsch)".
                Locale currentLocale = LanguageManager.createLocale(languageDescriptor.getLocaleString());
                StringBuilder displayName = new StringBuilder(languageDescriptor.getDisplayLanguage(currentLocale));
                String displayCountry = languageDescriptor.getDisplayCountry(currentLocale);
                if (!Str.isEmpty(displayCountry))
                {
                    displayName.append(" - ");
                    displayName.append(displayCountry);
                }
                fieldName = new StringBuilder(fieldName).append(" (").append(displayName).append(')').toString();
            }
        }
        this.fieldUIDCanonicalString = fieldDefinition.getCanonicalFieldUID().toString();
        this.fieldUIDString = fieldDefinition.getFieldUID().toString();
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getFieldName(int language)
    {
        // Localized names are cached per language on first request; a null name is stored too, but
        // reads as a miss, so it is fetched again next time.
        Integer integer = language;
        String name = localizedFieldNames.get(integer);
        if (name == null)
        {
            name = this.fieldDefinition.getName(language);
            localizedFieldNames.put(integer, name);
        }
        return name;
    }

    public Set<GUID> getTableFieldUIDs()
    {
        try
        {
            // Finds the value table named by this field in the field's catalog and returns that
            // table's field UIDs.
            return this.fieldDefinition.getLayout().getCatalog().getLayout(this.fieldDefinition.getValueTableName())
                    .getFieldUIDs();
        }
        catch (CumulusException e)
        {
            // Any CumulusException on the lookup yields an empty set, so callers cannot tell a
            // failure from a table without fields.
            return new HashSet<GUID>();
        }
    }

    public String getFieldUID(boolean canonical)
    {
        if (canonical)
        {
            return fieldUIDCanonicalString;
        }
        else
        {
            return fieldUIDString;
        }
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public String getModuleName(int language)
    {
        // The language is ignored; the module label was localized once in the constructor.
        return moduleName;
    }

    public String getModuleUID()
    {
        return moduleGUID.toString();
    }

    public ModuleType getModuleType()
    {
        return ModuleType.CATALOG;
    }

    public int getFieldType()
    {
        return this.fieldDefinition.getFieldType();
    }

    public int getValueInterpretation()
    {
        return this.fieldDefinition.getValueInterpretation();
    }

    public int getIndexKind()
    {
        return this.fieldDefinition.getIndexing();
    }

    public List<Integer> getStringEnumIDs(int languageID)
    {
        return fieldDefinition.getStringEnumIDs(languageID);
    }

    public String getStringEnumName(int enumID, int languageID)
    {
        return fieldDefinition.getStringEnumName(enumID, languageID);
    }

    public CatalogFieldEnumListSort getStringEnumListSorting()
    {
        // Enum sort settings live on the CatalogField, so without one there is nothing to report
        // and null is returned.
        if (catalogField != null)
        {
            return catalogField.getCatalogFieldEnumListSort();
        }
        else
        {
            return null;
        }
    }

    public boolean isUserEditable()
    {
        return fieldDefinition.isEditable();
    }

    public JPack getAdditionalFieldProperties()
    {
        return fieldDefinition.getAdditionalFieldProperties();
    }

    public FieldDefinition getFieldDefinition()
    {
        return this.fieldDefinition;
    }

    public Set<AssetUsage> getEnabledAssetUsages()
    {
        // Returns null, not an empty set, when no CatalogField was given, so callers must check
        // for null; with one, every AssetUsage enabled for logging is collected.
        if (catalogField != null)
        {
            Set<AssetUsage> ids = EnumSet.noneOf(AssetUsage.class);
            for (AssetUsage assetUsage : AssetUsage.values())
            {
                if (catalogField.isAssetUsageEnabledForLogging(assetUsage))
                {
                    ids.add(assetUsage);
                }
            }
            return ids;
        }
        else
        {
            return null;
        }
    }

    public boolean isAtomicField()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return getFieldName();
    }
}
