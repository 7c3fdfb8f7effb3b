package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.prefs.PrintSet;

import javax.swing.JPanel;

/**
 * Preferences panel for print sets. It only supplies the print-set parts to BasePanel: the export
 * name, the change event, the configuration view, the user and server item managers, the
 * permission identifiers, the LRU key and the texts under "prefs.dialog.printsets".
 */
public class PrintSets extends BasePanel
{
	
	/**
	 * Loaded once for the class through its own class loader and shared by all instances. Every
	 * label and tooltip below is looked up in it by key.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrintSets.class.getClassLoader(), "preferences");
	/**
	 * Key for remembering the last selected print set. It ends in "_PS" and must stay different
	 * from the keys of the other set panels, or their remembered selections would overwrite each
	 * other.
	 */
	private static final String LRU_SELECTED_SET = "LRU_SELECTED_PS";
	
	public PrintSets(Preferences preferences)
	{
		super(preferences);
	}
	
	/**
	 * Returns the base file name used when exporting the sets.
	 * 
	 * @return 
	 */
	@Override
	protected String getExportBaseFileName()
	{
		return "PrintSets";
	}
	
	/**
	 * Fires a change event for the given set ID whose items have been
	 * modified in the specified manner.
	 * 
	 * @param state
	 * @param id
	 */
	@Override
	protected void fireItemChanges(int state, String id)
	{
		Preferences preferences = getPreferences();
		// Uses the print-set method of the set change manager. This panel is the event source, and
		// the state is passed on unchanged.
		preferences.getSetChangeManager()
			.firePrintSetChanges(
				state, new SetChangeEvent(this, id));
	}
	
	/**
	 * Returns a newly created configuration panel instance.
	 * 
	 * @param currentItem
	 * @return
	 */
	@Override
	protected JPanel createConfigurationInstance(Item currentItem)
	{
		// The cast requires the current item to be a PrintSet, and any other Item type fails here
		// with a ClassCastException. A null item passes the cast.
		DefaultView printSetConfigurationView =
			new DefaultView(this, (PrintSet) currentItem);
		return printSetConfigurationView;
	}
	
	/**
	 * Returns the ItemManager that manages user items for this
	 * item type.
	 * 
	 * @return the user ItemManager
	 */
	@Override
	public ItemManager getItemManagerUser()
	{
		// The chain assumes the preferences and the user root are both present.
		return getPreferences().getUserRoot().getPrintSetsList();
	}
	
	/**
	 * Returns the ItemManager that manages shared server items for
	 * this item type.
	 * 
	 * @return the server ItemManager
	 */
	@Override
	public ItemManager getItemManagerServer()
	{
		// Shared print sets come from the server settings rather than the user root, so this
		// manager and the user manager hold separate lists.
		return getPreferences().getServerRoot().getServerSettings().getPrintSetsList();
	}
	
	/**
	 * Returns the permission identifier string that indicates whether
	 * this user has permission to view shared items.
	 * 
	 * @return
	 */
	@Override
	public String getPermissionViewSharedSet()
	{
		// Each permission identifier is "$" followed by the action and the set type. The
		// RecordFilters and RecordViewSets panels use the same form with their own type names.
		return "$ViewSharedPrintSet";
	}
	
	/**
	 * Returns the permission identifier string that indicates whether
	 * this user can create shared items.
	 * 
	 * @return
	 */
	@Override
	public String getPermissionCreateSharedSet()
	{
		return "$CreateSharedPrintSet";
	}
	
	/**
	 * Returns the permission identifier string that indicates whether
	 * this user has permission to modify shared items.
	 * 
	 * @return
	 */
	@Override
	public String getPermissionModifySharedSet()
	{
		return "$ModifySharedPrintSet";
	}
	
	/**
	 * Returns the permission identifier string that indicates whether
	 * this user has permission to delete shared items.
	 * 
	 * @return
	 */
	@Override
	public String getPermissionDeleteSharedSet()
	{
		return "$DeleteSharedPrintSet";
	}
	
	/**
	 * Returns the permission identifier string that indicates whether
	 * this user has permission to set the default shared item.
	 * 
	 * @return
	 */
	@Override
	protected String getPermissionSetDefaultSharedSet()
	{
		return "$SetDefaultSharedPrintSet";
	}
	
	/**
	 * Returns the permission identifier string that indicates whether
	 * this user can manage items he has created.
	 * 
	 * @return
	 */
	@Override
	public String getPermissionManageUserSets()
	{
		return "$ManageUserPrintSets";
	}
	
	/**
	 * Returns the deletion confirmation message.
	 * 
	 * @return
	 */
	@Override
	protected String getDeleteSetMessage(String setName)
	{
		// The set name is the first and only format argument of this message.
		String message =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.actions.delete.dialog.message.label",
				new Object[] {setName});
		return message;
	}
	
	/**
	 * Returns the deletion confirmation title.
	 * 
	 * @return
	 */
	@Override
	protected String getDeleteSetTitle()
	{
		String title =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.actions.delete.dialog.title.label");
		return title;
	}
	
	/**
	 * Returns the error title for an invalid item name.
	 * 
	 * @return
	 */
	@Override
	protected String getInvalidNameErrorTitle()
	{
		String title =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.errors.invalidname.title.label");
		return title;
	}
	
	/**
	 * Returns the error message for an invalid item name.
	 * 
	 * @return
	 */
	@Override
	protected String getInvalidNameErrorMessage()
	{
		String message =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.errors.invalidname.message.label");
		return message;
	}
	
	/**
	 * Returns the label for the "not enough permissions to view this set"
	 * label.
	 * 
	 * @return
	 */
	@Override
	protected String getNotEnoughPermissionsToViewSetLabel()
	{
		String label =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.notenoughpermissionstoviewthisset.label");
		return label;
	}
	
	/**
	 * Returns the label for the item chooser panel title.
	 * 
	 * @return
	 */
	@Override
	protected String getItemChooserPrefixLabel()
	{
		String title =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.title.label");
		return title;
	}
	
	/**
	 * Returns the LRU storage key for this set type.
	 * 
	 * @return
	 */
	@Override
	protected String getLRUKey()
	{
		return LRU_SELECTED_SET;
	}
	
	/**
	 * Returns the label for the copy item menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemCopyLabel()
	{
		String label =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.copy.label");
		return label;
	}
	
	/**
	 * Returns the tooltip for the copy item menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemCopyTooltip()
	{
		String tooltip =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.copy.tooltip.label");
		return tooltip;
	}
	
	/**
	 * Returns the label for the delete item menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemDeleteLabel()
	{
		String label =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.delete.label");
		return label;
	}
	
	/**
	 * Returns the tooltip for the delete item menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemDeleteTooltip()
	{
		String tooltip =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.delete.tooltip.label");
		return tooltip;
	}
	
	/**
	 * Returns the tooltip for the item description menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemDescriptionTooltip()
	{
		String tooltip =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.description.tooltip.label");
		return tooltip;
	}
	
	/**
	 * Returns the label for the item rename menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemRenameLabel()
	{
		String label =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.rename.label");
		return label;
	}
	
	/**
	 * Returns the tooltip for the item rename menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemRenameTooltip()
	{
		String tooltip =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.rename.tooltip.label");
		return tooltip;
	}
	
	/**
	 * Returns the label for the item set default menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemSetDefaultLabel()
	{
		String label =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.default.label");
		return label;
	}
	
	/**
	 * Returns the tooltip for the item set default menu item.
	 * 
	 * @return
	 */
	@Override
	protected String getItemSetDefaultTooltip()
	{
		String tooltip =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.printsets.selector.action.default.tooltip.label");
		return tooltip;
	}
	
}
