/*
 * Field editor dialog for label fields. It keeps the general tab inherited from
 * FieldEditorDialogPlainImpl, but uses a FieldValuesLabelImpl panel for the field-values tab and
 * adds one extra tab that holds a LabelEditor. Both panels get this dialog as their only
 * constructor argument.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.FieldValuesLabelImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.LabelEditor;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class FieldEditorDialogLabelImpl extends FieldEditorDialogPlainImpl {
  private LabelEditor enumEditor;

  public FieldEditorDialogLabelImpl(Dialog parent, Catalog catalog,
                                    CatalogTemplateLayout catalogTemplateLayout,
                                    CatalogFieldList catalogFieldList,
                                    CatalogField catalogField,
                                    Preferences preferences) {
    super(parent, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
  }

  protected JPanel createFieldValuesTab() {
    return new FieldValuesLabelImpl(this);
  }

  /**
   * Builds a new one-element list on every call. The descriptor pairs a localized title and icon
   * from bundleHelper with a newly constructed LabelEditor, so each call also yields a separate
   * editor instance.
   */
  protected List<AdditionalTabDescriptor> createAdditionalTabs() {
    List<AdditionalTabDescriptor> result = new ArrayList<AdditionalTabDescriptor>();
    result.add(new AdditionalTabDescriptor(
        bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.labeleditor.label"),
        bundleHelper.getImageIconFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.enumeditor.image"),
            new LabelEditor(this)
    ));
    return result;
  }

}
