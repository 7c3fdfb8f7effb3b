package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.recordfilters.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.prefs.RecordFilter;

import javax.swing.JPanel;

public class RecordFilters extends BasePanel
{
	
	/**
	 * Created once per class from the "preferences" bundle with this class's loader. All instances
	 * share it.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(RecordFilters.class.getClassLoader(), "preferences");
	/**
	 * Storage key for the last selected record filter. The "_RF" ending keeps it apart from the
	 * keys of the print set and record view set panels, so each panel remembers its own selection.
	 */
	private static final String LRU_SELECTED_SET = "LRU_SELECTED_RF";
	
	public RecordFilters(Preferences preferences)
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
		return "RecordFilters";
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
		// Notifies through the record-filter method of the set change manager, with this panel as
		// the source of the event.
		preferences.getSetChangeManager()
			.fireRecordFilterChanges(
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
		// This is the recordfilters DefaultView, not the print set view of the same name. The item
		// must be a RecordFilter, or the cast throws a ClassCastException.
		DefaultView recordFilterConfigurationView =
			new DefaultView(this, (RecordFilter) currentItem);
		return recordFilterConfigurationView;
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
		// Takes the filters owned by the user from the user root. None of the getters in the chain
		// is checked for null.
		return getPreferences().getUserRoot().getRecordFiltersList();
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
		// Shared filters live in the server settings, which keeps them apart from the user's own
		// list.
		return getPreferences().getServerRoot().getServerSettings().getRecordFiltersList();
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
		// The identifier is "$" plus the action plus the type name, in the same form as the other
		// set panels.
		return "$ViewSharedRecordFilter";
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
		return "$CreateSharedRecordFilter";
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
		return "$ModifySharedRecordFilter";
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
		return "$DeleteSharedRecordFilter";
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
		return "$SetDefaultSharedRecordFilter";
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
		return "$ManageUserRecordFilters";
	}
	
	/**
	 * Returns the deletion confirmation message.
	 * 
	 * @return
	 */
	@Override
	protected String getDeleteSetMessage(String setName)
	{
		// The set name goes into the message as its only format argument.
		String message =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.recordfilters.actions.delete.dialog.message.label",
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
				"prefs.dialog.recordfilters.actions.delete.dialog.title.label");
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
				"prefs.dialog.recordfilters.errors.invalidname.title.label");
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
				"prefs.dialog.recordfilters.errors.invalidname.message.label");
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
				"prefs.dialog.recordfilters.notenoughpermissionstoviewthisset.label");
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
				"prefs.dialog.recordfilters.selector.title.label");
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
				"prefs.dialog.recordfilters.selector.action.copy.label");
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
				"prefs.dialog.recordfilters.selector.action.copy.tooltip.label");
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
				"prefs.dialog.recordfilters.selector.action.delete.label");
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
				"prefs.dialog.recordfilters.selector.action.delete.tooltip.label");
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
				"prefs.dialog.recordfilters.selector.action.description.tooltip.label");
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
				"prefs.dialog.recordfilters.selector.action.rename.label");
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
				"prefs.dialog.recordfilters.selector.action.rename.tooltip.label");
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
				"prefs.dialog.recordfilters.selector.action.default.label");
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
				"prefs.dialog.recordfilters.selector.action.default.tooltip.label");
		return tooltip;
	}
	
}
