/*
 * Modal dialog that lets the user pick fields to add, either grouped by module, from a flat field
 * list, or as a custom field, with tabs chosen by a bit mask. At construction it pulls every
 * descriptor from the FieldProvider into four lookup maps, then builds the tabs, each of which
 * gets this dialog and can query those maps through the public getters. The OK button is enabled
 * only while the selected tab reports isValidForOk, re-checked on every tab change or tab state
 * change. The selected tab is saved to user preferences on cleanup and restored on the next build,
 * and callers read the outcome through getResultingFields, getCustomField and isInsertMode.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs.AddFieldTab;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs.CustomField;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs.FieldsList;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs.ModulesTree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AddFieldDialog extends AbstractDialog
{
	private static final BundleHelper bundleHelper	= BundleHelper.getInstance (AddFieldDialog.class.getClassLoader (), "preferences");
	/**
	 * Preferences key under which the selected tab index is stored, using the layout where all
	 * three tabs exist (0 modules, 1 fields, 2 custom).
	 */
	private static final String KEY_ADD_FIELD_SELECTED_TAB = "AddFieldDialog Tab";

	//	controls
	private JButton okButton;
	private JButton cancelButton;



	//	datastructures
	private Map <String, FieldDescriptor> fieldRegistry = new HashMap <> ();
	/**
	 * One representative descriptor per module UID; a later field of the same module replaces the
	 * earlier one, and it is used for module name and UID.
	 */
	private Map <String, FieldDescriptor> moduleRegistry = new HashMap <> ();
	/**
	 * Module UID to the descriptors of its fields; despite the name, the sets hold descriptors
	 * rather than UIDs.
	 */
	private Map <String, Set<FieldDescriptor>> moduleUID2fieldsUIDRegistry = new HashMap <> ();
	/**
	 * Field UID to the set of module UIDs that supply that field, so one field may map to several
	 * modules.
	 */
	private Map <String, Set<String>> fieldUID2modulesUIDRegistry = new HashMap <> ();

	private FieldProvider fieldProvider;
	private FieldRendererProvider fieldRendererProvider;


	//	our panels
	private JTabbedPane tabbedPane;
	private ModulesTree modulesTree;
	private FieldsList fieldList;
	private CustomField customField;

	//	our state
	public final static int TAB_MODULE_TREE = 1;
	public final static int TAB_FIELDS_LIST = 2;
	public final static int TAB_CUSTOM_FIELD = 4;
	/**
	 * Flags are bits 1, 2 and 4, so TABS_ALL is 7 and TABS_WITHOUT_CUSTOM is 3; tabs are always
	 * added in the order modules, fields, custom.
	 */
	public final static int TABS_ALL = TAB_MODULE_TREE | TAB_FIELDS_LIST | TAB_CUSTOM_FIELD;
	public final static int TABS_WITHOUT_CUSTOM = TAB_MODULE_TREE | TAB_FIELDS_LIST;

	//	tabs to show, as a mask of the TAB_* flags
	private int useTabs;

	/**
	 * Node is chosen by the runtime class's package, so a subclass in another package stores its
	 * tab choice separately.
	 */
	Preferences prefs = Preferences.userNodeForPackage (getClass ());

	public AddFieldDialog (Dialog parent, String title, int useTabs, FieldProvider fieldProvider) {
		this (parent, title, useTabs, fieldProvider, null);
	}

	public AddFieldDialog (Dialog parent, String title, int useTabs, FieldProvider fieldProvider,
		final FieldRendererProvider fieldRendererProvider) {
		// The dialog is modal, so show blocks the caller until OK or Cancel closes it.
		super (parent, true);

		this.useTabs = useTabs;
		this.fieldProvider = fieldProvider;
		// A null renderer provider falls back to DefaultFieldRendererProvider, so
		// getFieldRendererProvider never returns null.
		this.fieldRendererProvider = fieldRendererProvider == null ? new DefaultFieldRendererProvider () :
			fieldRendererProvider;

		setTitle (title);
		// Registries are filled before initComponents so they are complete by the time the tabs,
		// which receive this dialog, are constructed.
		buildRegistries ();
		initComponents ();
		installDefaultClosingActions ();
		return;
	}

	public FieldRendererProvider getFieldRendererProvider () {
		return fieldRendererProvider;
	}

	protected void initComponents () {
		final Container contentPane = getContentPane ();
		contentPane.setLayout (new BorderLayout ());

		final JPanel content = new JPanel ();
		final GridBagLayout gbl = new GridBagLayout ();
		final GridBagConstraints gbc = new GridBagConstraints ();
		content.setLayout (gbl);

		tabbedPane = new JTabbedPane ();

		// Each tab is created only when its bit is set in useTabs; absent tabs leave their field
		// null, which the index mapping below relies on.
		if ((useTabs & TAB_MODULE_TREE) > 0) {
			modulesTree = new ModulesTree (AddFieldDialog.this);
			tabbedPane.addTab (bundleHelper.getStringFromBundle ("prefs.dialog.utils.addfielddialog.tabs.addmodules.title.label"), modulesTree);

			modulesTree.addChangeListener (new ChangeListener () {
				@Override
				public void stateChanged (final ChangeEvent e) {
					updateButtons ();
				}
			});
		}

		if ((useTabs & TAB_FIELDS_LIST) > 0) {
			fieldList = new FieldsList (AddFieldDialog.this);
			tabbedPane.addTab (bundleHelper.getStringFromBundle ("prefs.dialog.utils.addfielddialog.tabs.addfields.title.label"), fieldList);

			fieldList.addChangeListener (new ChangeListener () {
				@Override
				public void stateChanged (final ChangeEvent e) {
					updateButtons ();
				}
			});
		};

		if ((useTabs & TAB_CUSTOM_FIELD) > 0) {
			customField = new CustomField (AddFieldDialog.this);
			tabbedPane.addTab (bundleHelper.getStringFromBundle ("prefs.dialog.utils.addfielddialog.tabs.custom.title.label"), customField);

			customField.addChangeListener (new ChangeListener () {
				@Override
				public void stateChanged (final ChangeEvent e) {
					updateButtons ();
				}
			});
		};

		LayoutHelper.setGridBagConstraintsAndAdd (content, tabbedPane, gbl, gbc, new Insets (0, 0, 5, 5), 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0);

		//	create buttons
		createOkButton ();
		createCancelButton ();

		// Buttons sit in row 1 spanning two columns, aligned east and not stretched, while the tab
		// pane above takes all extra space.
		LayoutHelper.setGridBagConstraintsAndAdd (content, ComponentHelper.createButtonGroup (new JButton [] {okButton, cancelButton}), gbl, gbc, new Insets (5, 5, 5, 5), 0, 1, 2, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0);

		contentPane.add (content, BorderLayout.CENTER);

		tabbedPane.addChangeListener (new ChangeListener () {
			@Override
			public void stateChanged (final ChangeEvent e) {
				updateButtons ();
			}
		});

		// Runs after createOkButton because updateButtons dereferences okButton.
		updateButtons ();

		//	restore from preferences
		final int stored = prefs.getInt (KEY_ADD_FIELD_SELECTED_TAB, 0);
		int selected = stored;
		if (stored > 0 && modulesTree == null) {
			selected--;
		}
		if (stored > 1 && fieldList == null) {
			selected--;
		}
		// Out-of-range results, such as a stored custom index when only the modules tab exists (2
		// becomes 1, but there is one tab), fall back to the first tab; a stored -1 also becomes
		// 0.
		if (selected > (tabbedPane.getTabCount () - 1) || selected < 0) {
			selected = 0;
		}
		if (selected < tabbedPane.getTabCount ()) {
			tabbedPane.setSelectedIndex (selected);
		}
		return;
	}

	public JButton getOkButton () {
		return okButton;
	}

	/**
	 * Casts the selected tab to AddFieldTab, so every component added to tabbedPane must implement
	 * it.
	 */
	private void updateButtons () {
		okButton.setEnabled ((((AddFieldTab) tabbedPane.getSelectedComponent ()).isValidForOk ()));
	}

	/**
	 * Enforces a floor of 380 by 425 pixels while keeping any larger size from the superclass.
	 */
	public Dimension getMinimumSize () {
		final Dimension min = super.getMinimumSize ();

		if (min.width < 380) {
			min.width = 380;
		}

		if (min.height < 425) {
			min.height = 425;
		}

		return min;
	}

	/**
	 * Preferred size equals the minimum, so the dialog opens at its minimum size.
	 */
	public Dimension getPreferredSize () {
		return getMinimumSize ();
	}

	/**
	 * Sorts by module name with the platform Collator and keeps one descriptor per module UID,
	 * since equal UIDs compare as 0 and the TreeSet drops the later one. Different modules with
	 * the same name compare as -1 instead of 0 so both stay in the set.
	 */
	public Collection<FieldDescriptor> getSortedModules (final Collection<FieldDescriptor> unsorted) {
		final TreeSet<FieldDescriptor> set = new TreeSet<> (new Comparator<FieldDescriptor> () {
			Collator collator = Collator.getInstance ();

			public int compare (final FieldDescriptor f1, final FieldDescriptor f2) {
				// Nulls sort after all non-null descriptors.
				if (f1 == null && f2 != null) {
					return 1;
				}

				if (f1 != null && f2 == null) {
					return -1;
				}

				if (f1 == null && f2 == null) {
					return 0;
				}

				if (!f1.getModuleUID ().equals (f2.getModuleUID ())) {
					final String n1 = f1.getModuleName ();
					final String n2 = f2.getModuleName ();
					final int result = collator.compare (n1, n2);
					return result == 0 ? -1 : result;
				}

				return 0;
			}
		});

		set.addAll (unsorted);
		return set;
	}

	/**
	 * Same scheme as getSortedModules but by field name, treating field UIDs that differ only in
	 * letter case as the same field, so only the first of them is kept.
	 */
	public Collection<FieldDescriptor> getSortedFields (final Collection<FieldDescriptor> unsorted) {
		final TreeSet<FieldDescriptor> set = new TreeSet<> (new Comparator<FieldDescriptor> () {
			Collator collator = Collator.getInstance ();

			public int compare (final FieldDescriptor f1, final FieldDescriptor f2) {
				if (f1 == null && f2 != null) {
					return 1;
				}

				if (f1 != null && f2 == null) {
					return -1;
				}

				if (f1 == null && f2 == null) {
					return 0;
				}

				if (!f1.getFieldUID (true).equalsIgnoreCase (f2.getFieldUID (true))) {
					final String n1 = f1.getFieldName ();
					final String n2 = f2.getFieldName ();
					final int result = collator.compare (n1, n2);
					return result == 0 ? -1 : result;
				}

				return 0;
			}
		});

		set.addAll (unsorted);
		return set;
	}

	public FieldProvider getFieldProvider () {
		return fieldProvider;
	}

	/**
	 * Called once from the constructor; the maps are not rebuilt later, so fields the provider
	 * adds afterwards are not seen.
	 */
	private void buildRegistries () {
		final List<? extends FieldDescriptor> fields = this.fieldProvider.getAvailableFields ();

		for (final FieldDescriptor fieldListEntry : fields) {
			registerField (fieldListEntry);
		}

		return;
	}

	private void registerField (final FieldDescriptor fieldListEntry) {
		// The UID is requested with the true argument, and the same form is used as the key in
		// both field maps and in getSortedFields.
		final String fieldUID = fieldListEntry.getFieldUID (true);
		final String modUID = fieldListEntry.getModuleUID ();

		// A duplicate field UID replaces the earlier descriptor here, while the module-to-fields
		// set can still hold both descriptors.
		fieldRegistry.put (fieldUID, fieldListEntry);
		moduleRegistry.put (modUID, fieldListEntry);

		Set<FieldDescriptor> fieldUIDSet;
		fieldUIDSet = moduleUID2fieldsUIDRegistry.get (modUID);
		if (fieldUIDSet == null) {
			fieldUIDSet = new HashSet<> ();
			moduleUID2fieldsUIDRegistry.put (modUID, fieldUIDSet);
		}
		fieldUIDSet.add (fieldListEntry);

		Set<String> modUIDSet;
		modUIDSet = fieldUID2modulesUIDRegistry.get (fieldUID);
		if (modUIDSet == null) {
			modUIDSet = new HashSet<> ();
			fieldUID2modulesUIDRegistry.put (fieldUID, modUIDSet);
		}
		modUIDSet.add (modUID);

		return;
	}

	public Collection<FieldDescriptor> getFields () {
		// Read-only view backed by the live map, not a copy.
		return Collections.unmodifiableCollection (fieldRegistry.values ());
	}

	public Collection<FieldDescriptor> getModules () {
		return Collections.unmodifiableCollection (moduleRegistry.values ());
	}

	/**
	 * Returns a new modifiable list, empty for an unknown module UID, so callers may change it
	 * without affecting the registry.
	 */
	public Collection<FieldDescriptor> getFieldsOfModule (final String moduleClassUID) {
		final Collection<FieldDescriptor> result = new ArrayList<> ();

		final Set<FieldDescriptor> fieldsOfModule = moduleUID2fieldsUIDRegistry.get (moduleClassUID);
		if (fieldsOfModule != null) {
			result.addAll (fieldsOfModule);
		}

		return result;
	}

	/**
	 * Resolves each module UID of the field to that module's representative descriptor; UIDs
	 * without a representative are skipped and an unknown field gives an empty list.
	 */
	public Collection<FieldDescriptor> getModulesOfField (final String fieldUID) {
		final Collection<FieldDescriptor> result = new ArrayList<> ();

		final Set<String> fieldsOfModule = fieldUID2modulesUIDRegistry.get (fieldUID);
		if (fieldsOfModule != null) {
			for (final String modGUID : fieldsOfModule) {
				FieldDescriptor fieldListEntry = moduleRegistry.get (modGUID);
				if (fieldListEntry != null) {
					result.add (fieldListEntry);
				}
			}
		}

		return result;
	}

	protected void createOkButton () {
		// The button runs the dialog's enter action and is made the root pane default, so Enter
		// triggers OK when it is enabled.
		okButton = new JButton (EXECUTE_ENTER_ACTION);
		okButton.setText (bundleHelper.getStringFromBundle ("prefs.dialog.ok.label", false));
		getRootPane ().setDefaultButton (okButton);

		return;
	}

	protected void createCancelButton () {
		cancelButton = new JButton (EXECUTE_ESCAPE_ACTION);
		cancelButton.setText (bundleHelper.getStringFromBundle ("prefs.dialog.cancel.label", false));

		return;
	}

	/**
	 * Converts the visible tab index to the all-tabs layout before storing it, the inverse of the
	 * restore in initComponents. Example: with modules and custom tabs, visible index 1 is the
	 * custom tab, so case 1 stores 2.
	 */
	protected void cleanupDialog () {
		//	save selected tab
		int selected = tabbedPane.getSelectedIndex ();

		// If no tab is selected, -1 is stored unchanged and the restore turns it into 0.
		if (selected != -1) {
			switch (selected) {
				case 0:
					if (modulesTree != null) {
						break; // index is ok
					}

					// Index 0 without a modules tab is the fields list if present, otherwise the
					// custom tab.
					if (fieldList != null) {
						selected = 1;
						break;
					}

					selected = 2; // custom
					break;

				case 1:
					if (modulesTree != null && fieldList != null) {
						selected = 1;
						break;
					}

					selected = 2; // custom
					break;

				default:
					break;
			}
		}

		prefs.putInt (KEY_ADD_FIELD_SELECTED_TAB, selected);
		return;
	}

	public Map<String, FieldDescriptor> getModuleRegistry () {
		return Collections.unmodifiableMap (moduleRegistry);
	}

	/**
	 * Index 0 reads the modules tree selection, or the fields list when there is no tree; index 1
	 * reads the fields list when one exists; other indexes, including -1, yield null.
	 */
	public Collection<FieldDescriptor> getResultingFields () {
		Collection<FieldDescriptor> result = null;
		int idx = tabbedPane.getSelectedIndex ();
		switch (idx) {
			case 0:
				if (modulesTree != null) {
					result = modulesTree.getSelectedFields ();
					break;
				}
				if (fieldList != null) {
					result = fieldList.getSelectedFields ();
				}
				break;

			case 1:
				if (fieldList != null) {
					result = fieldList.getSelectedFields ();
				}
				break;

			default:
				break;
		}

		return result;
	}

	/**
	 * Returns null when the dialog was built without the custom tab.
	 */
	public CustomField.FieldDescriptor getCustomField () {
		if (customField != null) {
			return customField.getField ();
		}

		return null;
	}

	/**
	 * True when a tab is selected and it is not the custom tab, i.e. the result comes from
	 * getResultingFields rather than getCustomField.
	 */
	public boolean isInsertMode () {
		return tabbedPane.getSelectedComponent () != null && tabbedPane.getSelectedComponent () != customField;
	}
}
