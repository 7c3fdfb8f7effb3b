package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemDescriptor;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.recordviewsets.TableChooserPanel;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordFieldOptions;
import com.norridex.cumulus.prefs.RecordView;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.prefs.RecordViewSetTableList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Preferences panel for record view sets. Besides the usual set-specific parts, it uses a table
 * chooser as its configuration view. For administrators it also offers an action that walks every
 * record view of the selected set and asks, field by field, whether to remove fields that have no
 * global definition.
 */
public class RecordViewSets extends BasePanel
{
	
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(RecordViewSets.class.getClassLoader(), "preferences");
	private static final String LRU_SELECTED_SET = "LRU_SELECTED_RVS";
	
	public RecordViewSets(Preferences preferences)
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
		return "RecordViewSets";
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
		preferences.getSetChangeManager()
			.fireRecordViewSetChanges(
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
		// Record view sets get a TableChooserPanel instead of a DefaultView. The item must be a
		// RecordViewSet, or the cast fails.
		TableChooserPanel recordViewSetConfigurationView =
			new TableChooserPanel(this, (RecordViewSet) currentItem);
		return recordViewSetConfigurationView;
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
		return getPreferences().getUserRoot().getRecordViewSetList();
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
		return getPreferences().getServerRoot().getServerSettings().getRecordViewSetList();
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
		return "$ViewSharedRecordViewSet";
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
		return "$CreateSharedRecordViewSet";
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
		return "$ModifySharedRecordViewSet";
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
		return "$DeleteSharedRecordViewSet";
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
		return "$SetDefaultSharedRecordViewSet";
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
		return "$ManageUserRecordViewSet";
	}
	
	/**
	 * Returns the deletion confirmation message.
	 * 
	 * @return
	 */
	@Override
	protected String getDeleteSetMessage(String setName)
	{
		String message =
			bundleHelper.getStringFromBundle(
				"prefs.dialog.recordviewsets.actions.delete.dialog.message.label",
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
				"prefs.dialog.recordviewsets.actions.delete.dialog.title.label");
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
				"prefs.dialog.recordviewsets.errors.invalidname.title.label");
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
				"prefs.dialog.recordviewsets.errors.invalidname.message.label");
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
				"prefs.dialog.recordviewsets.notenoughpermissionstoviewthisset.label");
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
				"prefs.dialog.recordviewsets.selector.title.label");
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
				"prefs.dialog.recordviewsets.selector.action.copy.label");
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
				"prefs.dialog.recordviewsets.selector.action.copy.tooltip.label");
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
				"prefs.dialog.recordviewsets.selector.action.delete.label");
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
				"prefs.dialog.recordviewsets.selector.action.delete.tooltip.label");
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
				"prefs.dialog.recordviewsets.selector.action.description.tooltip.label");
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
				"prefs.dialog.recordviewsets.selector.action.rename.label");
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
				"prefs.dialog.recordviewsets.selector.action.rename.tooltip.label");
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
				"prefs.dialog.recordviewsets.selector.action.default.label");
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
				"prefs.dialog.recordviewsets.selector.action.default.tooltip.label");
		return tooltip;
	}
	
	/**
	 * Adds any additional menu items to the given popup menu.
	 * For administrators this is an action that cleans up fields
	 * no longer defined globally.
	 * 
	 * @param userContext
	 * @param menu
	 */
	@Override
	protected void addAdditionalSetFunctions(
		UserContext userContext, JPopupMenu menu)
	{
		// Only administrators get the separator and the clean-up action. For everyone else the
		// menu stays unchanged.
		if (userContext.isAdmin())
		{
			menu.addSeparator();
			
			menu.add(
				new AbstractAction(
					bundleHelper.getStringFromBundle(
						"prefs.dialog.recordviewsets.selector.action.cleanfields.label"))
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// The chooser holds set IDs as strings, so the selected entry is used
						// directly as the ID for the descriptor lookup.
						String itemID = (String) itemChooser.getSelectedItem();
						ItemDescriptor descriptor = getItemDescriptor(itemID);
						Item item = descriptor.getItem();
						// If the item is not a RecordViewSet, including a null item, nothing is
						// checked and no message is shown.
						if (item instanceof RecordViewSet)
						{
							// Map of globally defined fields, keyed by field UID. A record view
							// field whose UID is not a key here counts as undefined.
							Map<String, FieldDefinition> fieldMap =
								preferences.getGlobalRecordFieldDefinitionMap();
							RecordViewSet set = (RecordViewSet) item;
							
							/* check the main table first */
							boolean proceed = true;
							// Both sets are created once per run and shared by the main table and
							// all aux tables. A choice made with "always apply" therefore also
							// answers the same field UID in later views and tables of this run,
							// but not in later runs.
							Set<String> alwaysKeepFields = new HashSet<String>();
							Set<String> alwaysDeleteFields = new HashSet<String>();
							// Accumulates with &=, so one cancel in the main table skips all aux
							// tables.
							proceed &= checkRecordViewList(fieldMap, set.getRecordViewList(), alwaysKeepFields, alwaysDeleteFields);
							
							/* check the aux tables */
							if (proceed)
							{
								/* make sure we check all record view lists */
								RecordViewSetTableList recordViewSetTableList = set.getRecordViewSetTableList();
								Set<String> tableNames = recordViewSetTableList.getRecordViewSetTableNames();
								for (String tableName : tableNames)
								{
									RecordViewList recordViewList =
										recordViewSetTableList.getRecordViewSetTable(tableName).getRecordViewList();
									
									proceed &= checkRecordViewList(fieldMap, recordViewList, alwaysKeepFields, alwaysDeleteFields);
									
									if (!proceed)
									{
										// Stops at the first cancel. Fields removed before the
										// cancel stay removed.
										break;
									}
								}
							}
							
							// Shown on every run that reached this point, whether the user
							// cancelled or not.
							JOptionPane.showMessageDialog(
								RecordViewSets.this,
								bundleHelper.getStringFromBundle(
									"prefs.dialog.recordviewsets.selector.action.cleanfields.finished.label"));
						}
					}
				});
		}
	}
	
	/**
	 * Built lazily by the first question and reused for all later questions and runs. The checkbox
	 * selection is never cleared in this class, so once it is ticked it stays ticked for the
	 * following prompts.
	 */
	private JPanel cleanUpMessagePanel = null;
	private JLabel cleanUpMessageLabel = null;
	private JCheckBox cleanUpAlwaysApplyBox = null;
	
	/**
	 * Asks for each field of the record views that is neither globally
	 * defined nor a separator whether it should be removed.
	 * 
	 * @param fieldMap
	 * @param recordViewList
	 * @param alwaysKeepFields
	 * @param alwaysDeleteFields
	 * @return false if the user cancelled
	 */
	private boolean checkRecordViewList(
		Map<String, FieldDefinition> fieldMap,
		RecordViewList recordViewList,
		Set<String> alwaysKeepFields,
		Set<String> alwaysDeleteFields)
	{
		/* remove, if we have to */
		Collection<String> uids = recordViewList.getRecordViewUIDs();
		// Walks every record view of the list. Removals change only the field list of the current
		// view.
		for (String uid : uids)
		{
			RecordView recordView = recordViewList.getRecordView(uid);
			RecordFieldOptions recordFieldOptions = recordView.getRecordFieldOptions();
			RecordFieldList recordFieldList = recordFieldOptions.getRecordFieldList();
			List<RecordField> recordFields = recordFieldList.getRecordFields();
			for (RecordField recordField : recordFields)
			{
				String fieldUID = recordField.getUID();
				// Separators have no global definition and are always kept, as are fields whose
				// UID is in the global map.
				if (fieldMap.containsKey(fieldUID) || recordField.isSeparator())
				{
					continue;
				}
				else
				{
					if (cleanUpMessagePanel == null)
					{
						cleanUpMessagePanel = new JPanel(new GridBagLayout());
						cleanUpMessageLabel = new JLabel();
						cleanUpMessagePanel.add(
							cleanUpMessageLabel,
							new GridBagConstraints(
								0,
								0,
								1,
								1,
								0.0,
								0.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0),
								0,
								0));
						cleanUpAlwaysApplyBox =
							new JCheckBox(
								bundleHelper
									.getStringFromBundle(
										"prefs.dialog.recordviewsets.selector.action.cleanfields.alwaysapply.checkbox.label"));
						cleanUpMessagePanel.add(
							cleanUpAlwaysApplyBox,
							new GridBagConstraints(
								0,
								1,
								1,
								1,
								0.0,
								0.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0),
								0,
								0));
					}
					// The label is updated before every question, including questions answered
					// from the remembered sets without showing a dialog.
					cleanUpMessageLabel
						.setText(
							bundleHelper
								.getStringFromBundle(
									"prefs.dialog.recordviewsets.selector.action.cleanfields.question.label",
									new Object[] { recordField.getFieldName() }));
					// Remembered answers come first, and "keep" is checked before "delete".
					// Otherwise a yes/no/cancel dialog is shown. Closing that dialog returns
					// CLOSED_OPTION, which falls into the final branch and keeps the field.
					int result =
						(alwaysKeepFields.contains(fieldUID))? JOptionPane.NO_OPTION
							: (alwaysDeleteFields.contains(fieldUID))? JOptionPane.YES_OPTION
								: JOptionPane.showConfirmDialog(RecordViewSets.this, cleanUpMessagePanel);
					// Cancel aborts at once and skips the remaining fields and views of this list.
					if (result == JOptionPane.CANCEL_OPTION)
					{
						return false;
					}
					else if (result == JOptionPane.YES_OPTION)
					{
						recordFieldList.remove(recordField);
						// The checkbox is read after every answer, including remembered ones, so a
						// field UID may be added again. The sets ignore duplicates.
						if (cleanUpAlwaysApplyBox.isSelected())
						{
							alwaysDeleteFields.add(fieldUID);
						}
					}
					else
					{
						if (cleanUpAlwaysApplyBox.isSelected())
						{
							alwaysKeepFields.add(fieldUID);
						}
					}
				}
			}
		}
		
		// True means every undefined field in this list was answered without a cancel.
		return true;
	}
	
}
