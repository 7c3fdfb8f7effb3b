/*
 * Field editor dialog for string fields that adds a Languages tab only when three conditions all
 * hold. The preferences must report a remote connection. The shared FieldTypesHelper must say that
 * the field's GUID, field type and value interpretation support multiple languages. The field must
 * not be a CHILD_FIELD in the multiple-languages scheme. In every other case it returns null and
 * so adds no extra tab. The Languages panel is linked to the inherited general panel.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.Languages;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

public class FieldEditorDialogStringImpl extends FieldEditorDialogPlainWithInitialAndFallbackValueImpl {
  /**
   * One helper for the whole class, obtained with this class's own loader and shared by every
   * dialog instance.
   */
  private final static FieldTypesHelper FIELD_TYPE_HELPER_INSTANCE = FieldTypesHelper.getInstance(FieldEditorDialogStringImpl.class.getClassLoader());

  public FieldEditorDialogStringImpl(Dialog parent, Catalog catalog,
                                     CatalogTemplateLayout catalogTemplateLayout,
                                     CatalogFieldList catalogFieldList,
                                     CatalogField catalogField,
                                     Preferences preferences) {
    super(parent, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
  }


  @Override
  protected List<AdditionalTabDescriptor> createAdditionalTabs() {
    // The && chain short-circuits from left to right, so the helper is asked about languages only
    // when the connection is remote.
    if (preferences.isRemoteConnection() && FIELD_TYPE_HELPER_INSTANCE.isSupportingMultipleLanguages(catalogField.getGUID(), catalogField.getFieldType(), catalogField.getValueInterpretation()) &&
        (catalogField.getMultipleLanguagesFieldType() != MultipleLanguagesFieldType.CHILD_FIELD)) {
      List<AdditionalTabDescriptor> result = new ArrayList<AdditionalTabDescriptor>();
      // The tab has no icon (null). The general field is the inherited panel reference; it is null
      // until the general tab has been created.
      result.add(new AdditionalTabDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.languages.label"),null, new Languages(this, general)));
      return result;
    } else {
      return null;
    }
  }
}
