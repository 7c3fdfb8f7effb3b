package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Dialog;

import javax.swing.JPanel;

/**
 * Field editor for fields whose values the catalog sets itself (the catalog name, the record ID):
 * only their general settings can be edited.
 */
public class FieldEditorDialogSpecialFieldsImpl extends FieldEditorDialogPlainImpl {

  public FieldEditorDialogSpecialFieldsImpl(Dialog parent, Catalog catalog,
                                    CatalogTemplateLayout catalogTemplateLayout,
                                    CatalogFieldList catalogFieldList,
                                    CatalogField catalogField,
                                    Preferences preferences) {
    super(parent, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
  }

  protected JPanel createFieldValuesTab() {
    return null;
  }
}
