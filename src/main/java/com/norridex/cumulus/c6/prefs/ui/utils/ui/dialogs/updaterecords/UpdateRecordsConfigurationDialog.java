/*
 * A dialog that collects the options for updating the records shown in a MultiItemPane: an asset
 * handling set, an optional permission template, three checkboxes for forcing the update and for
 * handling contained assets, and an optional restriction to a chosen set of fields. The
 * constructor builds every control from the pane's collection. The two combo boxes offer only
 * names shared by all catalogs, sorted and shown by their localized display names through
 * LocalizedListCellRendererComparator. The field table is backed by FieldTableModel, and named
 * field lists are loaded and saved through FieldListManager. On OK the table is stored as the
 * last-used list and the restrict checkbox is stored in per-user java.util.prefs; callers then
 * read the getters.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.updaterecords;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.FieldProvider;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;
import com.norridex.cumulus.prefs.FieldList;
import com.norridex.cumulus.prefs.FieldListManager;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.PermissionTemplate;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class UpdateRecordsConfigurationDialog extends AbstractDialog {

	/**
	 * Shared by the outer dialog and the static nested FieldTableModel, which uses it for its
	 * column headers.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(UpdateRecordsConfigurationDialog.class.getClassLoader(), "preferences");
	
	/**
	 * Key in the per-user java.util.prefs node that holds whether the last confirmed update was
	 * restricted to the field table.
	 */
	private static final String PREFS_KEY_USE_FIELD_LIST = "PREFS_KEY_USE_FIELD_LIST";
	/**
	 * Fixed name of the last-used field list. createActionTable loads it with the LRU flag set,
	 * and processOk saves it with the same flag.
	 */
	private static final String LASTLY_USED_FIELDS = "{b3a5c936-6589-49f2-abb7-85dec75b84e3}";

	/**
	 * Source of the catalogs, their layouts and the session that every part of the dialog reads.
	 */
	private MultiItemPane multiItemPane;

	/**
	 * Created per dialog from the pane's session; each change to a field list is followed by
	 * save() so that the change is persisted.
	 */
	private FieldListManager fieldListManager;

	// remembers whether the update was restricted to the field list
	private Preferences lruPreferences = Preferences.userNodeForPackage(UpdateRecordsConfigurationDialog.class);

	/**
	 * Assigned only in createActionTable; the remove action, processOk and getFieldsToUpdate read
	 * it, so they depend on initComponents having run.
	 */
	private ActionTable<FieldDescriptor> fieldListActionTable;
	private JCheckBox restrictUpdateToFields;
	private JComboBox ahsChooser;
	/**
	 * Stays null when permission templates are not supported, which is why getPermissionTemplate
	 * checks it.
	 */
	private JComboBox permissionTemplateChooser;
	private JCheckBox forceUpdate, updateContainedAssets, deleteNoLongerContainedAssets;


	/**
	 * fieldListManager must exist before initComponents, because building the action table already
	 * loads the last-used field list through it.
	 */
	public UpdateRecordsConfigurationDialog(Frame parent, boolean modal, MultiItemPane multiItemPane) {
		super(parent, modal);

		this.multiItemPane = multiItemPane;
		this.fieldListManager = new FieldListManager(multiItemPane.getMultiItemCollection().getCumulusSession());

		initComponents();

		installDefaultClosingActions();

		setTitle(bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.title"));
	}

	/**
	 * Lays out one titled panel with the AHS chooser, the update checkboxes, the optional
	 * permission template chooser, the restrict checkbox and the field table, and puts the OK and
	 * cancel buttons below it. Several controls get their enabled state from a checkbox once here,
	 * and listeners keep that state in sync afterwards.
	 */
	protected void initComponents() {

		Container root = getContentPane();
		root.setLayout(new GridBagLayout());

		int row = 0;

		JPanel panel = new JPanel(new GridBagLayout());

		int contentRow = 0;

		MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
		final CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
		final com.norridex.cumulus.prefs.Preferences preferences = cumulusSession.getPreferences();
		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();

		// get the catalog names
		Set<String> catalogNames = new HashSet<String>();

		// Resolves a name to the preferences object of either kind, so the renderer and comparator
		// can ask it for localized display names.
		LocalizedListCellRendererComparator.ItemProvider itemProvider = new LocalizedListCellRendererComparator.ItemProvider() {
			 public Item getItem(boolean ahs, String id) {
				 return ahs
					 	 ? (Item)preferences.getAssetHandlingSet(id)
					 	 : (Item)preferences.getPermissionTemplate(id);
			 }
		};
		// Each instance serves as both the TreeSet comparator and the combo renderer, so the list
		// order matches the text the user sees.
		LocalizedListCellRendererComparator localizedListCellRendererComparatorAHS = new LocalizedListCellRendererComparator(true, itemProvider);
		LocalizedListCellRendererComparator localizedListCellRendererComparatorPT = new LocalizedListCellRendererComparator(false, itemProvider);

		// Because the TreeSet judges equality by the comparator, two names whose display names
		// compare equal under the collator collapse into one entry, and only the first one added
		// is kept.
		Set<String> assetHandlingSets = new TreeSet<String>(localizedListCellRendererComparatorAHS);
		// Permission templates need a server-backed collection and the RECORD_CATEGORY_PERMISSIONS
		// feature; otherwise the set stays null and no chooser is built.
		boolean supportsPermissionTemplates = (multiItemCollection.getServer() != null) && cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS);
		Set<String> permissionTemplates = supportsPermissionTemplates ? new TreeSet<String>(localizedListCellRendererComparatorPT) : null;

		UserContext userContext = cumulusSession.getUserContext();

		CumulusApplicationGeneralPrefs generalPrefs = preferences.getCumulusApplicationGeneralPrefs();

		// The first catalog seeds each set and every later catalog narrows it, which gives an
		// intersection. For example, catalog A with {X, Y} and catalog B with {Y, Z} leave {Y}.
		// With no catalogs, both sets stay empty.
		boolean firstCatalog = true;
		for(int catalogID : catalogIDs) {
			ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
			Catalog catalog = itemCollection.getCatalog();
			catalogNames.add(catalog.getName());

			// retain only the ahs which are common for all catalogs
			Collection<String> ahsNames = userContext.getAssetHandlingSetNames(catalog);
			if(firstCatalog) {
				assetHandlingSets.addAll(ahsNames);
			} else {
				assetHandlingSets.retainAll(ahsNames);
			}

			// retain only the permission templates which are common for all catalogs
			if(supportsPermissionTemplates) {
				Collection<String> templateNames = userContext.getPermissionTemplateNames(catalog);
				if(firstCatalog) {
					permissionTemplates.addAll(templateNames);
				} else {
					permissionTemplates.retainAll(templateNames);
				}
			}
			firstCatalog = false;
		}

		JPanel ahsPanel = new JPanel(new GridBagLayout());
		ahsPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.ahs")),
			new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// Built from the sorted set, so the entries appear in display-name order; an empty set
		// gives an empty combo box.
		ahsChooser = new JComboBox(assetHandlingSets.toArray());
		ahsChooser.setRenderer(localizedListCellRendererComparatorAHS);
		ahsPanel.add(ahsChooser, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 10, 0, 0), 0, 0));
		
		// Preselects the entry chosen by getInitialAHS, which can be null when no common set
		// exists.
		ahsChooser.setSelectedItem(getInitialAHS(catalogNames, assetHandlingSets, preferences, generalPrefs));
		
		panel.add(ahsPanel,  new GridBagConstraints(0, contentRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));

		forceUpdate = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenupdating.forceupdate.label"),
				generalPrefs.getForceUpdate());
		updateContainedAssets = new JCheckBox(
				bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenupdating.updatecontained.label"),
				generalPrefs.getUpdateContainedAsset());

		deleteNoLongerContainedAssets = new JCheckBox(
			bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenupdating.deletenolongercontained.label"),
			generalPrefs.getDeleteNoLongerContainedAssetAfterUpdate());
		// Starts out matching updateContainedAssets; the listener added near the end of this
		// method keeps it in sync.
		deleteNoLongerContainedAssets.setEnabled(updateContainedAssets.isSelected());

		panel.add(forceUpdate, new GridBagConstraints(0, contentRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 0, 0, 0), 0, 0));
		panel.add(updateContainedAssets, new GridBagConstraints(0, contentRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
		panel.add(deleteNoLongerContainedAssets, new GridBagConstraints(0, contentRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 20, 0, 0), 0, 0));

		if(supportsPermissionTemplates) {
			JPanel ptPanel = new JPanel(new GridBagLayout());
			ptPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.permissiontemplate")),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			permissionTemplateChooser = new JComboBox(permissionTemplates.toArray());
			// Depends on updateContainedAssets just like the delete checkbox, through the listener
			// below.
			permissionTemplateChooser.setEnabled(updateContainedAssets.isSelected());
			permissionTemplateChooser.setRenderer(localizedListCellRendererComparatorPT);
			permissionTemplateChooser.setSelectedItem(getInitialPT(catalogNames, permissionTemplates, preferences, generalPrefs));

			ptPanel.add(permissionTemplateChooser,
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 10, 0, 0), 0, 0));

			panel.add(ptPanel, new GridBagConstraints(0, contentRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 20, 0, 0), 0, 0));

			// A second listener on the same checkbox handles the delete checkbox; both of them
			// fire on every toggle.
			updateContainedAssets.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					permissionTemplateChooser.setEnabled(updateContainedAssets.isSelected());
				}
			});
		}

		// The initial state comes from the per-user preference and defaults to false the first
		// time.
		restrictUpdateToFields = new JCheckBox(
				bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.permissiontemplate.restrictfields"),
				lruPreferences.getBoolean(PREFS_KEY_USE_FIELD_LIST, false));

		panel.add(restrictUpdateToFields, new GridBagConstraints(0, contentRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// This is the same instance that is stored in fieldListActionTable; it can be edited only
		// while the restrict checkbox is ticked.
		final ActionTable actionTable = createActionTable();
		actionTable.setEnabled(restrictUpdateToFields.isSelected());
		panel.add(actionTable,
				new GridBagConstraints(0, contentRow++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 20, 0, 0), 0, 0));

		restrictUpdateToFields.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				actionTable.setEnabled(restrictUpdateToFields.isSelected());
			}
		});

		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.selectfieldsdialog.border")),
				BorderFactory.createEmptyBorder(5,5,5,5)));

		updateContainedAssets.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				deleteNoLongerContainedAssets.setEnabled(updateContainedAssets.isSelected());
			}
		});

		root.add(panel, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));

		// The two buttons are bound to the dialog's enter and escape actions and sit right-aligned
		// on the second row.
		root.add(ComponentHelper.createButtonGroup(new JButton[]{new JButton(EXECUTE_ENTER_ACTION),
			new JButton(EXECUTE_ESCAPE_ACTION)}),
			new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
	}


	/**
	 * Starts from the first name in sorted order and returns null if there is none. In advanced
	 * mode it takes the cataloging set of the first catalog entry whose set is also in the common
	 * set; since catalogNames is a HashSet, the winner among several catalogs has no fixed order.
	 * In simple mode it takes the simple preference if that name is available, otherwise the first
	 * set flagged as default. For example, with {A, B, C}, a simple preference Z and B as the
	 * default, the result is B.
	 */
	private String getInitialAHS(Set<String> catalogNames, Set<String> assetHandlingSets, com.norridex.cumulus.prefs.Preferences preferences, CumulusApplicationGeneralPrefs generalPrefs) {
		String initialAHS = assetHandlingSets.isEmpty() ? null : assetHandlingSets.iterator().next();
		if(generalPrefs.getAssetHandlingSetModeChoice() != 0) {
			// Advanced mode
			CumulusApplicationGeneralPrefs.AssetHandlingSetsAdvancedSettingsList assetHandlingSetsAdvancedSettingsList = generalPrefs.getAdvancedSettingsList();
			for(String catalogName : catalogNames) {
				CumulusApplicationGeneralPrefs.AssetHandlingSetAdvancedEntry assetHandlingSetAdvancedEntry = assetHandlingSetsAdvancedSettingsList.getAssetHandlingSetAdvancedEntry(catalogName);
				if(assetHandlingSetAdvancedEntry != null) {
					String assetHandlingSetForCataloging = assetHandlingSetAdvancedEntry.getAssetHandlingSetForCataloging();
					if(!Str.isEmpty(assetHandlingSetForCataloging) && assetHandlingSets.contains(assetHandlingSetForCataloging)) {
						initialAHS = assetHandlingSetForCataloging;
						break;
					}
				}
			}
		} else {
			// Simple mode
			String simpleAssetHandlingSetForCataloging = generalPrefs.getSimpleAssetHandlingSetForCataloging();
			if(!Str.isEmpty(simpleAssetHandlingSetForCataloging) && assetHandlingSets.contains(simpleAssetHandlingSetForCataloging)) {
				initialAHS = simpleAssetHandlingSetForCataloging;
			} else {
				// Use the default AHS
				for(String assetHandlingSet : assetHandlingSets) {
					AssetHandlingSet assetHandlingSetInstance = preferences.getAssetHandlingSet(assetHandlingSet);
					if((assetHandlingSetInstance != null) && assetHandlingSetInstance.getIsDefault()) {
						initialAHS = assetHandlingSet;
						break;
					}
				}
			}
		}
		return initialAHS;
	}

	/**
	 * Follows the same selection scheme as getInitialAHS, using the permission template fields of
	 * the same preferences, and returns null when the common set is empty.
	 */
	private String getInitialPT(Set<String> catalogNames, Set<String> permissionTemplates, com.norridex.cumulus.prefs.Preferences preferences, CumulusApplicationGeneralPrefs generalPrefs) {
		String initialPT = null;
		if(!permissionTemplates.isEmpty()) {
			initialPT = permissionTemplates.iterator().next();
			if(generalPrefs.getAssetHandlingSetModeChoice() != 0) {
				// Advanced mode
				CumulusApplicationGeneralPrefs.AssetHandlingSetsAdvancedSettingsList assetHandlingSetsAdvancedSettingsList = generalPrefs.getAdvancedSettingsList();
				for(String catalogName : catalogNames) {
					CumulusApplicationGeneralPrefs.AssetHandlingSetAdvancedEntry assetHandlingSetAdvancedEntry = assetHandlingSetsAdvancedSettingsList.getAssetHandlingSetAdvancedEntry(catalogName);
					if(assetHandlingSetAdvancedEntry != null) {
						String permissionTemplateForCataloging = assetHandlingSetAdvancedEntry.getPermissionTemplateForCataloging();
						if(!Str.isEmpty(permissionTemplateForCataloging) && permissionTemplates.contains(permissionTemplateForCataloging)) {
							initialPT = permissionTemplateForCataloging;
							break;
						}
					}
				}
			} else {
				// Simple mode
				String simplePermissionTemplateForCataloging = generalPrefs.getSimplePermissionTemplateForCataloging();
				if(!Str.isEmpty(simplePermissionTemplateForCataloging) && permissionTemplates.contains(simplePermissionTemplateForCataloging)) {
					initialPT = simplePermissionTemplateForCataloging;
				} else {
					// Use the default permission template
					for(String permissionTemplate : permissionTemplates) {
						PermissionTemplate permissionTemplateInstance = preferences.getPermissionTemplate(permissionTemplate);
						if((permissionTemplateInstance != null) && permissionTemplateInstance.getIsDefault()) {
							initialPT = permissionTemplate;
							break;
						}
					}
				}
			}
		}
		return initialPT;
	}

	/**
	 * Creates the field table model, fills it with the last-used list, and attaches three actions:
	 * add, remove and a popup for managing named field lists. All three work on the same
	 * tableModel captured here.
	 */
	private ActionTable createActionTable() {

		// The model starts empty; the list loaded on the next line replaces its contents.
		final FieldTableModel tableModel = new FieldTableModel(new TreeSet<FieldDescriptor>());
		loadFieldList(LASTLY_USED_FIELDS, tableModel, true);

		java.util.List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
		actions.add(new ActionDescriptor(new AbstractAction(
				bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.add")) {
			public void actionPerformed(ActionEvent e) {
				MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
				multiItemCollection.getCumulusSession();

				// UIDs already in the table are collected so that the add dialog offers only
				// fields that have not been chosen yet.
				Set<GUID> fieldsAlreadyAdded = new HashSet<GUID>();
				for(FieldDescriptor fieldDescriptor : tableModel.getValues()) {
					fieldsAlreadyAdded.add(new GUID(fieldDescriptor.getFieldUID(true)));
				}
				final Set<GUID> fieldsOfCatalogs = new HashSet<GUID>();
				final List<FieldDescriptor> fieldList = new ArrayList<FieldDescriptor>();
				for(int catalogID : multiItemCollection.getCatalogIDs()) {
					ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
					Layout layout = itemCollection.getLayout();
					fieldsOfCatalogs.addAll(layout.getFieldUIDs(true));
					// A field that is in the layouts of several catalogs is offered once per
					// catalog, each labeled with that catalog's display name.
					for(FieldDefinition fieldDefinition : layout) {
						if(!fieldsAlreadyAdded.contains(fieldDefinition.getFieldUID())) {
							fieldList.add(new FieldDefinitionFieldDescriptor(
									itemCollection.getCatalog().getDisplayName(LanguageManager.getInstance().getCumulusLanguageID()), fieldDefinition, null));
						}
					}
				}

				// Hands the add dialog the list prepared above and accepts every custom field
				// type.
				FieldProvider fieldProvider = new FieldProvider() {
					public List<FieldDescriptor> getAvailableFields() {
						return fieldList;
					}

					public boolean isValidCustomFieldType(int fieldType, int valueInterpretation) {
						return true;
					}
				};

				AddFieldDialog addFieldDialog = new AddFieldDialog(UpdateRecordsConfigurationDialog.this,
						bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.selectfieldsdialog.title"),
						3, fieldProvider);
				addFieldDialog.showDialogAndKeepMinimumSize(new Dimension(400, 300));
				if(addFieldDialog.isDoneWithOk()) {
					// The table changes only when the user confirms the add dialog.
					tableModel.addElements(addFieldDialog.getResultingFields());
				}

			}
		}, false));

		actions.add(new ActionDescriptor(new AbstractAction(
				bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.remove")) {
			public void actionPerformed(ActionEvent e) {
				// Removes the rows that are currently selected in the table.
				tableModel.removeElements(fieldListActionTable.getSelectedEntries());
			}
		}, true, true));

		actions.add(new ActionDescriptor(new AbstractAction(
				bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage")) {
			// The menu is rebuilt on every click, so its entries reflect the field lists saved at
			// that moment.
			public void actionPerformed(ActionEvent e) {
				// show the menu to configure the field list manager
				JComponent source = (JComponent) e.getSource();
				JPopupMenu popupMenu = new JPopupMenu();
				// The name set is a snapshot taken when the menu opens; the delete and load
				// choosers below both offer this snapshot.
				final Set<String> fieldListNames = fieldListManager.getFieldLists().getFieldListNames(false);

				popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.save")) {
					public void actionPerformed(ActionEvent e) {
						// Saves the current table rows as a regular, non-LRU list under the typed
						// name when the name is not empty.
						String newName = JOptionPane.showInputDialog(UpdateRecordsConfigurationDialog.this,
								bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.save.message"));
						if(!Str.isEmpty(newName)) {
							saveFieldList(newName, tableModel, false);
						}
					}
				}));

				popupMenu.add(new JMenuItem(new AbstractAction(
						bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.delete")) {
					public void actionPerformed(ActionEvent e) {
						ListChooser<String> listChooser = new ListChooser<String>(UpdateRecordsConfigurationDialog.this,
								bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.delete.dialog.title"),
								bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.delete.dialog.border"),
								bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
								bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
								new ArrayList<String>(fieldListNames), 0);
						listChooser.showDialogAndKeepMinimumSize(new Dimension(300,200));
						if(listChooser.isDoneWithOk()) {
							// Deletes the chosen list and persists the change right away.
							fieldListManager.getFieldLists().deleteFieldList(fieldListManager.getFieldLists().getFieldList(listChooser.getSelection()));
							fieldListManager.save();
						}
					}
				}));

				// With more than ten saved lists, one load entry that opens a chooser is inserted
				// at the top of the menu. With ten or fewer, each list gets its own entry below a
				// separator. For example, 11 lists give the chooser, and 10 give ten entries.
				if(fieldListNames.size() > 10) {
					popupMenu.insert(new JMenuItem(new AbstractAction(
							bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.load")) {
						public void actionPerformed(ActionEvent e) {
							ListChooser<String> listChooser = new ListChooser<String>(UpdateRecordsConfigurationDialog.this,
									bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.load.dialog.title"),
									bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.actions.manage.actions.load.dialog.border"),
									bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
									bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
									new ArrayList<String>(fieldListNames), 0);
							listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
							if(listChooser.isDoneWithOk()) {
								String selection = listChooser.getSelection();
								loadFieldList(selection, tableModel, false);
							}
						}
					}), 0);
				} else {
					// load field lists
					if(!fieldListNames.isEmpty()) {
						popupMenu.addSeparator();
						for(final String fieldListName : fieldListNames) {
							popupMenu.add(new JMenuItem(new AbstractAction(fieldListName) {
								public void actionPerformed(ActionEvent e) {
									loadFieldList(fieldListName, tableModel, false);
								}
							}));
						}
					}
				}
				// Shows the menu directly below the button that raised the event.
				popupMenu.show(source, 0, source.getHeight());
			}
		}, false));

		fieldListActionTable = new ActionTable<FieldDescriptor>(tableModel,
				ActionTable.MODE_SORTABLE | ActionTable.MODE_COLUMN_CONTROL, actions, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
		return fieldListActionTable;
	}

	/**
	 * Gets the list through create with the given name and LRU flag, the same call that
	 * saveFieldList uses, and matches its stored GUIDs against the current layout of each catalog.
	 * GUIDs found in no layout are dropped. The table contents are replaced entirely, not merged.
	 */
	private void loadFieldList(String selection, FieldTableModel tableModel, boolean isLRU) {
		FieldList fieldList = fieldListManager.getFieldLists().create(selection, isLRU);
		Set<GUID> guids = fieldList.getFields();
		List<FieldDescriptor> resultingFields = new ArrayList<FieldDescriptor>();
		MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
		for(int catalogID : multiItemCollection.getCatalogIDs()) {
			ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
			Layout layout = itemCollection.getLayout();
			for(FieldDefinition fieldDefinition : layout) {
				if(guids.contains(fieldDefinition.getFieldUID())) {
					resultingFields.add(new FieldDefinitionFieldDescriptor(
							itemCollection.getCatalog().getDisplayName(LanguageManager.getInstance().getCumulusLanguageID()),
							fieldDefinition, null));
				}
			}
		}
		tableModel.clear();
		tableModel.addElements(resultingFields);
	}

	/**
	 * Turns the rows into GUIDs, so the same UID listed under several catalogs is stored once,
	 * then writes the set and persists it. An empty table stores an empty set.
	 */
	private void saveFieldList(String newName, FieldTableModel tableModel, boolean isLRUList) {
		Set<FieldDescriptor> fieldDescriptors = tableModel.getValues();
		Set<GUID> guidsToSave = new HashSet<GUID>(fieldDescriptors.size());
		for(FieldDescriptor fieldDescriptor : fieldDescriptors) {
			guidsToSave.add(new GUID(fieldDescriptor.getFieldUID(true)));
		}
		FieldList fieldList = fieldListManager.getFieldLists().create(newName, isLRUList);
		fieldList.setLRUList(isLRUList);
		fieldList.setFields(guidsToSave);
		fieldListManager.save();
	}

	/**
	 * Stores the table as the last-used list even when the restrict checkbox is unticked, so the
	 * next dialog shows the same fields again, and then stores the checkbox state.
	 */
	protected boolean processOk() {
		// save the field list
		saveFieldList(LASTLY_USED_FIELDS, (FieldTableModel) fieldListActionTable.getCoreTableModel(), true);
		lruPreferences.putBoolean(PREFS_KEY_USE_FIELD_LIST, restrictUpdateToFields != null && restrictUpdateToFields.isSelected());
		return super.processOk();
	}

	/**
	 * Removes every child component after the base cleanup has run.
	 */
	protected void cleanupDialog() {
		super.cleanupDialog();
		getContentPane().removeAll();
	}

	/**
	 * Returns null when the update is not restricted. When it is restricted, it returns the GUIDs
	 * of the table rows, which is an empty set if the table has no rows, so callers must tell null
	 * apart from empty.
	 */
	public Set<GUID> getFieldsToUpdate() {
		if(restrictUpdateToFields.isSelected()) {
			Set<FieldDescriptor> fieldDescriptors = ((FieldTableModel) fieldListActionTable.getCoreTableModel()).getValues();
			Set<GUID> result = new HashSet<GUID>(fieldDescriptors.size());
			for(FieldDescriptor fieldDescriptor : fieldDescriptors) {
				result.add(new GUID(fieldDescriptor.getFieldUID(true)));
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns an empty string when nothing is selected, for example when the catalogs share no
	 * asset handling set.
	 */
	public String getAssetHandlingSet() {
		Object selectedItem = ahsChooser.getSelectedItem();
		return selectedItem != null ? selectedItem.toString() : "";
	}

	/**
	 * Returns an empty string when no chooser exists or nothing is selected.
	 */
	public String getPermissionTemplate() {
		if(permissionTemplateChooser != null) {
			Object selectedItem = permissionTemplateChooser.getSelectedItem();
			return selectedItem != null ? selectedItem.toString() : "";
		}
		return "";
	}

	public boolean isForceUpdate() {
		return forceUpdate.isSelected();
	}

	public boolean isUpdateContainedAssets() {
		return updateContainedAssets.isSelected();
	}

	public boolean isDeleteNoLongerContainedAssets() {
		return deleteNoLongerContainedAssets.isSelected();
	}

	/**
	 * A three-column table of field descriptors: name, display type and UID, all shown as strings.
	 */
	private static class FieldTableModel extends DefaultTableModel<FieldDescriptor> {

		private static final FieldTypesHelper FIELD_TYPE_HELPER = FieldTypesHelper.getInstance(FieldTableModel.class.getClassLoader());

		public FieldTableModel(Set<FieldDescriptor> fieldList) {
			super(new String[]{
				bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.column.fieldname"),
				bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.column.fieldtype"),
				bundleHelper.getStringFromBundle("prefs.dialog.updaterecords.dialog.fieldtable.column.fielduid")
			}, new Integer[]{0}, new Integer[]{0}, new ArrayList(fieldList), FieldTableModel.class.getName());
		}

		/**
		 * Returns a copy, so changing it does not change the table; rows that are equal by equals
		 * collapse into one.
		 */
		public Set<FieldDescriptor> getValues() {
			return new HashSet<FieldDescriptor>(rowData);
		}

		/**
		 * Columns 0, 1 and 2 map to name, display type and UID; any other index yields an empty
		 * string.
		 */
		protected Object getValueAtInternal(FieldDescriptor obj, int col) {
			switch(col) {
				case 0: return obj.getFieldName();
				case 1: return FIELD_TYPE_HELPER.getDisplayFieldType(obj.getFieldType(), obj.getValueInterpretation());
				case 2: return obj.getFieldUID(true);
			}
			return "";
		}

		protected Class getColumnClassInternal(int col) {
			return String.class;
		}
	}

	/**
	 * A single label instance is reused to draw every cell, and the same object orders names by
	 * their localized display names with a default-locale Collator.
	 */
	public static class LocalizedListCellRendererComparator extends EnhancedLabel implements ListCellRenderer, Comparator<String> {

	    private Collator coll = Collator.getInstance();
	    private boolean forAHS;
	    private ItemProvider itemProvider;

		public LocalizedListCellRendererComparator(boolean forAHS, ItemProvider itemProvider) {
			this.forAHS = forAHS;
			this.itemProvider = itemProvider;
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 2));
		}

		/**
		 * A value that is not a string is drawn as empty text; selection colors and enabled state
		 * are taken from the list.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Get the value from the list cell.
			String text = "";
			if (value instanceof String) {
				text = getDisplayName(forAHS, (String)value);
			}
			setText(text);

			// Use the selected colors if the row is selected.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setOpaque(true);
			setEnabled(list.isEnabled());
			return this;
		}

		/**
		 * Uses the item's display name in the current Cumulus language and falls back to the raw
		 * name when the provider finds no item. The parameter shadows the field of the same name.
		 */
		public String getDisplayName(boolean forAHS, String name) {
			Item item = itemProvider.getItem(forAHS, name);
			if(item!=null) {
				return item.getDisplayName(
					LanguageManager.getInstance().getCumulusLanguageID(), true);
			}
			return name;
		}

		/**
		 * Two names whose display names the collator judges equal compare as 0, and a TreeSet
		 * built with this comparator then treats them as duplicates.
		 */
		public int compare(String s1, String s2) {
			return coll.compare(getDisplayName(forAHS, s1), getDisplayName(forAHS, s2));
		}

		/**
		 * Looks up an item by kind and name; the flag selects an asset handling set when true and
		 * a permission template when false.
		 */
		public interface ItemProvider {
			Item getItem(boolean ahs, String id);
		}
	}
}
