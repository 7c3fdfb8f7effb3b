/*
 * Shows category view sets in the preferences dialog as one kind of named set, giving BasePanel
 * the editor panel, bundle texts, permission names, item managers and change events for that kind.
 * It also adds a popup action, for administrators only, that walks the selected set's own category
 * field list and then the field list of each of its tables. For each field whose UID is missing
 * from the global category field definition map, it asks whether to remove that field. Decisions
 * ticked as "always apply" go into two sets made fresh for each run, so an answer given in one
 * list also settles the same UID in every later list of that run.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemDescriptor;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets.ContentPanel;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.CategoryField;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.CategoryViewSetTableList;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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
 * Each text hook reads one key under prefs.dialog.categoryviewsets from the shared bundle, and
 * each permission hook returns a fixed name.
 */
public class CategoryViewSets extends BasePanel
{
	/**
	 * Loaded once for the class from the "preferences" bundle through this class's class loader,
	 * and shared by every instance.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryViewSets.class.getClassLoader(), "preferences");
	/**
	 * Differs from LRU_SELECTED_MT and LRU_SELECTED_PT in the sibling panels, so no two of the
	 * three panels return the same key from getLRUKey.
	 */
	private static final String LRU_SELECTED_SET = "LRU_SELECTED_CVS";

	public CategoryViewSets(Preferences inPreferences)
	{
		super(inPreferences);
	}

	@Override
	protected JPanel createConfigurationInstance(Item inItem)
	{
		// Throws ClassCastException if given an item that is not a CategoryViewSet.
		return new ContentPanel(this, (CategoryViewSet) inItem);
	}

	@Override
	protected void fireItemChanges(int inChangeType, String inItemID)
	{
		// The change type passes through unchanged; the item ID travels in a SetChangeEvent whose
		// source is this panel.
		getPreferences().getSetChangeManager().fireCategoryViewSetChanges(inChangeType, new SetChangeEvent(this, inItemID));
	}

	@Override
	protected String getDeleteSetMessage(String inItemID)
	{
		// The item ID is the sole format argument of the bundle message.
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.actions.delete.dialog.message.label", new Object[]
		{ inItemID });
	}

	@Override
	protected String getDeleteSetTitle()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.actions.delete.dialog.title.label");
	}

	@Override
	protected String getInvalidNameErrorMessage()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.errors.invalidname.message.label");
	}

	@Override
	protected String getInvalidNameErrorTitle()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.errors.invalidname.title.label");
	}

	@Override
	protected String getItemChooserPrefixLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.title.label");
	}

	@Override
	protected String getItemCopyLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.copy.label");
	}

	@Override
	protected String getItemCopyTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.copy.tooltip.label");
	}

	@Override
	protected String getItemDeleteLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.delete.label");
	}

	@Override
	protected String getItemDeleteTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.delete.tooltip.label");
	}

	@Override
	public ItemManager getItemManagerServer()
	{
		// Shared sets come from the server settings, while getItemManagerUser reads the same kind
		// of list from the user root.
		return getPreferences().getServerRoot().getServerSettings().getCategoryViewSetList();
	}

	@Override
	public ItemManager getItemManagerUser()
	{
		return getPreferences().getUserRoot().getCategoryViewSetList();
	}

	@Override
	protected String getItemRenameLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.rename.label");
	}

	@Override
	protected String getItemRenameTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.rename.tooltip.label");
	}

	@Override
	protected String getItemSetDefaultLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.default.label");
	}

	@Override
	protected String getItemSetDefaultTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.default.tooltip.label");
	}

	@Override
	protected String getItemDescriptionTooltip()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.description.label");
	}

	@Override
	protected String getLRUKey()
	{
		return LRU_SELECTED_SET;
	}

	@Override
	protected String getNotEnoughPermissionsToViewSetLabel()
	{
		return bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.notenoughpermissionstoviewthisset.label");
	}

	@Override
	public String getPermissionCreateSharedSet()
	{
		// Each permission hook returns a constant name; a change here changes which right the user
		// must hold for that action.
		return "$CreateSharedCategoryViewSet";
	}

	@Override
	public String getPermissionDeleteSharedSet()
	{
		return "$DeleteSharedCategoryViewSet";
	}

	@Override
	public String getPermissionManageUserSets()
	{
		return "$ManageUserCategoryViewSet";
	}

	@Override
	public String getPermissionModifySharedSet()
	{
		return "$ModifySharedCategoryViewSet";
	}

	@Override
	protected String getPermissionSetDefaultSharedSet()
	{
		return "$SetDefaultSharedCategoryViewSet";
	}

	@Override
	public String getPermissionViewSharedSet()
	{
		return "$ViewSharedCategoryViewSet";
	}

	@Override
	protected String getExportBaseFileName()
	{
		return "CategoryViewSets";
	}

	/**
	 * Non-administrators get the popup with nothing added; administrators get a separator and then
	 * the clean-up entry.
	 */
	@Override
	protected void addAdditionalSetFunctions(final UserContext userContext, JPopupMenu popupMenu)
	{
		// The field clean-up action is offered to administrators only.
		if (userContext.isAdmin())
		{
			popupMenu.addSeparator();
			popupMenu.add(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.cleanfields.label"))
			{
				@Override
				public void actionPerformed(ActionEvent inAE)
				{
					// Uses the set that is selected in the chooser when the entry is clicked, not
					// the one selected when the menu was built.
					String itemID = (String) itemChooser.getSelectedItem();
					ItemDescriptor descriptor = getItemDescriptor(itemID);
					Item item = descriptor.getItem();
					// If the descriptor's item is not a category view set, nothing is checked and
					// no message appears.
					if (item instanceof CategoryViewSet)
					{
						Map<String, FieldDefinition> fieldDefinitionMap = preferences.getGlobalCategoryFieldDefinitionMap();
						CategoryViewSet categoryViewSet = (CategoryViewSet) item;
						// Both sets are new on every click, so "always apply" answers last for one
						// run only, but they are shared by the main list and all the tables of
						// that run.
						Set<String> fieldsToAlwaysKeep = new HashSet<String>();
						Set<String> fieldsToAlwaysDelete = new HashSet<String>();
						// The set's main field list is checked first; if the user cancels there,
						// no table list is visited.
						if (checkCategoryViewList(fieldDefinitionMap, categoryViewSet.getCategoryFieldList(), fieldsToAlwaysKeep, fieldsToAlwaysDelete))
						{
							CategoryViewSetTableList categoryViewSetTableList = categoryViewSet.getCategoryViewSetTableList();
							Set<String> categoryViewSetTableNames = categoryViewSetTableList.getCategoryViewSetTableNames();
							for (String categoryViewSetTableName : categoryViewSetTableNames)
							{
								// A cancel inside any table stops the loop, so the remaining
								// tables go unchecked, while fields already removed stay removed.
								if (!checkCategoryViewList(fieldDefinitionMap, categoryViewSetTableList.getCategoryViewSetTable(categoryViewSetTableName).getCategoryFieldList(), fieldsToAlwaysKeep, fieldsToAlwaysDelete))
								{
									break;
								}
							}
						}
						// Shown after every run on a category view set, including one the user
						// cancelled.
						JOptionPane.showMessageDialog(CategoryViewSets.this, bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.cleanfields.finished.label"));
					}
				}
			});
		}
	}

	/**
	 * Built by the first missing field and reused for every later question while this panel lives,
	 * so the checkbox keeps whatever state the user last left it in.
	 */
	private JPanel cleanUpMessagePanel = null;
	private JLabel cleanUpMessageLabel = null;
	private JCheckBox cleanUpAlwaysApplyBox = null;

	/**
	 * Fields whose UID is in the map are never touched. The method returns false only on Cancel,
	 * which tells the caller to stop, and true once every field has been handled. Example: UID u7
	 * is absent and the user picks Yes with the box ticked. The field is removed from this list
	 * and u7 is added to fieldsToAlwaysDelete, so a later table that holds u7 loses it without a
	 * dialog.
	 */
	private boolean checkCategoryViewList(Map<String, FieldDefinition> globalCategoryFieldDefinitionMap, CategoryFieldList categoryFieldList, Set<String> fieldsToAlwaysKeep, Set<String> fieldsToAlwaysDelete)
	{
		List<CategoryField> categoryFields = categoryFieldList.getCategoryFields();
		for (CategoryField categoryField : categoryFields)
		{
			String categoryFieldUID = categoryField.getUID();
			if (!globalCategoryFieldDefinitionMap.containsKey(categoryFieldUID))
			{
				if (cleanUpMessagePanel == null)
				{
					cleanUpMessagePanel = new JPanel(new GridBagLayout());
					cleanUpMessageLabel = new JLabel();
					cleanUpMessagePanel.add(cleanUpMessageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					cleanUpAlwaysApplyBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.cleanfields.alwaysapply.checkbox.label"));
					cleanUpMessagePanel.add(cleanUpAlwaysApplyBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				// The label is updated even when a remembered decision will skip the dialog.
				cleanUpMessageLabel.setText(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.selector.action.cleanfields.question.label", new Object[] { categoryField.getFieldName() }));
				// Remembered decisions skip the dialog: YES removes the field, NO keeps it.
				int answer = fieldsToAlwaysKeep.contains(categoryFieldUID) ? JOptionPane.NO_OPTION : fieldsToAlwaysDelete.contains(categoryFieldUID) ? JOptionPane.YES_OPTION : JOptionPane.showConfirmDialog(this, cleanUpMessagePanel);
				// showConfirmDialog with no option type offers Yes, No and Cancel. Closing the
				// window returns CLOSED_OPTION, which falls to the keep branch just as No does.
				if (answer == JOptionPane.CANCEL_OPTION)
				{
					return false;
				}
				if (answer == JOptionPane.YES_OPTION)
				{
					categoryFieldList.remove(categoryField);
					// The checkbox is read even for remembered answers; adding a UID that is
					// already in a set changes nothing.
					if (cleanUpAlwaysApplyBox.isSelected())
					{
						fieldsToAlwaysDelete.add(categoryFieldUID);
					}
				}
				else
				{
					// A field that is kept with the box ticked is never asked about again in this
					// run.
					if (cleanUpAlwaysApplyBox.isSelected())
					{
						fieldsToAlwaysKeep.add(categoryFieldUID);
					}
				}
			}
		}
		return true;
	}
}
