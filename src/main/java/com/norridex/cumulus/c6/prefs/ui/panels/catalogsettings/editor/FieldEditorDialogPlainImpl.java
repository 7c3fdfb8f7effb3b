/*
 * Base field editor dialog for plain fields. It passes true as the second superclass argument,
 * builds a General panel for the general tab and a FieldValuesPlainImpl panel for the values tab,
 * and offers no extra tabs.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.FieldValuesPlainImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.General;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JPanel;

public class FieldEditorDialogPlainImpl extends FieldEditorDialog {
  /**
   * Keeps the General panel made by createGeneralTab so subclasses can reach it, for example to
   * hand it to another tab; it stays null until that method has run.
   */
  protected General general;

  public FieldEditorDialogPlainImpl(Dialog parent, Catalog catalog,
                                    CatalogTemplateLayout catalogTemplateLayout,
                                    CatalogFieldList catalogFieldList,
                                    CatalogField catalogField,
                                    Preferences preferences) {
    super(parent, true, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
  }

  protected JPanel createGeneralTab() {
    general = new General(this);
    return general;
  }


  protected JPanel createFieldValuesTab() {
    return new FieldValuesPlainImpl(this);
  }

  protected List<AdditionalTabDescriptor> createAdditionalTabs() {
    // Signals "no extra tabs" with null rather than an empty list.
    return null;
  }
}
