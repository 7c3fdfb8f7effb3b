/*
 * Overrides nothing in the plain field editor dialog and only forwards the constructor arguments,
 * so every tab, the field values tab included, is built as the superclass builds it.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Dialog;

/**
 * Field editor for time-of-day fields; they have no initial or fallback value.
 */
public class FieldEditorDialogTimeOnlyImpl extends FieldEditorDialogPlainImpl {

  /**
   * Takes the superclass's six arguments and passes them straight on in the same order.
   */
  public FieldEditorDialogTimeOnlyImpl(Dialog parent, Catalog catalog,
                                    CatalogTemplateLayout catalogTemplateLayout,
                                    CatalogFieldList catalogFieldList,
                                    CatalogField catalogField,
                                    Preferences preferences) {
    super(parent, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
  }
}
