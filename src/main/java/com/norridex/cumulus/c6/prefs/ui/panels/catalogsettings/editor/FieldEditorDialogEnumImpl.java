/*
 * Editor for enum fields that shares one values panel between two tabs. The base dialog asks for
 * the general tab first, and the general tab needs the values panel, so it creates and caches that
 * panel. The later call for the field-values tab then returns the same cached instance. An extra
 * enum-editor tab with an icon is also built eagerly.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.EnumFieldValues;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.FieldValuesEnumImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.GeneralEnumImpl;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class FieldEditorDialogEnumImpl extends FieldEditorDialogPlainImpl {

	/**
	 * These fields have no initializers on purpose: they are set during the base constructor, and
	 * an explicit "= null" would reset them after super returns.
	 */
	private FieldValuesEnumImpl fieldValuesEnum;
	private GeneralEnumImpl generalEnum;

	public FieldEditorDialogEnumImpl(Dialog parent, Catalog catalog, CatalogTemplateLayout catalogTemplateLayout, CatalogFieldList catalogFieldList,
	                                 CatalogField catalogField, Preferences preferences){
		super( parent, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
	}

	@Override
	protected JPanel createGeneralTab() {
		if(generalEnum==null) {
			// Calling createFieldValuesTab here creates the values panel early, so the general tab
			// and the field-values tab use one and the same instance.
			generalEnum = new GeneralEnumImpl(this, (FieldValuesEnumImpl)createFieldValuesTab());
		}
		return generalEnum;
	}

	@Override
	protected JPanel createFieldValuesTab() {
		if(fieldValuesEnum==null) {
			fieldValuesEnum = new FieldValuesEnumImpl(this);
		}
		return fieldValuesEnum;
	}

	@Override
	protected List<AdditionalTabDescriptor> createAdditionalTabs() {
		List<AdditionalTabDescriptor> result = new ArrayList<AdditionalTabDescriptor>();
		// Uses the panel constructor, so the enum editor is built with the dialog rather than on
		// first activation.
		result.add(new AdditionalTabDescriptor(
				bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.enumeditor.label"),
				bundleHelper.getImageIconFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.enumeditor.image"),
				new EnumFieldValues(this)));
		return result;
	}


}
