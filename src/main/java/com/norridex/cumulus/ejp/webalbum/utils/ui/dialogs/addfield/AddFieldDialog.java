package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.ejp.webalbum.WebAlbumApplication;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tabs.AddFieldTab;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tabs.CustomField;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tabs.FieldsList;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tabs.ModulesTree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Dialog which combines the fields selection of ModulesTree and FieldsList
// and the CustomField stuff in separated tabs
public class AddFieldDialog extends AbstractDialog {

	private static final String KEY_ADD_FIELD_SELECTED_TAB = "AddFieldDialog Tab";

	/**
	 * These are bit flags; combine them with |. Tabs are always added in the order tree, list,
	 * custom, so a tab's index depends on which flags are set.
	 */
	public static final int TAB_MODULE_TREE = 1;
	public static final int TAB_FIELDS_LIST = 2;
	public static final int TAB_CUSTOM_FIELD = 4;
	
	/**
	 * TABS_ALL is 7 and TABS_WITHOUT_CUSTOM is 3.
	 */
	public static final int TABS_ALL = TAB_MODULE_TREE | TAB_FIELDS_LIST | TAB_CUSTOM_FIELD;
	public static final int TABS_WITHOUT_CUSTOM = TAB_MODULE_TREE | TAB_FIELDS_LIST;
	
	
	private JButton okButton, cancelButton;
	private BundleHelper bundleHelper;
	
	/**
	 * Keyed by field UID. When UIDs repeat, the descriptor registered last wins.
	 */
	private Map<String, FieldDescriptor> fieldRegistry = new HashMap <String, FieldDescriptor> ();
	/**
	 * Keyed by module UID, holding one descriptor per module: the one registered last. It stands
	 * for the module in getModules and getModulesOfField.
	 */
	private Map<String, FieldDescriptor> moduleRegistry = new HashMap <String, FieldDescriptor> ();
	
	/**
	 * Despite its name, this maps a module UID to the field descriptors themselves, not to field
	 * UIDs.
	 */
	private Map<String, Set<FieldDescriptor>> moduleUID2fieldsUIDRegistry = new HashMap <String, Set<FieldDescriptor>> ();
	private Map<String, Set<String>> fieldUID2modulesUIDRegistry = new HashMap <String, Set<String>> ();

	private FieldProvider fieldProvider;
	private FieldRendererProvider fieldRendererProvider;

	// the tabs and their contents
	private JTabbedPane tabbedPane;	
	private ModulesTree modulesTree;
	private FieldsList fieldList;
	private CustomField customField;
	
	private int useTabs;
	
	/**
	 * A per-user node for this package, used to remember the last selected tab across runs.
	 */
	private Preferences prefs = Preferences.userNodeForPackage(getClass());
	
	
	/**
	 * Create a new dialog.
	 * 
	 * @param parent The parent dialog.
	 * @param modal Flag indicating whether this dialog is created modal or not.
	 * @param title The label to set the dialogs title to.
	 * @param useTabs One or more of the TAB_XYZ number constants, added.
	 * @param fieldProvider A provider which gives a list of fields which can be selected.
	 */
	public AddFieldDialog(Dialog parent, boolean modal, String title, int useTabs, FieldProvider fieldProvider) {
		this(parent, modal, title, useTabs, fieldProvider, null);
	}
	
	/**
	 * Create a new dialog.
	 * 
	 * @param parent The parent dialog.
	 * @param modal Flag indicating whether this dialog is created modal or not.
	 * @param title The label to set the dialogs title to.
	 * @param useTabs One or more of the TAB_XYZ number constants, added.
	 * @param fieldProvider A provider which gives a list of fields which can be selected.
	 * @param fieldRendererProvider A provider to customize the output in field list entries.
	 */
	public AddFieldDialog(Dialog parent, boolean modal, String title, int useTabs, FieldProvider fieldProvider, FieldRendererProvider fieldRendererProvider) {
		super(parent, modal);
		this.useTabs = useTabs;
		this.fieldProvider = fieldProvider;
		// A null renderer provider falls back to the default "name [type]" rendering.
		this.fieldRendererProvider = fieldRendererProvider == null ? new DefaultFieldRendererProvider() : fieldRendererProvider;
		setTitle(title);
		// The registries are filled before initComponents creates the tabs with this dialog.
		initResources();
		initComponents();
	}

	
	public FieldRendererProvider getFieldRendererProvider() {
		return fieldRendererProvider;
	}
	
	protected void initResources() {
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
		
		// now the more elaborated registries needed for modules trees
		buildRegistries();
	}
	
	protected void initComponents() {

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		// Create main panel, where all other parts are added
		JPanel content = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		content.setLayout(gbl);
		
		// Create tabs
		tabbedPane = new JTabbedPane();
		
 		// Module tree tab
		if ((useTabs & TAB_MODULE_TREE) > 0) {
			modulesTree = new ModulesTree(this);
			tabbedPane.addTab(
					bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.addmodules.title.label", false),
					bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tabs.addmodules.title.image"),
					modulesTree);
			// listen to changes in the selection
			modulesTree.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateButtons();
				}
			});
		}
		
		// Fields list tab
		if ((useTabs & TAB_FIELDS_LIST) > 0) {
			fieldList = new FieldsList(this);
			tabbedPane.addTab(
					bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.addfields.title.label", false),
					bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tabs.addfields.title.image"),
					fieldList);
			// listen to changes in the selection
			fieldList.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateButtons();
				}
			});
		}
		
		// Custom field tab
		if ((useTabs & TAB_CUSTOM_FIELD) > 0) {
			customField = new CustomField(this);
			tabbedPane.addTab(
					bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.custom.title.label", false),
					bundleHelper.getImageIconFromBundle("prefs.dialog.utils.addfielddialog.tabs.custom.title.image"),
					customField);
			// listen to changes in the selection
			customField.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateButtons();
				}
			});
		}
		
		LayoutHelper.setGridBagConstraintsAndAdd(content, tabbedPane, gbl, gbc,
			new Insets(0, 0, 5, 5), 0, 0, 1, 1, 1, GridBagConstraints.CENTER, 1, 1);

		// Create ok and cancel button
		createOkButton();
		createCancelButton();

		LayoutHelper.setGridBagConstraintsAndAdd(content,
			ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton }),
			gbl, gbc, new Insets(5, 5, 5, 5),
			0, 1, 2, 1, GridBagConstraints.NONE,
			GridBagConstraints.SOUTHEAST, 0, 0);

		// Put panes together
		contentPane.add(content, BorderLayout.CENTER);

		
		// Enable/disable ok button on tab change
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateButtons();
			}
		});
		// useTabs must include at least one tab flag, and every tab must implement AddFieldTab.
		// updateButtons casts the selected tab and calls it.
		updateButtons();

		// The stored tab kind is mapped to the index of that tab among the tabs present, and reset
		// to 0 when it exceeds the current tab count. For example, a stored 2 (custom) without the
		// tree gives 1.
		final int stored = prefs.getInt(KEY_ADD_FIELD_SELECTED_TAB, 0);
		int selected = stored;
		if (stored > 0 && modulesTree == null) selected--;
		if (stored > 1 && fieldList == null) selected--;
		if (selected > tabbedPane.getTabCount() - 1) selected = 0;
		if (selected < tabbedPane.getTabCount()) tabbedPane.setSelectedIndex(selected);
		
		// install this dialog's default closing actions
		installDefaultClosingActions();

	}

	
	private void updateButtons() {

		// With no tab selected, tab is null here.
		AddFieldTab tab = (AddFieldTab)tabbedPane.getSelectedComponent();
		okButton.setEnabled(tab.isValidForOk());

	}
	

	/**
	 * Enforces a floor of 380 x 425. Since the preferred size returns the minimum, the dialog
	 * opens at least that large.
	 */
	public Dimension getMinimumSize() {
		Dimension min = super.getMinimumSize();
		if (min.width < 380) min.width = 380;
		if (min.height < 425) min.height = 425;
		return min;
	}
	
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
	
	/**
	 * One entry per module UID: descriptors with an equal module UID collapse to the first one
	 * added. Equal names with different UIDs compare as -1, so both are kept. Nulls sort last, and
	 * names are compared with the default-locale Collator.
	 */
	public  Collection getSortedModules(Collection <FieldDescriptor> unsorted) {
		
		// Sort lexicographically for presentation, keeping in mind that equals in
		// TreeSet mean equals in Set in this case
		TreeSet <FieldDescriptor> set = new TreeSet <FieldDescriptor>(new Comparator <FieldDescriptor>() {
			Collator collator = Collator.getInstance();
			public int compare(FieldDescriptor f1, FieldDescriptor f2) {
				if ((f1 == null) && (f2 != null)) return 1;
				if ((f1 != null) && (f2 == null)) return -1;
				if ((f1 == null) && (f2 == null)) return 0;
				if (!f1.getModuleUID().equals(f2.getModuleUID())) { // never return 0 for different UIDs
					String n1 = f1.getModuleName(WebAlbumApplication.CUMULUS_LANGUAGE_ID);
					String n2 = f2.getModuleName(WebAlbumApplication.CUMULUS_LANGUAGE_ID);
					int result = collator.compare(n1, n2);
					return result == 0 ? -1 : result;
				}
				return 0;
			}
		});
		set.addAll(unsorted);
		return set;

	}

	/**
	 * Same as getSortedModules, but unique by field UID and ordered by field name.
	 */
	public Collection getSortedFields(Collection <FieldDescriptor> unsorted) {
		
		// Sort lexicographically for presentation, keeping in mind that equals in
		// TreeSet mean equals in Set in this case
		TreeSet <FieldDescriptor> set = new TreeSet <FieldDescriptor>(new Comparator <FieldDescriptor>() {
			Collator collator = Collator.getInstance();
			public int compare(FieldDescriptor f1, FieldDescriptor f2) {
				if ((f1 == null) && (f2 != null)) return 1;
				if ((f1 != null) && (f2 == null)) return -1;
				if ((f1 == null) && (f2 == null)) return 0;
				if (!f1.getFieldUID().equals(f2.getFieldUID())) { // never return 0 for different UIDs
					String n1 = f1.getFieldName(WebAlbumApplication.CUMULUS_LANGUAGE_ID);
					String n2 = f2.getFieldName(WebAlbumApplication.CUMULUS_LANGUAGE_ID);
					int result = collator.compare(n1, n2);
					return result == 0 ? -1 : result;
				}
				return 0;
			}
		});
		set.addAll(unsorted);
		return set;

	}
	
	
	
	
	private void buildRegistries() {

		Collection<FieldDescriptor> fields = fieldProvider.getAvailableFields();
		for (FieldDescriptor fieldDescriptor : fields) {
			registerField(fieldDescriptor);
		}

	}


	/**
	 * Repeated UIDs overwrite the single-value registries. The set-valued registries deduplicate
	 * by the descriptor's equals/hashCode and by UID string.
	 */
	private void registerField(FieldDescriptor fieldListEntry) {

		String fieldUID = fieldListEntry.getFieldUID();
		String modUID = fieldListEntry.getModuleUID();
		fieldRegistry.put(fieldUID, fieldListEntry);
		moduleRegistry.put(modUID, fieldListEntry);
		
		Set <FieldDescriptor> moduleFieldList = moduleUID2fieldsUIDRegistry.get(modUID);
		if (moduleFieldList == null) {
			moduleFieldList = new HashSet <FieldDescriptor> ();
			moduleUID2fieldsUIDRegistry.put(modUID, moduleFieldList);
		}
		moduleFieldList.add(fieldListEntry);
		
		Set<String> fieldModuleList = fieldUID2modulesUIDRegistry.get(fieldUID);
		if (fieldModuleList == null) {
			fieldModuleList = new HashSet<String>();
			fieldUID2modulesUIDRegistry.put(fieldUID, fieldModuleList);
		}
		fieldModuleList.add(modUID);

	}
	

	public Collection<FieldDescriptor> getFields() {
		return new ArrayList<FieldDescriptor>(fieldRegistry.values());
	}
	
	public Collection<FieldDescriptor> getModules() {
		return new ArrayList<FieldDescriptor>(moduleRegistry.values());
	}

	/**
	 * Returns a fresh list, empty for an unknown module UID.
	 */
	public Collection<FieldDescriptor> getFieldsOfModule(String moduleClassUID) {
		
		Collection <FieldDescriptor> result = new ArrayList<FieldDescriptor>();
		Set <FieldDescriptor> fieldsOfModule = moduleUID2fieldsUIDRegistry.get(moduleClassUID);
		if (fieldsOfModule != null) {
			result.addAll(fieldsOfModule);
		}
		return result;
		
	}

	/**
	 * Each module UID is resolved to its representative descriptor from moduleRegistry. Order
	 * follows a HashSet, so it is unspecified.
	 */
	public Collection<FieldDescriptor> getModulesOfField(String fieldUID) {
		
		Collection <FieldDescriptor> result = new ArrayList<FieldDescriptor>();
		Set <String> fieldsOfModule = fieldUID2modulesUIDRegistry.get(fieldUID);
		if (fieldsOfModule != null) {
			Iterator <String> i = fieldsOfModule.iterator();
			while (i.hasNext()) {
				String fieldOfModule = i.next();
				FieldDescriptor fieldDescriptor = moduleRegistry.get(fieldOfModule);
				if (fieldDescriptor != null) {
					result.add(fieldDescriptor);
				}
			}
		}
		return result;
		
	}
	
	
	// create the OK button, with "cmd.ok" as ActionCommand
	protected void createOkButton() {
		okButton = new JButton();
		okButton.setText(bundleHelper.getStringFromBundle("ok.label", false));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					dialogDone(event);
				}
			}
		);
		installDefaultClosingActions();
		getRootPane().setDefaultButton(okButton);
	}

	// create the Cancel button, with "cmd.cancel" as ActionCommand
	protected void createCancelButton() {
		cancelButton = new JButton();
		cancelButton.setText(bundleHelper.getStringFromBundle("cancel.label", false));
		cancelButton.setActionCommand("cmd.cancel");
		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					dialogDone(event);
				}
			}
		);
		installDefaultClosingActions();
	}

	
	/**
	 * Stores a tab kind rather than the visual index: 0 tree, 1 list, 2 custom. For example, with
	 * only the list and custom tabs, visual index 0 is stored as 1. No selection stores -1
	 * unchanged.
	 */
	protected void cleanupDialog() {
		
		// store last selected tab
		int selected = tabbedPane.getSelectedIndex();
		if (selected != -1) {
			switch (selected) {
			
				case 0:
					if (modulesTree != null) selected = 0;
					else if (fieldList != null) selected = 1;
					else selected = 2;
					break;
				case 1:
					if (modulesTree != null && fieldList != null) selected = 1;
					else selected = 2;
					break;
					
				case 2:
				default:
					break;
					
			}
		}
		
		prefs.putInt(KEY_ADD_FIELD_SELECTED_TAB, selected);
		
	}
	
	
	
	
	
	
	
	// retrieve the module registry as a read-only map
	public Map<String, FieldDescriptor> getModuleRegistry() {
		return Collections.unmodifiableMap(moduleRegistry);
	}

	
	// return a collection representing the selection, which varies
	// according to the currently active tab; null for the custom field tab
	public Collection getResultingFields() {

		Collection result = null;

		int idx = tabbedPane.getSelectedIndex();
		switch (idx) {

			case 0: // Module tree tab
				if (modulesTree != null) {
					result = modulesTree.getSelectedFields();
				} else if (fieldList != null) {
					result = fieldList.getSelectedFields();
				}
				break;

			case 1: // Fields List tab
				if (fieldList != null) {
					result = fieldList.getSelectedFields();
				}
				break;

			case 2: // Custom field tab
				break;

		}

		return result;

	}

	/**
	 * Null when the dialog was built without the custom field tab.
	 */
	public CustomField.FieldDescriptor getCustomField() {
		if (customField != null) {
			return customField.getField();
		}
		return null;
	}
	
	/**
	 * False when nothing is selected or the custom field tab is selected.
	 */
	public boolean isInsertMode() {
		return tabbedPane.getSelectedComponent() != null
				&& tabbedPane.getSelectedComponent() != customField;
	}

	
}
