/*
 * Supplies the category-field texts for the Fields panel. Each getter reads one key built from
 * PREFIX in the "preferences" bundle. The constructor hands all data to Fields.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

/**
 * The category fields of a catalog or catalog template, with the texts of the category field table.
 */
public class CategoryFields extends Fields
{
	/**
	 * Static, so it is ready when Fields' constructor calls these getters, before any instance
	 * field here is set.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryFields.class.getClassLoader(), "preferences");
	/**
	 * For example, PREFIX + "border.label" gives
	 * "prefs.dialog.catalogsettings.defaultview.categoryfields.border.label".
	 */
	private static final String PREFIX = "prefs.dialog.catalogsettings.defaultview.categoryfields.";

	public CategoryFields(Preferences preferences, Catalog catalog, CatalogTemplateLayout catalogTemplateLayout, CatalogFieldList catalogFieldList)
	{
		// The superclass constructor builds the table and its actions, which call the label
		// getters below during this call.
		super(preferences, catalog, catalogTemplateLayout, catalogFieldList);
	}

	protected String getActionTableBorderTitle()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "border.label");
	}

	protected String getPropertiesLabel()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "actions.properties.label");
	}

	protected String getAddFieldLabel()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "actions.add.label");
	}

	protected String getAddFieldDialogTitle()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "addfielddialog.title.label");
	}

	protected String getDeleteFieldLabel()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "actions.delete.label");
	}

	/**
	 * Fields shows this text when the layout is a live catalog (CatalogSettingsRoot), and the
	 * template text otherwise.
	 */
	protected String getDeleteFieldFromCatalogWarning()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "delete.fromcatalog.warning.label");
	}

	protected String getDeleteFieldFromTemplateWarning()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "delete.fromtemplate.warning.label");
	}

	protected String getDeleteFieldSelectionPopupTitle()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "delete.selection.title.label");
	}

	protected String getDeleteFieldWarningTitle()
	{
		return bundleHelper.getStringFromBundle(PREFIX + "delete.warning.title.label");
	}
}
