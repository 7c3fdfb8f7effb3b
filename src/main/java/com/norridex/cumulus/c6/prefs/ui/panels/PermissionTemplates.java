/*
 * Fits permission templates into the preferences dialog as one kind of named set by giving
 * BasePanel what is specific to that kind. It supplies a DefaultView editor for the chosen
 * template and change events routed through firePermissionTemplateChanges. It also supplies bundle
 * texts under prefs.dialog.permissiontemplates, the server and user template lists, the permission
 * names that guard shared and user templates, a key from getLRUKey and an export base name. Each
 * override is a constant, a single bundle lookup or a single call.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.permissiontemplates.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.prefs.PermissionTemplate;

import javax.swing.JPanel;

public class PermissionTemplates extends BasePanel
{
	/**
	 * Loaded once from the "preferences" bundle through this class's class loader, and shared by
	 * every instance.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PermissionTemplates.class.getClassLoader(), "preferences");
	/**
	 * Differs from the keys of the category view set and metadata template panels, so the three
	 * panels never return the same value.
	 */
	private static final String LRU_SELECTED_SET = "LRU_SELECTED_PT";

	public PermissionTemplates(Preferences inPreferences)
	{
		super(inPreferences);
	}

	@Override
	protected JPanel createConfigurationInstance(Item inItem)
	{
		// This DefaultView comes from the permissiontemplates package; passing any item that is
		// not a PermissionTemplate throws ClassCastException.
		return new DefaultView(this, (PermissionTemplate) inItem);
	}

	@Override
	protected void fireItemChanges(int inChangeType, String inItemID)
	{
		// Passes the change type through unchanged and wraps the item ID in a SetChangeEvent whose
		// source is this panel.
		getPreferences().getSetChangeManager().firePermissionTemplateChanges(inChangeType, new SetChangeEvent(this, inItemID));
	}

	@Override
	protected String getDeleteSetMessage(String inItemID)
	{
		// The item ID fills the bundle message as its single format argument.
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.actions.delete.dialog.message.label", new Object[]
		{ inItemID });
	}

	@Override
	protected String getDeleteSetTitle()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.actions.delete.dialog.title.label");
	}

	@Override
	protected String getInvalidNameErrorMessage()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.errors.invalidname.message.label");
	}

	@Override
	protected String getInvalidNameErrorTitle()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.errors.invalidname.title.label");
	}

	@Override
	protected String getItemChooserPrefixLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.title.label");
	}

	@Override
	protected String getItemCopyLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.copy.label");
	}

	@Override
	protected String getItemCopyTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.copy.tooltip.label");
	}

	@Override
	protected String getItemDeleteLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.delete.label");
	}

	@Override
	protected String getItemDeleteTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.delete.tooltip.label");
	}

	@Override
	public ItemManager getItemManagerServer()
	{
		// Shared templates are read from the server settings; the user's own templates come from
		// the user root in getItemManagerUser.
		return getPreferences().getServerRoot().getServerSettings().getPermissionTemplatesList();
	}

	@Override
	public ItemManager getItemManagerUser()
	{
		return getPreferences().getUserRoot().getPermissionTemplatesList();
	}

	@Override
	protected String getItemRenameLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.rename.label");
	}

	@Override
	protected String getItemRenameTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.rename.tooltip.label");
	}

	@Override
	protected String getItemSetDefaultLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.default.label");
	}

	@Override
	protected String getItemSetDefaultTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.default.tooltip.label");
	}

	@Override
	protected String getItemDescriptionTooltip()
	{
		// This key ends in description.tooltip.label, matching the metadata templates panel.
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.selector.action.description.tooltip.label");
	}

	@Override
	protected String getLRUKey()
	{
		return LRU_SELECTED_SET;
	}

	@Override
	protected String getNotEnoughPermissionsToViewSetLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.notenoughpermissionstoviewthisset.label");
	}

	@Override
	public String getPermissionCreateSharedSet()
	{
		return "$CreateSharedPermissionTemplate";
	}

	@Override
	public String getPermissionDeleteSharedSet()
	{
		return "$DeleteSharedPermissionTemplate";
	}

	@Override
	public String getPermissionManageUserSets()
	{
		// Only the user-set name uses the plural "Templates"; the shared-set names use the
		// singular.
		return "$ManageUserPermissionTemplates";
	}

	@Override
	public String getPermissionModifySharedSet()
	{
		return "$ModifySharedPermissionTemplate";
	}

	@Override
	protected String getPermissionSetDefaultSharedSet()
	{
		// Names the right needed to mark a shared permission template as the default.
		return "$SetDefaultSharedPermissionTemplate";
	}

	@Override
	public String getPermissionViewSharedSet()
	{
		return "$ViewSharedPermissionTemplate";
	}

	@Override
	protected String getExportBaseFileName()
	{
		// Returned as the export base file name for permission templates.
		return "PermissionTemplates";
	}
}
