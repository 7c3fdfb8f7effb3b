/*
 * Differs from the plain field editor dialog only in the panel it supplies for the field values
 * tab, and its constructor forwards every argument unchanged.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.FieldValuesRatingImpl;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Dialog;

import javax.swing.JPanel;

/**
 * Field editor whose field values tab edits the initial and fallback values with the FieldValuesRatingImpl tab.
 */
public class FieldEditorDialogRatingImpl extends FieldEditorDialogPlainImpl {

  /**
   * Takes the same six arguments, in the same order, as the superclass constructor.
   */
  public FieldEditorDialogRatingImpl(Dialog parent, Catalog catalog,
                                    CatalogTemplateLayout catalogTemplateLayout,
                                    CatalogFieldList catalogFieldList,
                                    CatalogField catalogField,
                                    Preferences preferences) {
    super(parent, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
  }

  /**
   * Returns a fresh FieldValuesRatingImpl on each call and passes this dialog to it, so the tab is
   * tied to this editor instance.
   */
  protected JPanel createFieldValuesTab() {
    return new FieldValuesRatingImpl(this);
  }
}
