/*
 * Fits metadata templates into the preferences dialog as one kind of named set by giving BasePanel
 * everything specific to that kind. It supplies a DefaultView editor for the chosen template and
 * change events routed through the change manager's metadata template method. It also supplies
 * bundle texts under prefs.dialog.metadatatemplates, the server and user template lists, the
 * permission names for shared and user templates, a key from getLRUKey and an export base name.
 * Each override is a constant, a single bundle lookup or a single call.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.metadatatemplates.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.prefs.MetadataTemplate;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class MetadataTemplates extends BasePanel
{
	@SuppressWarnings("unused")
	private static final Logger log = Logging.getLogger(MetadataTemplates.class);

	/**
	 * Loaded once from the "preferences" bundle through this class's class loader, and shared by
	 * every instance.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(MetadataTemplates.class.getClassLoader(), "preferences");
	/**
	 * Differs from LRU_SELECTED_CVS and LRU_SELECTED_PT in the sibling panels, so no two panels
	 * return the same key.
	 */
	private static final String LRU_SELECTED_SET = "LRU_SELECTED_MT";

	public MetadataTemplates(Preferences inPreferences)
	{
		super(inPreferences);
	}

	@Override
	protected JPanel createConfigurationInstance(Item inItem)
	{
		// This DefaultView is the one in the metadatatemplates package, not the permission
		// templates class of the same simple name; a non-MetadataTemplate item throws
		// ClassCastException.
		return new DefaultView(this, (MetadataTemplate) inItem);
	}

	@Override
	protected void fireItemChanges(int inChangeType, String inItemID)
	{
		// The change type and item ID go unchanged to fireMetadataTemplateChanges, with this panel
		// as the event source.
		getPreferences().getSetChangeManager().fireMetadataTemplateChanges(inChangeType, new SetChangeEvent(this, inItemID));
	}

	@Override
	protected String getDeleteSetMessage(String inItemID)
	{
		// The item ID is the sole format argument of the bundle message.
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.actions.delete.dialog.message.label", new Object[]
		{ inItemID });
	}

	@Override
	protected String getDeleteSetTitle()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.actions.delete.dialog.title.label");
	}

	@Override
	protected String getInvalidNameErrorMessage()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.errors.invalidname.message.label");
	}

	@Override
	protected String getInvalidNameErrorTitle()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.errors.invalidname.title.label");
	}

	@Override
	protected String getItemChooserPrefixLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.title.label");
	}

	@Override
	protected String getItemCopyLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.copy.label");
	}

	@Override
	protected String getItemCopyTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.copy.tooltip.label");
	}

	@Override
	protected String getItemDeleteLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.delete.label");
	}

	@Override
	protected String getItemDeleteTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.delete.tooltip.label");
	}

	@Override
	public ItemManager getItemManagerServer()
	{
		// Shared templates come from the server settings, while getItemManagerUser reads the user
		// root's template list.
		return getPreferences().getServerRoot().getServerSettings().getMetadataTemplatesList();
	}

	@Override
	public ItemManager getItemManagerUser()
	{
		return getPreferences().getUserRoot().getMetadataTemplatesList();
	}

	@Override
	protected String getItemRenameLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.rename.label");
	}

	@Override
	protected String getItemRenameTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.rename.tooltip.label");
	}

	@Override
	protected String getItemSetDefaultLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.default.label");
	}

	@Override
	protected String getItemSetDefaultTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.default.tooltip.label");
	}

	@Override
	protected String getItemDescriptionTooltip()
	{
		// This key ends in description.tooltip.label, like the permission templates key.
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.selector.action.description.tooltip.label");
	}

	@Override
	protected String getLRUKey()
	{
		return LRU_SELECTED_SET;
	}

	@Override
	protected String getNotEnoughPermissionsToViewSetLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.notenoughpermissionstoviewthisset.label");
	}

	@Override
	public String getPermissionCreateSharedSet()
	{
		// The permission names are fixed strings; the user-set name uses the plural "Templates",
		// while the shared-set names use the singular.
		return "$CreateSharedMetadataTemplate";
	}

	@Override
	public String getPermissionDeleteSharedSet()
	{
		return "$DeleteSharedMetadataTemplate";
	}

	@Override
	public String getPermissionManageUserSets()
	{
		return "$ManageUserMetadataTemplates";
	}

	@Override
	public String getPermissionModifySharedSet()
	{
		return "$ModifySharedMetadataTemplate";
	}

	@Override
	protected String getPermissionSetDefaultSharedSet()
	{
		// Names the right needed to make a shared template the default.
		return "$SetDefaultSharedMetadataTemplate";
	}

	@Override
	public String getPermissionViewSharedSet()
	{
		return "$ViewSharedMetadataTemplate";
	}

	@Override
	protected String getExportBaseFileName()
	{
		// Returned as the export base file name for this kind of set.
		return "MetadataTemplates";
	}
}
