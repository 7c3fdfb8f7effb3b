/*
 * Adapts a CatalogField from a catalog template to the FieldDescriptor interface, so template
 * fields can be listed alongside other field sources. Names, types, editability, extra properties
 * and asset usages are read through to the wrapped field on each call, while the two field UID
 * strings are captured once in the constructor. Every descriptor gets a module identity derived
 * from its template name: one GUID per distinct name, shared through a static cache, with a fixed
 * GUID and a generic label when the name is null. getStringEnumIDs combines the field's enum keys
 * with its stored sort order.
 */
package com.norridex.cumulus.c6.prefs.ui.utils;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSort;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSortOrders;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatalogTemplateFieldDescriptor implements FieldDescriptor
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CatalogTemplateFieldDescriptor.class
            .getClassLoader(), "preferences");

    /**
     * Maps template name to the GUID made up for it, so all descriptors from one template report
     * the same module UID for the life of the class. The map is separate from the one in
     * FieldDefinitionFieldDescriptor, so the same name there gets a different GUID.
     */
    private static Map<String, GUID> guidCache = new HashMap<String, GUID>();

    /**
     * Shared by every descriptor built with a null template name, so they all fall into one
     * module.
     */
    private static final GUID unknownModuleGUID = new GUID();

    private final GUID moduleGUID;

    private CatalogField catalogField;

    private String moduleName;

    private String fieldUIDCanonicalString;

    private String fieldUIDString;

    public CatalogTemplateFieldDescriptor(String templateName, CatalogField catalogField)
    {
        this.catalogField = catalogField;
        // Both UID strings are taken once here, so later changes to the field's GUIDs are not seen
        // by getFieldUID.
        this.fieldUIDCanonicalString = catalogField.getCanonicalGUID().toString();
        this.fieldUIDString = catalogField.getGUID().toString();
        if (templateName == null)
        {
            this.moduleGUID = unknownModuleGUID;
            this.moduleName = bundleHelper.getStringFromBundle(
                    "prefs.dialog.utils.addfielddialog.fielddescriptor.unknownmodule.label", false);
        }
        else
        {
            GUID guid = guidCache.get(templateName);
            if (guid == null)
            {
                guid = new GUID();
                guidCache.put(templateName, guid);
            }

            this.moduleGUID = guid;
            // The template name fills the placeholder in the localized module label.
            this.moduleName = bundleHelper.getStringFromBundle(
                    "prefs.dialog.utils.addfielddialog.fielddescriptor.catalogtemplatemodule.label", false,
                    new Object[]
                    { templateName });
        }
    }
    
    public CatalogField getCatalogField() {
        return catalogField;
    }

    public String getFieldName()
    {
        return catalogField.getName(Preferences.CUMULUS_LANGUAGE_ID);
    }

    public String getFieldName(int language)
    {
        return catalogField.getName(language);
    }

    public Set<GUID> getTableFieldUIDs()
    {
        // Collects the GUIDs of the fields in this field's own field list, that is, the columns
        // when the field is a table; duplicates collapse in the set.
        List<CatalogField> list = this.catalogField.getFieldList().getCatalogFields();
        Set<GUID> result  = new HashSet<GUID>(list.size());
        for (CatalogField catalogField : list)
        {
            result.add(catalogField.getGUID());
        }
        return result;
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
        // The language is ignored; the module name is the one localized label built in the
        // constructor.
        return moduleName;
    }

    public String getModuleUID()
    {
        return moduleGUID.toString();
    }

    public ModuleType getModuleType()
    {
        return ModuleType.CATALOG_TEMPLATE;
    }

    public int getFieldType()
    {
        return catalogField.getFieldType();
    }

    public int getValueInterpretation()
    {
        return catalogField.getValueInterpretation();
    }

    public int getIndexKind()
    {
        return catalogField.getIndexKind();
    }

    /**
     * Returns the enum keys in display order. With sort type 0 the order stored under index 0 is
     * used, with type 2 the order for languageID, and any other type keeps the container's key
     * order. Keys named in the order but not present are dropped, and present keys it omits follow
     * in container order. Example: keys [1, 2, 3, 4] and order [3, 9, 1] give valid [3, 9, 1],
     * then [3, 1] after retainAll, leftovers [2, 4], result [3, 1, 2, 4].
     */
    public List<Integer> getStringEnumIDs(int languageID)
    {
        CatalogFieldEnumListValueContainer listValueContainer = catalogField.getCatalogFieldEnumListValueContainer();
        CatalogFieldEnumListSort sort = catalogField.getCatalogFieldEnumListSort();

        CatalogFieldEnumListSortOrders fieldEnumListSortOrders = sort.getSortOrders();

        List<Integer> result = listValueContainer.getEnumKeys();

        // Sort the enum list
        List<Integer> workIntegerList = new ArrayList<Integer>(result);
        // Stays null when there is no usable sort order, in which case the unsorted key list is
        // returned unchanged.
        int[] order = null;
        if (sort.getSortType() == 0)
        {
            order = fieldEnumListSortOrders.getSortOrder(0);
        }
        else if (sort.getSortType() == 2)
        {
            order = fieldEnumListSortOrders.getSortOrder(languageID);
        }

        if (order != null)
        {
            List<Integer> valid = new ArrayList<Integer>(order.length);
            for (int i : order)
            {
                valid.add(i);
            }
            valid.retainAll(result);
            workIntegerList.removeAll(valid);
            valid.addAll(workIntegerList);
            result = valid;
        }
        return result;
    }

    public String getStringEnumName(int enumID, int languageID)
    {
        CatalogFieldEnumListValueContainer listValueContainer = catalogField.getCatalogFieldEnumListValueContainer();
        return listValueContainer.getEnumName(enumID, languageID);
    }

    public CatalogFieldEnumListSort getStringEnumListSorting()
    {
        return catalogField.getCatalogFieldEnumListSort();
    }

    public boolean isUserEditable()
    {
        return catalogField.isUserEditable();
    }

    public JPack getAdditionalFieldProperties()
    {
        return catalogField.getPack();
    }

    public FieldDefinition getFieldDefinition()
    {
        // Always null here; template fields have no FieldDefinition, so callers must use
        // getCatalogField instead.
        return null;
    }

    @Override
    public String toString()
    {
        return getFieldName();
    }

    public Set<AssetUsage> getEnabledAssetUsages()
    {
        // Builds a fresh set on each call by testing every AssetUsage constant against the field;
        // an empty set means no usage is enabled.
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

    public boolean isAtomicField()
    {
        return true;
    }
}
