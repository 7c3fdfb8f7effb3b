/*
 * Builds the "General" tab of the catalog field editor as a Swing panel whose controls write their
 * changes straight into the CatalogField taken from the owning FieldEditorDialog. The constructor
 * calls initComponents, which stacks three pieces in one GridBagLayout: a details block (name,
 * type, and, in the advanced view, GUID, short ID and table name), an optional visibility block
 * with a user and role table, and an indexing block built by the static createIndexingPanel.
 * updateIndexingPanel later swaps the indexing block in place, using the child index and glue
 * filler that initComponents recorded. The add and remove actions keep the visibility table model
 * and the field's RestrictionsList in step.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.DataProvider;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ExceptionHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesListEntry;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesTableModel;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItemImpl;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor.NameEditor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor.NameProviderCatalogFieldImpl;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.Role;
import com.norridex.cumulus.db.permissions.Roles;
import com.norridex.cumulus.db.permissions.User;
import com.norridex.cumulus.db.permissions.Users;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;
import com.norridex.cumulus.prefs.RestrictionsList;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/**
 * The class <code>General</code> represents the "General" tab in the
 * CatalogField editor.
 */

public class General extends JPanel {
	/**
	 * Used only to log server errors in the user lookup of AddUserAction.
	 */
	private static final Logger log = Logging.getLogger(General.class);

	/**
	 * Helper for the localized strings of the preferences bundle
	 */
	protected static final BundleHelper bundleHelper = BundleHelper.getInstance(General.class.getClassLoader(), "preferences");

	/**
	 * Shared by every instance and by the static createIndexingPanel; it decides which index kinds
	 * a field type offers and whether they may be changed.
	 */
	private static FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(General.class.getClassLoader(), "preferences");

	/**
	 * This is the outer dialog currently editing this tab.
	 */
	protected FieldEditorDialog fieldEditorDialog;

	/**
	 * This is the catalog field that will be modified by this dialog.
	 */
	protected CatalogField catalogField;

	/**
	 * Position of the indexing block inside the content panel, or -1 while none was added;
	 * updateIndexingPanel does nothing at -1.
	 */
	private int contentPanelIndex = -1;

	/**
	 * Constraints of the current indexing block; rebuilt on every swap so the block stretches
	 * vertically only when it asked for extra space.
	 */
	private GridBagConstraints contentPanelGridBagConstraints;

	/**
	 * Vertical glue at grid row 3 that pushes the blocks to the top when none of them wants to
	 * grow.
	 */
	private Component bottomFillerBox;

	/**
	 * Stays null unless createVisibilityPanel built the visibility table; the three user and role
	 * actions read it without a null check, so they must only be reachable from that table.
	 */
	private ActionTable<UserRolesListEntry> actionTable = null;

	/**
	 * The field's own restriction list; every add or remove in the table is written here as well,
	 * so the two must stay in the same order of updates.
	 */
	private RestrictionsList userViewRestrictionsList;

	/**
	 * How much space does your panel have? If it needs additional space for the
	 * general panel, set this value to <code>true</code>.
	 */
	private boolean generalPanelIsExpandable = false;


	/**
	 * The dialog must already hold the field to edit, since the field is read before any component
	 * is built.
	 */
	public General(FieldEditorDialog fieldEditorDialog) {
		this.fieldEditorDialog = fieldEditorDialog;
		catalogField = fieldEditorDialog.getCatalogField();
		initComponents();
	}

	/**
	 * Create all components for this panel.
	 */
	private void initComponents() {
		// Only one child is ever added to this panel (the content panel, in CENTER);
		// updateIndexingPanel relies on that when it reads getComponent(0).
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		JPanel contentPanel = new JPanel(new GridBagLayout());

		// Create the panel that contains all static components for the general
		// tab.

		JPanel content = new JPanel(new GridBagLayout());
		// Grid row counter for the two-column details block; each label sits in column 0 of a row
		// and its value in column 1, and row is advanced after the value.
		int row = 0;

		JLabel nameLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.name.label", false));
		content.add(nameLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		// Captured as final so the double-click listener below can copy it later.
		final GUID catalogFieldGUID = catalogField.getGUID();

		// Copy the field GUID to the clipboard on double click
		MouseListener guidCopierListener = new MouseListener() {
			// Only a double click copies; the GUID text goes to the system clipboard, and any
			// Throwable raised on the way is caught and dropped, so a failed copy shows nothing to
			// the user.
			public void mouseClicked(MouseEvent e) {
				try {
					if (e.getClickCount() == 2) {
						final String fieldGUID = catalogFieldGUID.toString();

						Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();

						// The anonymous Transferable offers only the string flavor and returns the
						// GUID text whatever flavor is asked for; no clipboard owner is passed.
						cb.setContents(new Transferable() {
							public DataFlavor[] getTransferDataFlavors() {
								return new DataFlavor[] {DataFlavor.stringFlavor};
							}

							public boolean isDataFlavorSupported(DataFlavor flavor) {
								return flavor.match(DataFlavor.stringFlavor);
							}

							public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
								return fieldGUID;
							}
						}, null);
					}

				} catch (Throwable e2) {
				}
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

		};
		// The same listener is attached again to the GUID label in the advanced view, so either
		// label copies the GUID.
		nameLabel.addMouseListener(guidCopierListener);

		NameEditor nameEditor = new NameEditor(fieldEditorDialog, new NameProviderCatalogFieldImpl(catalogField));
		content.add(nameEditor, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

		content.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.type.label")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));

		// fieldType is final because the value-interpretation listener and the advanced view both
		// read it.
		final int fieldType = catalogField.getFieldType();
		int valueInterpretation = catalogField.getValueInterpretation();
		// With the chooser switched off in the configuration, the type is shown as plain text
		// built from core type and value interpretation; otherwise a combo box lets the
		// interpretation be changed while the core type stays fixed.
		if (!Configuration.getBooleanValue("PrefsShowValueInterpretationChooser")) {
			content.add(new JLabel(fieldTypesHelper.getDisplayFieldType(fieldType, valueInterpretation)), new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
		} else {
			// Copies the helper's list so that removing entries below leaves the helper's own
			// collection untouched.
			Collection<FieldTypesHelper.FieldtypeWrapper> valueInterpretations = new ArrayList<FieldTypesHelper.FieldtypeWrapper>(fieldTypesHelper.getFieldTypes());
			FieldTypesHelper.FieldtypeWrapper current = null;
			// Keeps only the wrappers of the field's core type and remembers the one whose
			// interpretation matches the field; if none matches, current stays null and the combo
			// box starts with no selection.
			for (Iterator iterator = valueInterpretations.iterator(); iterator.hasNext();) {
				FieldTypesHelper.FieldtypeWrapper fieldtypeWrapper = (FieldTypesHelper.FieldtypeWrapper) iterator.next();
				if (fieldtypeWrapper.getCoreType() != fieldType) {
					iterator.remove();
				} else if (fieldtypeWrapper.getValueInterpretation() == valueInterpretation) {
					current = fieldtypeWrapper;
				}
			}

			final JComboBox valueInterpretationsChooser = new JComboBox(valueInterpretations.toArray());
			valueInterpretationsChooser.setSelectedItem(current);
			valueInterpretationsChooser.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					// A change of selection fires both DESELECTED and SELECTED; reacting only to
					// SELECTED writes the new interpretation once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						FieldTypesHelper.FieldtypeWrapper fieldtypeWrapper = (FieldTypesHelper.FieldtypeWrapper) valueInterpretationsChooser.getSelectedItem();
						if (fieldtypeWrapper != null) {
							catalogField.setValueInterpretation(fieldtypeWrapper.getValueInterpretation());
						}
					}
				}

			});

			content.add(valueInterpretationsChooser, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
		}

		// mimic advanced mode in display names view
		// in order to show the field's GUID
		// now you can copy and paste field's GUID by double click on the label of the GUID text field
		if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
			JLabel guidLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.guid.label"));
			guidLabel.addMouseListener(guidCopierListener);
			content.add(guidLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 5, 0, 0), 0, 0));
			JTextField guid = new JTextField(catalogFieldGUID.toString());
			guid.setEditable(false);
			content.add(guid, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 5, 0, 5), 0, 0));

			JLabel shortIDLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.shortid.label"));
			content.add(shortIDLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 5, 0, 0), 0, 0));
			int shortID = catalogField.getShortID();
			// Shows the short ID in decimal followed by hex, for example 300 becomes "300 (12c)".
			JTextField shortIDField = new JTextField(shortID + " (" + Integer.toHexString(shortID) + ')');
			shortIDField.setEditable(false);
			content.add(shortIDField, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 5, 0, 5), 0, 0));

			// The table name row is added only for this one field type, and only in the advanced
			// view.
			if (fieldType == 10) {
				JLabel tableNameLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.tablename.label"));
				content.add(tableNameLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 5, 0, 0), 0, 0));
				JTextField tableNameField = new JTextField(catalogField.getTableName());
				tableNameField.setEditable(false);
				content.add(tableNameField, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 5, 0, 5), 0, 0));
			}
		}

		// Subclasses can add a full-width options row here by overriding both hooks below; the
		// base class adds nothing.
		if (hasAdditionalGlobalOptions()) {
			JPanel additional = getAdditionalGlobalOptionsPanel();
			content.add(additional, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		}

		// Returns null unless the session and the field allow view restrictions; when the block is
		// added it takes all spare height, which also hides the bottom filler.
		JPanel visibilityPanel = createVisibilityPanel();
		if (visibilityPanel != null) {
			content.add(visibilityPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 0, 5, 5), 0, 0));
			// The "Visibility" option (panel) needs to much additional space
			generalPanelIsExpandable = true;
		}

		content.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.border.label", false)));
		// The details block grows vertically only when the visibility table is present; otherwise
		// it keeps its preferred height and fills horizontally.
		contentPanel.add(content, new GridBagConstraints(0, 0, 1, 1, 1.0, generalPanelIsExpandable ? 1.0 : 0.0, GridBagConstraints.CENTER, generalPanelIsExpandable ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));


		// Create the dynamic panel that will change with the field. The panel is created in a separate method so it can be updated when necessary.

		boolean[] needsExpandableSpace = new boolean[] { false };

		// needsExpandableSpace is a one-element array used as an out parameter;
		// createIndexingPanel sets its first element to true when it adds the scrolling language
		// list.
		JPanel resultingIndexPanel = createIndexingPanel(fieldEditorDialog.getPreferences().getCumulusSession(), fieldEditorDialog.isCuDBEngineCatalog(), fieldEditorDialog.getCatalogTemplateLayout(), fieldEditorDialog.getCatalogFieldList(), catalogField, fieldTypesHelper.getContainsIndexStateDependencies(catalogFieldGUID, fieldType, valueInterpretation), needsExpandableSpace);
		if (resultingIndexPanel != null) {
			// The indexing block goes to grid row 1 under the details block at row 0, and is
			// stretched in both directions only when it reported that it needs space.
			contentPanelGridBagConstraints = new GridBagConstraints(0, 1, 1, 1, 1.0, (needsExpandableSpace[0]) ? 1.0 : 0.0, GridBagConstraints.CENTER, (needsExpandableSpace[0]) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			contentPanel.add(resultingIndexPanel, contentPanelGridBagConstraints);
			// Records the child index of the indexing block (1, since the details block was added
			// first) so updateIndexingPanel can replace it at the same position.
			contentPanelIndex = contentPanel.getComponentCount() - 1;
		}

		// Position the dynamic panel in the center or on top?
		bottomFillerBox = Box.createVerticalGlue();
		// Grid row 3 leaves row 2 empty; the glue's weights make it absorb leftover height below
		// the blocks.
		contentPanel.add(bottomFillerBox, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Example: a plain field with neither the visibility table nor the language list shows the
		// glue, so both blocks sit at the top; if either block wants to grow, the glue is hidden
		// and that block takes the height.
		bottomFillerBox.setVisible(!needsExpandableSpace[0] && !generalPanelIsExpandable);

		// Add content panel to this tab.
		add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Create the UI with all configuration options for the visibility of the
	 * field. <BR>
	 * Also the {@link #actionTable} will be created for this UI.
	 */
	private JPanel createVisibilityPanel() {
		// Stays null, and the caller adds no row, unless every condition below holds.
		JPanel panel = null;
		CumulusSession cumulusSession = fieldEditorDialog.getPreferences().getCumulusSession();

		GUID guid = catalogField.getGUID();
		// Requires a remote session whose server offers record category permissions.
		if (cumulusSession.isRemoteSession() && cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
			// Feature supported by server. Is editable field?
			if (catalogField.isDeletable() && !guid.equals(GUID.UID_REC_CATEGORIES) && !guid.equals(GUID.UID_ITEM_ID) && !guid.equals(GUID.UID_REC_CATALOG_NAME)) {

				// The server is handed to the table model, which uses it for the user and role
				// entries.
				Server server = fieldEditorDialog.getPreferences().getMultiRecordItemCollection().getServer();
				final PermissionManager permissionManager = fieldEditorDialog.getPreferences().getPermissionManager();

				panel = new JPanel(new GridBagLayout());
				int row = 0;

				// Starts from the field's current restriction flag; the table below is enabled
				// only while this box is ticked.
				final JCheckBox restrictVisibilityBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.visiblity.enable.label"), catalogField.isUserVisibilityRestricted());
				panel.add(restrictVisibilityBox, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

				// Table for editing
				List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();

				// The add-user permission is read once when the descriptor is built, so a
				// permission change on the server takes effect only when the tab is rebuilt.
				actions.add(new ActionDescriptor(new AddUserAction(), false) {
					// Do not add user when server denies this ability.
					boolean hasstaticBrowseUsersPermission = cumulusSession.getUserContext().hasServerPermission("$BrowseUsers");

					@Override
					public boolean isActive(int[] selectedRows) {
						return hasstaticBrowseUsersPermission && super.isActive(selectedRows);
					}
				});

				// Do not add role when server cannot handle it
				if (cumulusSession.getHasFeature(Feature.ROLES) && permissionManager.isAdvancedMode()) {
					// The add-role action is offered only when the server supports roles and the
					// permission manager is in advanced mode.
					actions.add(new ActionDescriptor(new AddRoleAction(), false));
				}

				actions.add(new ActionDescriptor(new RemoveUserOrRoleAction(), true));

				// Fills the table from the UIDs already stored on the field; display names are not
				// set here, unlike the entries added by the actions.
				userViewRestrictionsList = catalogField.getUserViewRestrictionsList();
				Collection<String> uiDs = userViewRestrictionsList.getUIDs();

				UserRolesTableModel tableModel = new UserRolesTableModel(server);

				for (String uid : uiDs) {
					// Update table entries
					final UserRolesListEntry userRolesListEntry = new UserRolesListEntry(uid);
					tableModel.addUserRolesListEntry(userRolesListEntry);
				}

				// Single selection mode limits the remove action to one entry at a time.
				actionTable = new ActionTable<UserRolesListEntry>(tableModel, ActionTable.MODE_SORTABLE, actions, ListSelectionModel.SINGLE_SELECTION, bundleHelper);
				actionTable.setEnabled(restrictVisibilityBox.isSelected());

				Dimension minimumSize = actionTable.getMinimumSize();
				// Reserve some extra height for the table.
				minimumSize.height = minimumSize.height + 35;
				actionTable.setPreferredSize(minimumSize);

				panel.add(actionTable, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));

				restrictVisibilityBox.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						// Writes the restriction flag to the field first, then enables or disables
						// the table to match it.
						catalogField.setUserVisibilityRestricted(restrictVisibilityBox.isSelected());
						actionTable.setEnabled(restrictVisibilityBox.isSelected());
					}
				});
			}
		}

		return panel;
	}


	/**
	 * Rebuilds the indexing block from the field's current type, value interpretation and settings
	 * and puts it where the old one was; it does nothing when initComponents added no indexing
	 * block.
	 */
	protected void updateIndexingPanel() {
		if (contentPanelIndex > 0) {
			boolean[] needsExpandableSpace = new boolean[] { false };

			// getComponent(0) is the content panel created in initComponents, the only child of
			// this tab.
			JPanel panel = (JPanel) getComponent(0);

			GUID guid = catalogField.getGUID();
			int fieldType = catalogField.getFieldType();
			int valueInterpretation = catalogField.getValueInterpretation();

			JPanel indexingPanel = createIndexingPanel(fieldEditorDialog.getPreferences().getCumulusSession(), fieldEditorDialog.isCuDBEngineCatalog(), fieldEditorDialog.getCatalogTemplateLayout(), fieldEditorDialog.getCatalogFieldList(), catalogField, fieldTypesHelper.getContainsIndexStateDependencies(guid, fieldType, valueInterpretation), needsExpandableSpace);

			contentPanelGridBagConstraints = new GridBagConstraints(0, 1, 1, 1, 1.0, (needsExpandableSpace[0]) ? 1.0 : 0.0, GridBagConstraints.CENTER, (needsExpandableSpace[0]) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

			// Inserting at the recorded index moves the old block one position down, which is why
			// the next line removes index plus one; swapping the two steps would remove the
			// details block instead.
			panel.add(indexingPanel, contentPanelGridBagConstraints, contentPanelIndex);
			panel.remove(contentPanelIndex + 1);

			// Recomputes the filler visibility with the new block's space request, then revalidate
			// lays the panel out again.
			bottomFillerBox.setVisible(!needsExpandableSpace[0] && !generalPanelIsExpandable);
			panel.revalidate();
		}
	}

	/**
	 * Create the dynamic panel that may change with the field and its settings.
	 */
	public static JPanel createIndexingPanel(final CumulusSession cumulusSession, final boolean isCuDBEngineCatalog, CatalogTemplateLayout catalogTemplateLayout, final CatalogFieldList catalogFieldList, final CatalogField catalogField, boolean containsIndexStateDependencies, boolean[] spaces) {

		// Returns null for a child field of a multiple-languages field and for a field type with
		// no sort, contains or word index; the caller then adds no indexing row.
		JPanel resultPanel = null;

		if (catalogField.getMultipleLanguagesFieldType() != MultipleLanguagesFieldType.CHILD_FIELD) {
			int resultRow = 0;

			JPanel indexingPanel = null;

			final GUID catalogFieldGUID = catalogField.getGUID();
			int fieldType = catalogField.getFieldType();
			int valueInterpretation = catalogField.getValueInterpretation();

			boolean hasSortIndex = fieldTypesHelper.hasSortIndex(fieldType, valueInterpretation);
			boolean hasContainsIndex = fieldTypesHelper.hasContainsIndex(catalogFieldGUID, fieldType, valueInterpretation);

			// Read before the related-assets override below, but it has effect only while
			// hasContainsIndex is still true, so the no-word-break box follows the contains box.
			final boolean hasContainsIndexNoWordBreak = hasContainsIndex && fieldTypesHelper.hasContainsIndexWithoutWordBreak(catalogFieldGUID, fieldType, valueInterpretation);

			// The related master and sub asset fields keep a contains index option only on a CuDB
			// engine catalog.
			if ((GUID.UID_REC_RELATED_MASTER_ASSETS.equals(catalogFieldGUID)) || (GUID.UID_REC_RELATED_SUB_ASSETS.equals(catalogFieldGUID))) {
				if (!isCuDBEngineCatalog) {
					hasContainsIndex = false;
				}
			}

			// A word index is offered only on a CuDB engine catalog.
			boolean hasWordIndex = fieldTypesHelper.hasWordIndex(catalogFieldGUID, fieldType) && isCuDBEngineCatalog;

			if (!hasSortIndex && !hasContainsIndex && !hasWordIndex) {
				// Nothing to add
			} else {
				resultPanel = new JPanel(new GridBagLayout());
				indexingPanel = new JPanel(new GridBagLayout());
				int contentRow = 0;

				// Computed once and used for the sort box, the language options and the word index
				// box alike.
				final boolean cannotChangeSortIndexing = !fieldTypesHelper.supportsChangingSortIndexing(catalogFieldGUID, fieldType, valueInterpretation);

				if (hasSortIndex) {
					final boolean isSortedIndex = catalogField.isSortedIndex();
					final JCheckBox sortIndex = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.sortingindex.label", false), isSortedIndex);
					indexingPanel.add(sortIndex, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					sortIndex.setEnabled(!cannotChangeSortIndexing);

					CheckableList listOfIndexableLanguages = null;

					JCheckBox languageSpecificSortingBox = null;

					// Language options for sorting appear only for string fields on a CuDB engine
					// catalog whose sort indexing may be changed.
					if (isCuDBEngineCatalog
						&& fieldType == Cumulus.FieldTypeString
						&& !cannotChangeSortIndexing) {

						// A base field of a multiple-languages set offers a single box for its own
						// language, instead of the list of every language.
						if (catalogField.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD) {
							// Only allow users to indicate the sort index for the selected language
							final int multipleLanguagesFieldLanguage = catalogField.getMultipleLanguagesFieldLanguage();

							languageSpecificSortingBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.sortingindex.uselanguageindex.multiplelanguages.help.label"), catalogField.isIndexedLanguage(multipleLanguagesFieldLanguage));
							// The language box and list start enabled only when a sort index is
							// on; the sort box listener below keeps them in step afterwards.
							languageSpecificSortingBox.setEnabled(isSortedIndex);
							final JCheckBox finalLanguageSpecificSortingBox1 = languageSpecificSortingBox;
							languageSpecificSortingBox.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									catalogField.setIndexedLanguage(multipleLanguagesFieldLanguage, finalLanguageSpecificSortingBox1.isSelected());
								}

							});

							indexingPanel.add(languageSpecificSortingBox, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 20, 0, 5), 0, 0));

						} else {

							CheckableModel listModel = new CheckableModel();

							listOfIndexableLanguages = new CheckableList(listModel, true);
							listOfIndexableLanguages.setEnabled(isSortedIndex);
							// Two visible rows keep the list small; it sits in a scroll pane and
							// reports that it needs space through spaces[0].
							listOfIndexableLanguages.setVisibleRowCount(2);

							LanguageManager languageManager = LanguageManager.getInstance();

							List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
							for (LanguageManager.LanguageDescriptor languageDescriptor : languages) {
								// Each item reads its checked state from the field and writes
								// every change straight back to it.
								listModel.addCheckableItem(new IndexableLanguage(languageDescriptor, catalogField));
							}

							indexingPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.sortingindex.uselanguageindex.help.label")), new GridBagConstraints(0, contentRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));

							indexingPanel.add(new JScrollPane(listOfIndexableLanguages), new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 20, 0, 5), 0, 0));
							spaces[0] = true;
						}
					}

					// Copied into finals so the listener can reach whichever of the two language
					// controls was built; the one not built stays null and is skipped.
					final JList listOfIndexableLanguages1 = listOfIndexableLanguages;
					final JCheckBox finalLanguageSpecificSortingBox = languageSpecificSortingBox;
					sortIndex.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							boolean selected = sortIndex.isSelected();
							// Turning the sort index off disables the language controls without
							// clearing their choices on the field.
							catalogField.setSortedIndex(selected);
							if (listOfIndexableLanguages1 != null) {
								listOfIndexableLanguages1.setEnabled(selected);
							}
							if (finalLanguageSpecificSortingBox != null) {
								finalLanguageSpecificSortingBox.setEnabled(selected);
							}
						}
					});
				}
				if (hasContainsIndex) {
					// Starts from the field's contains index state.
					final JCheckBox containsIndex = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.containsindex.label"), catalogField.isContainsIndex());

					indexingPanel.add(containsIndex, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

					final boolean supportsChangingContainsIndexing = fieldTypesHelper.supportsChangingContainsIndexing(catalogFieldGUID, fieldType, valueInterpretation);
					// The box can be changed only when the helper allows it and the caller passed
					// true for the index state dependencies.
					containsIndex.setEnabled(supportsChangingContainsIndexing && containsIndexStateDependencies);

					// Defaults to true for any layout that is not a CatalogSettingsRoot; only a
					// CatalogSettingsRoot is checked against its database format version.
					boolean databaseSupportsContainsIndexNoWordBreak = true;
					if (catalogTemplateLayout instanceof CatalogSettingsRoot) {
						databaseSupportsContainsIndexNoWordBreak = (((CatalogSettingsRoot) catalogTemplateLayout).getInfo().getDatabaseFormatVersionNumber() >= 134283264);
					}


					JCheckBox containsIndexNoWordBreak = null;
					if (hasContainsIndexNoWordBreak && databaseSupportsContainsIndexNoWordBreak) {
						containsIndexNoWordBreak = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.containsindexnowordbreak.label"), catalogField.isContainsIndexWithoutWordBreaks());
						// Enabled only while the contains box is ticked and itself enabled, and
						// changing contains indexing is supported.
						containsIndexNoWordBreak.setEnabled(containsIndex.isSelected() && containsIndex.isEnabled() && supportsChangingContainsIndexing);
						indexingPanel.add(containsIndexNoWordBreak, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
						final JCheckBox containsIndexNoWordBreak1 = containsIndexNoWordBreak;
						containsIndexNoWordBreak.addItemListener(new ItemListener() {
							public void itemStateChanged(ItemEvent e) {
								catalogField.setContainsIndexWithoutWordBreaks(containsIndexNoWordBreak1.isSelected());
							}
						});
					}
					// May be null when no no-word-break box was built; the contains listener
					// checks for that.
					final JCheckBox containsIndexNoWordBreak2 = containsIndexNoWordBreak;
					containsIndex.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							boolean selected = containsIndex.isSelected();
							catalogField.setContainsIndex(selected);
							if (containsIndexNoWordBreak2 != null) {
								// On re-enable this uses only the new selection and the support
								// flag; it does not recheck whether the contains box itself is
								// enabled.
								containsIndexNoWordBreak2.setEnabled(selected && supportsChangingContainsIndexing);
							}
						}
					});
				}
				if (hasWordIndex) {
					final JCheckBox wordIndex = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.wordindex.label"), catalogField.isWordIndex());

					indexingPanel.add(wordIndex, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

					wordIndex.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							catalogField.setWordIndex(wordIndex.isSelected());
						}
					});

					// The word index box is locked by the same flag that locks sort indexing.
					if (cannotChangeSortIndexing) {
						wordIndex.setEnabled(false);
					}
				}

				indexingPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.border.label")));

				// The indexing box stretches in both directions only when the language list asked
				// for space, matching the caller's constraints.
				resultPanel.add(indexingPanel, new GridBagConstraints(0, resultRow++, 1, 1, 1.0, (spaces[0]) ? 1.0 : 0.0, GridBagConstraints.WEST, (spaces[0]) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}


			// Example: a field with only a word index gets the indexing box but no additional
			// options, because these options need a sort or contains index.
			if (hasSortIndex || hasContainsIndex) {
				JPanel additionalOptionsPanel = new JPanel(new GridBagLayout());
				int additionalRow = 0;

				// The categories field never gets the "show in catalog view" sort option.
				if (hasSortIndex && !catalogFieldGUID.equals(GUID.UID_REC_CATEGORIES)) {
					// The box is ticked when the field is not hidden from the sortable field list,
					// so its listener stores the inverse of its state.
					JCheckBox sortableForCatalogView = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.sortingindex.showincatalogview.label", false), !catalogField.hideInCatalogViewSortableFieldlist());
					additionalOptionsPanel.add(sortableForCatalogView, new GridBagConstraints(0, additionalRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					sortableForCatalogView.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							catalogField.hideInCatalogViewSortableFieldlist(!sortableForCatalogView.isSelected());
						}
					});
				}
				JCheckBox searchableWithFind = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.indexing.sortingindex.showassearchable.label", false), catalogField.getIsSearchable());
				additionalOptionsPanel.add(searchableWithFind, new GridBagConstraints(0, additionalRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				searchableWithFind.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						catalogField.setSearchable(searchableWithFind.isSelected());
					}
				});

				additionalOptionsPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.additionaloptions.border.label")));
				resultPanel.add(additionalOptionsPanel, new GridBagConstraints(0, resultRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}

			// Without the language list, trailing glue keeps the boxes packed at the top of the
			// returned panel.
			if (!spaces[0] && resultPanel != null) {
				resultPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0, resultRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
			}
		}
		return resultPanel;
	}


	// Additional Option Panel
	// =======================

	/**
	 * If this method returns true, the method
	 * {@link #getAdditionalGlobalOptionsPanel()} affords to return a valid
	 * panel.
	 * 
	 * @see #getAdditionalGlobalOptionsPanel()
	 */
	protected boolean hasAdditionalGlobalOptions() {
		return false;
	}

	/**
	 * @return If you have additional options you need to configure for creating
	 *         your field in the general tab, please place them in this field
	 *         and overwrite {@link #hasAdditionalGlobalOptions()} (please
	 *         return <code>true</code>).
	 * @see #hasAdditionalGlobalOptions()
	 */
	protected JPanel getAdditionalGlobalOptionsPanel() {
		// Base version returns null; it is called only after hasAdditionalGlobalOptions returns
		// true.
		return null;
	}

	/**
	 * Removes all components of this tab.<BR>
	 * Override if you need specifically unlinking.
	 */
	public void destroy() {
		removeAll();
	}



	/**
	 * A checkable list item for one language; its initial checked state is read from the field's
	 * indexed languages and every toggle writes back to the field.
	 */
	private static class IndexableLanguage extends CheckableItemImpl {
		LanguageManager.LanguageDescriptor languageDescriptor;
		CatalogField catalogField;

		boolean active = false;

		public IndexableLanguage(LanguageManager.LanguageDescriptor languageDescriptor, CatalogField catalogField) {
			this.catalogField = catalogField;
			this.languageDescriptor = languageDescriptor;
			// Read once here; later changes made to the field elsewhere are not reflected in this
			// flag.
			this.active = catalogField.isIndexedLanguage(languageDescriptor.getLanguageID());
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean value) {
			this.active = value;
			// Updates the local flag and the field together, so the list shows what the field
			// stores.
			catalogField.setIndexedLanguage(languageDescriptor.getLanguageID(), value);
		}

		public String getLabel() {
			return languageDescriptor.getDisplayName();
		}
	}

	// ============================= Adding and Removing Users and Roles =====================

	/**
	 * This is the action that allows users to be added to the list.
	 */
	private class AddUserAction extends AbstractAction {

		public AddUserAction() {
			super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.type.label"));
		}

		public void actionPerformed(ActionEvent e) {
			// The model and restriction list that the chosen users are added to are the ones built
			// by createVisibilityPanel.
			final PermissionManager permissionManager = fieldEditorDialog.getPreferences().getPermissionManager();
			UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();
			// The chooser starts with an empty list and fetches users on demand through the
			// DataProvider each time a query is run.
			ListChooser<User> listChooser = new ListChooser<User>(fieldEditorDialog, bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.dialog.title.label"), bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.dialog.border.label"), bundleHelper.getStringFromBundle("prefs.dialog.ok.label"), bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"), new ArrayList<User>(), 0, null, null, new DataProvider<User>() {
				public List<User> getData(String query) {
					// The TreeSet orders users by the collator on display name, then by unique ID.
					Set<User> usersToAdd = new TreeSet<User>(new Comparator<User>() {

						Collator coll = Collator.getInstance();

						public int compare(User r1, User r2) {
							int result = coll.compare(r1.getDisplayName(), r2.getDisplayName());
							return result != 0 ? result : r1.getUniqueID().compareTo(r2.getUniqueID());
						}

					});
					try {
						Users users = permissionManager.getUsers(query);
						int usersCount = users.countUsers();
						for (int i = 0; i < usersCount; i++) {
							User user = users.getUser(i);
							String uid = user.getUniqueID();
							// Skip the user with this fixed unique ID
							if (!"U:{a6d9de9d-afbb-4790-bce6-fb31517dff94}:{e0e895ce-bde7-4ce2-9fd3-1ad349358623}".equals(uid)) {
								// Only add users that were not in the main list
								// already
								if (model.getUserRolesListEntry(uid) == null) {
									usersToAdd.add(user);
								}
							}
						}
					} catch (CumulusException e1) {
						log.error(e1.getMessage(), e1);
						// On a server error the message is shown and the users collected so far
						// are still returned, possibly none.
						ExceptionHelper.showCumulusExceptionFromBundle(null,
											bundleHelper, "prefs.error.genericErrorCommunicatingWithServer.message.label",
											"prefs.error.genericErrorCommunicatingWithServer.title.label", e1);
					}
					return new ArrayList<User>(usersToAdd);
				}

				public String getFindLabel() {
					return bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.dialog.find.label");
				}

				public boolean isValidQuery(String text) {
					// An empty query never reaches the server.
					return text.length() > 0;
				}
			});

			listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));

			// Cancelling leaves both the table and the field untouched.
			if (listChooser.isDoneWithOk()) {
				List<User> userList = listChooser.getCoreSelections();
				for (User userSelected : userList) {
					final UserRolesListEntry userRolesListEntry = new UserRolesListEntry(userSelected.getUniqueID());
					userRolesListEntry.setDisplayName(userSelected.getDisplayName());
					model.addUserRolesListEntry(userRolesListEntry);
					// Each chosen user goes into the table model and into the field's restriction
					// list, keeping both in the same state.
					userViewRestrictionsList.addUID(userSelected.getUniqueID());
					// Runs for each chosen user, so the last one added ends up selected and
					// scrolled into view.
					actionTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
				}
			}
		}

	}

	/**
	 * This is the action that allows roles to be added to the list.
	 */
	private class AddRoleAction extends AbstractAction {

		public AddRoleAction() {
			super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.addrole.type.label"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Unlike users, all roles are fetched from the server before the dialog opens, so
				// a server error means no dialog is shown.
				final PermissionManager permissionManager = fieldEditorDialog.getPreferences().getPermissionManager();

				UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();

				// Contact server
				Roles roles = permissionManager.getRoles();
				int roleCount = roles.countRoles();

				// Roles are ordered by display name through the collator, then by unique ID.
				Set<Role> rolesToAdd = new TreeSet<Role>(new Comparator<Role>() {

					Collator coll = Collator.getInstance();

					public int compare(Role r1, Role r2) {

						int result = coll.compare(r1.getDisplayName(), r2.getDisplayName());
						return result != 0 ? result : r1.getUniqueID().compareTo(r2.getUniqueID());
					}

				});

				for (int i = 0; i < roleCount; i++) {
					Role role = roles.getRole(i);
					// Roles already in the table are not offered again.
					if (model.getUserRolesListEntry(role.getUniqueID()) == null) {
						rolesToAdd.add(role);
					}
				}

				ListChooser<Role> listChooser = new ListChooser<Role>(fieldEditorDialog, bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.addrole.dialog.title.label"), bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.addrole.dialog.border.label"), bundleHelper.getStringFromBundle("prefs.dialog.ok.label"), bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"), new ArrayList<Role>(rolesToAdd), 2);

				listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));

				if (listChooser.isDoneWithOk()) {
					List<Role> roleList = listChooser.getCoreSelections();
					for (Role roleSelected : roleList) {
						final UserRolesListEntry userRolesListEntry = new UserRolesListEntry(roleSelected.getUniqueID());
						userRolesListEntry.setDisplayName(roleSelected.getDisplayName());
						model.addUserRolesListEntry(userRolesListEntry);
						// Each chosen role is stored in the table and in the field's restriction
						// list, as with users.
						userViewRestrictionsList.addUID(roleSelected.getUniqueID());
						actionTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
					}
				}
			} catch (CumulusException e1) {
				// Errors here are printed to standard error rather than logged, then shown with
				// the error bundle keys.
				e1.printStackTrace();
				ExceptionHelper.showCumulusExceptionFromBundle(null,
									bundleHelper, "error.genericErrorCommunicatingWithServer.message.label",
									"error.genericErrorCommunicatingWithServer.title.label", e1);
			}
		}
	}

	private class RemoveUserOrRoleAction extends AbstractAction {

		public RemoveUserOrRoleAction() {
			super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.remove.type.label"));
		}

		public void actionPerformed(ActionEvent e) {
			// The table uses single selection, so this normally holds one entry.
			List<UserRolesListEntry> selectedEntries = actionTable.getSelectedEntries();
			UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();
			for (UserRolesListEntry selectedEntry : selectedEntries) {
				model.removeUserRolesListEntry(selectedEntry);
				// Removes the UID from the field as well, so the entry no longer restricts
				// visibility once the field is saved.
				userViewRestrictionsList.removeUID(selectedEntry.getUniqueID());
			}
		}
	}

}
