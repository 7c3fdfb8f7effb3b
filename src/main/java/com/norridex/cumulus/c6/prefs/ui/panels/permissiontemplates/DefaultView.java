/*
 * Swing panel that edits a permission template's default permissions for the users and roles it
 * names. A single-selection table lists every user or role found in the template or in any of its
 * per-table permission lists. Selecting a row loads that entry's state into three groups of
 * checkboxes, each with add/remove radio buttons, and into a second table of per-table
 * permissions. Checkbox and radio changes are written straight back to the template, and the
 * shared resettingCheckboxes flag suppresses those writes while an entry is being loaded. The
 * selection listeners installed while the checkbox groups are built also use the second table,
 * which is built afterwards, so initComponents builds both before it selects the first row.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.permissiontemplates;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.AdditionalInformationProvider;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.DataProvider;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.ExceptionHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesListEntry;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesTableModel;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.PermissionTemplates;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.ReconfigurablePanel;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.Role;
import com.norridex.cumulus.db.permissions.Roles;
import com.norridex.cumulus.db.permissions.User;
import com.norridex.cumulus.db.permissions.Users;
import com.norridex.cumulus.prefs.PermissionTemplate;
import com.norridex.cumulus.prefs.PermissionsListTable;
import com.norridex.cumulus.prefs.PermissionsListTables;
import com.norridex.cumulus.utils.TableDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * The panel keeps no permission state of its own: every checkbox, radio and cell edit is written
 * into permissionTemplate or its per-table lists as soon as it happens.
 */
public class DefaultView extends ReconfigurablePanel implements BaseSubView {
    private static final Logger log = Logging.getLogger(DefaultView.class);
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");

    /**
     * Owning container, used for the preferences window (dialog parent), the session's permission
     * and feature checks, and the item collection that is searched for tables.
     */
    private PermissionTemplates permissionTemplates;
    /**
     * Template being edited; the checkbox listeners and the remove action write into it directly,
     * and its per-table lists back the second table.
     */
    private PermissionTemplate permissionTemplate;
    /**
     * Taken from the preferences at construction; supplies the server for the user/role table
     * model, the role and user lists for the add dialogs, and the advanced-mode check.
     */
    private PermissionManager permissionManager;

    /**
     * Top table of users and roles; its single selected row decides whose permissions the rest of
     * the panel shows and edits.
     */
    private ActionTable<UserRolesListEntry> actionTable;
    /**
     * Table of per-table permission lists; it stays disabled until a user or role is selected, and
     * the sub-panel listeners tell its model which entry is current.
     */
    private ActionTable<PermissionsListTable> actionTableSpecificPermissions;

    public DefaultView(PermissionTemplates permissionTemplates,
                       PermissionTemplate permissionTemplate) {
        this.permissionTemplates = permissionTemplates;
        this.permissionTemplate = permissionTemplate;
        // Must be set before initComponents, which reads it to decide on the add-role action and
        // to build the user/role table model.
        this.permissionManager = permissionTemplates.getPreferences().getPermissionManager();

        initComponents();
    }

    /**
     * Enables or disables the whole component tree; a later selection change in the user/role
     * table sets checkbox enabled states again through the sub-panel listeners.
     */
    public void setChildsEnabled(boolean value) {
        ComponentHelper.setEnabledRecursive(this, value);
    }

    private void initComponents() {
        setLayout(new GridBagLayout());

        JPanel layout = new JPanel(new GridBagLayout());
        int layoutRow = 0;

        // Actions for the user/role table, handed to ActionTable in this order.
        List<ActionDescriptor> actions = new ArrayList<>();
        actions.add(new ActionDescriptor(new AddUserAction(),
                                         false) {
            // Evaluated once, when the descriptor is built, so the add-user action is active only
            // if the session had the browse-users server permission at that moment and the base
            // check also passes.
            boolean hasBrowseUsersPermission = permissionTemplates.getPreferences()
                    .getCumulusSession().getUserContext().hasServerPermission("$BrowseUsers");

            @Override
            public boolean isActive(int[] selectedRows) {
                return hasBrowseUsersPermission && super.isActive(selectedRows);
            }
        });

        // Adding roles is offered only when the session has the roles feature and the permission
        // manager is in advanced mode; otherwise only users can be added.
        if (permissionTemplates.getPreferences().getCumulusSession().getHasFeature(Feature.ROLES) &&
                permissionManager.isAdvancedMode())
            actions.add(new ActionDescriptor(new AddRoleAction(),
                                             false));

        actions.add(new ActionDescriptor(new RemoveAction(),
                                         true));

        UserRolesTableModel tableModel = new UserRolesTableModel(permissionManager.getServer());

        // The HashSet merges names from the template and from every per-table list, so a unique ID
        // that appears in the template and in two tables, say u1, still gives a single row.
        Set<String> distinctUIDNames = new HashSet<>(permissionTemplate.getUserAndRoleNames());

        PermissionsListTables permissionsListTables = permissionTemplate.getPermissionsListTables();

        Set<String> permissionsListTableNames = permissionsListTables.getPermissionsListTableNames();
        for (String permissionsListTableName : permissionsListTableNames) {
            distinctUIDNames.addAll(permissionsListTables.getPermissionsListTable(permissionsListTableName).getUserAndRoleNames());
        }

        // Rows built here get only the unique ID; the add actions below also set a display name.
        for (String name : distinctUIDNames) {
            UserRolesListEntry newEntry = new UserRolesListEntry(name);
            tableModel.addUserRolesListEntry(newEntry);
         }

        // Single selection keeps getSelectedEntry unambiguous for the checkbox listeners and
        // writePermissionStateToPack.
        actionTable = new ActionTable(tableModel,
                                      ActionTable.MODE_SORTABLE,
                                      actions,
                                      ListSelectionModel.SINGLE_SELECTION,
                                      bundleHelper);

        layout.add(actionTable,
                   new GridBagConstraints(0, layoutRow++, 2, 1, 1.0, 1.0,
                                          GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                          new Insets(5, 5, 0, 5), 0, 0));

        // createPermissionsPanel installs listeners on actionTable, so actionTable must already
        // exist; those listeners also use actionTableSpecificPermissions, which the next step
        // assigns, and they only run on a later selection change.
        layout.add(createPermissionsPanel(),
                   new GridBagConstraints(0, layoutRow++, 1, 1, 1.0, 0.0,
                                          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                          new Insets(5, 5, 5, 5), 0, 0));

        layout.add(createTablePermissionsPanel(),
                   new GridBagConstraints(0, layoutRow++, 1, 1, 1.0, 1.0,
                                          GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                          new Insets(5, 5, 5, 5), 0, 0));

        layout.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.border.label")));

        add(layout,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                   GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                   new Insets(5, 5, 5, 5), 0, 0));

        // Selecting the first row lets the sub-panel selection listeners enable the checkboxes and
        // load that entry's state; with an empty template nothing is selected, so checkboxes and
        // the per-table table stay disabled as built.
        boolean enabled = tableModel.getRowCount() > 0;
        if (enabled)
            actionTable.setSelectedEntryAndMakeVisible(tableModel.getElement(0));

    }

    /**
     * Ties one permission name to its label and its checkbox and radio pair; the widgets are set
     * by createPermissionsSubPanel once built. A parent permission makes the entry dependent: its
     * row is indented and its checkbox is usable only while the parent's checkbox is selected and
     * enabled.
     */
    private static class PermissionCheckboxDescriptor {
        private String permission;
        private String parentPermission;
        private String label;
        private JCheckBox checkBox;
        private JRadioButton add;
        private JRadioButton remove;

        public PermissionCheckboxDescriptor(String label,
                                            String permission,
                                            String parentPermission) {
            this(label, permission);
            this.parentPermission = parentPermission;
        }

        /**
         * Without a parent the entry is independent and isDependent returns false.
         */
        public PermissionCheckboxDescriptor(String label,
                                            String permission) {
            this.parentPermission = null;
            this.label = label;
            this.permission = permission;
        }

        public boolean isDependent() {
            return parentPermission != null;
        }

        public String getParentPermission() {
            return parentPermission;
        }

        public String getLabel() {
            return label;
        }

        public String getPermission() {
            return permission;
        }

        public JRadioButton getAdd() {
            return add;
        }

        public void setAdd(JRadioButton add) {
            this.add = add;
        }

        public JCheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(JCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public JRadioButton getRemove() {
            return remove;
        }

        public void setRemove(JRadioButton remove) {
            this.remove = remove;
        }
    }

    /**
     * Builds one titled group: a heading row, add/remove column labels, then one row per
     * descriptor with its checkbox and two radio buttons. A parent must be listed before its
     * dependents, because the parent is looked up in createdPermissions as rows are built; a
     * missing parent gives null and reading its checkbox throws. The group also installs its own
     * selection listener on actionTable, so it refreshes itself whenever the selected user or role
     * changes.
     */
    private JPanel createPermissionsSubPanel(String label,
                                             List<PermissionCheckboxDescriptor> permissions) {
        // Keyed by permission name and filled as rows are built, for the parent lookups here and
        // in the selection listener.
        Map<String, PermissionCheckboxDescriptor> createdPermissions = new HashMap<>(permissions.size());

        JPanel panel = new JPanel(new GridBagLayout());
        int row = 0;
        panel.add(ComponentHelper.createSeparator(new JLabel(label)),
                  new GridBagConstraints(0, row++, 3, 1, 1.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));

        panel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permission.action.add.label")),
                  new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), 0, 0));

        panel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permission.action.remove.label")),
                  new GridBagConstraints(2, row++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                         new Insets(0, 5, 0, 5), 0, 0));

        Insets defaultInsets = new Insets(0, 5, 0, 0);
        Insets dependentInsets = new Insets(0, 25, 0, 0);
        // Checkbox, add radio and remove radio columns, matching the add and remove labels placed
        // in columns 1 and 2 above.
        final int col1 = 0, col2 = 1, col3 = 2;
        for (final PermissionCheckboxDescriptor checkboxDescriptor : permissions) {
            final JCheckBox cb = new JCheckBox(checkboxDescriptor.getLabel());
            // Starts disabled; only a selection in the user/role table enables it.
            cb.setEnabled(false);

            boolean dependent = checkboxDescriptor.isDependent();
            panel.add(cb,
                      new GridBagConstraints(col1, row, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             dependent ? dependentInsets : defaultInsets, 0, 0));

            if (dependent) {
                // The parent was registered earlier in this loop; for $ModifyItemAssetReference
                // that is the $ModifyItem row.
                PermissionCheckboxDescriptor checkboxDescriptorParent = createdPermissions.get(checkboxDescriptor.getParentPermission());
                final JCheckBox parent = checkboxDescriptorParent.getCheckBox();
                // Re-evaluates the child whenever the parent's selection flips; ItemListener
                // reports only selection changes, so parent enable changes are handled by the
                // selection listener below.
                parent.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        cb.setEnabled(parent.isSelected() && parent.isEnabled());
                    }
                });
                // Initial sync, since the listener above only reacts to later changes.
                cb.setEnabled(parent.isSelected() && parent.isEnabled());
            }

            // Add starts selected, so a row that has never been set shows add once its checkbox is
            // ticked.
            final JRadioButton addRB = new JRadioButton("", true);
            panel.add(addRB,
                      new GridBagConstraints(col2, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                             new Insets(0, 0, 0, 0), 0, 0));

            final JRadioButton removeRB = new JRadioButton("", false);
            panel.add(removeRB,
                      new GridBagConstraints(col3, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                             new Insets(0, 5, 0, 5), 0, 0));

            // One group per row keeps exactly one of that row's two radios selected, independently
            // of the other rows.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(addRB);
            buttonGroup.add(removeRB);

            // The radios are usable only while the checkbox is both selected and enabled; the
            // button model reports enable changes as well as selection changes, so disabling a
            // checkbox also disables its radios.
            cb.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    boolean enabled = cb.isSelected() && cb.isEnabled();
                    addRB.setEnabled(enabled);
                    removeRB.setEnabled(enabled);
                }
            });

            // Initial sync for the radios, since the change listener only reacts to later changes.
            addRB.setEnabled(cb.isSelected() && cb.isEnabled());
            removeRB.setEnabled(cb.isSelected() && cb.isEnabled());

            // Write-back listeners capture these widgets and the permission name, so each row
            // writes only its own permission.
            installCheckboxUpdateListener(cb, addRB, removeRB, checkboxDescriptor.getPermission());

            checkboxDescriptor.setCheckBox(cb);
            checkboxDescriptor.setAdd(addRB);
            checkboxDescriptor.setRemove(removeRB);

            // Registered after its widgets exist, so later dependents can read this row's checkbox
            // as their parent.
            createdPermissions.put(checkboxDescriptor.getPermission(), checkboxDescriptor);

            ++row;
        }

        // Install List selection listener
        actionTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                UserRolesListEntry listEntry = actionTable.getSelectedEntry();
                boolean enabled = listEntry != null;

                // Loading below calls setSelected on checkboxes and radios, which fires the
                // write-back listeners; with the flag set they skip writing. Example: the previous
                // entry left add selected, and the new entry holds a removal of $ViewItem; ticking
                // the checkbox first, while add is still selected, would otherwise store a grant
                // for the new entry.
                resettingCheckboxes = true;

                // Relies on createTablePermissionsPanel having assigned
                // actionTableSpecificPermissions before the first selection change.
                actionTableSpecificPermissions.setEnabled(enabled);

                if (enabled) {
                    String uid = listEntry.getUniqueID();

                    for (PermissionCheckboxDescriptor checkboxDescriptor : permissions) {
                        JCheckBox jCheckBox = checkboxDescriptor.getCheckBox();
                        // Dependent rows are enabled from the parent's selection; the parent comes
                        // earlier in the list, so its checkbox already holds the new entry's state
                        // in this pass.
                        if (checkboxDescriptor.isDependent()) {
                            PermissionCheckboxDescriptor checkboxDescriptorParent = createdPermissions.get(checkboxDescriptor.getParentPermission());
                            JCheckBox parent = checkboxDescriptorParent.getCheckBox();
                            jCheckBox.setEnabled(parent.isSelected());
                        } else {
                            jCheckBox.setEnabled(enabled);
                        }
                        // Sets checkbox and radios from the template for this uid; for a parent
                        // this also fires its ItemListener, which re-evaluates the dependent's
                        // enabled state.
                        updateCheckbox(permissionTemplate, uid, checkboxDescriptor);
                    }

                    ((TableSpecificPermissionsTableModel)actionTableSpecificPermissions.getCoreTableModel()).setSelectedUserOrRole(listEntry);
                } else {
                    // With no selection every checkbox is disabled, which also disables its radios
                    // through the change listener; their selected states stay as they were.
                    for (PermissionCheckboxDescriptor checkboxDescriptor : permissions) {
                        checkboxDescriptor.getCheckBox().setEnabled(enabled);
                    }

                    ((TableSpecificPermissionsTableModel)actionTableSpecificPermissions.getCoreTableModel()).setSelectedUserOrRole(null);
                }

                // Cleared only after all rows are loaded, so writes from user clicks resume.
                resettingCheckboxes = false;

                // setSelectedUserOrRole only stores the entry, so this repaint is what makes the
                // per-table cells show the new entry's values.
                actionTableSpecificPermissions.repaint();
            }
        });

        return panel;
    }

    /**
     * Lays out three groups: item permissions spanning two rows in column 0, with the asset and
     * web groups stacked in column 1.
     */
    private JPanel createPermissionsPanel() {
        JPanel permissions = new JPanel(new GridBagLayout());
        int row = 0;

        List<PermissionCheckboxDescriptor> perms = new ArrayList<>();
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.create"),
                                                   "$CreateItem"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.view"),
                                                   "$ViewItem"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.modify"),
                                                   "$ModifyItem"));

        // modify asset references - dependent on modify
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.modifyassetreference"),
                                                   "$ModifyItemAssetReference", "$ModifyItem"));

        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.delete"),
                                                   "$DeleteItem"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.modifytriggers"),
                                                   "$ModifyItemTriggers"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.modifypermissions"),
                                                   "$ModifyItemPermissions"));

        JPanel permissionsSubPanel = createPermissionsSubPanel(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.item.permissions"), perms);
        // A grid height of 2 puts the item group beside both right-hand groups; the asset group
        // takes row 0 and the web group row 1 via row++.
        permissions.add(permissionsSubPanel,
                        new GridBagConstraints(0, row, 1, 2, 1.0, 0.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 0, 0, 0), 0, 0));

        // A fresh list per group, because each createPermissionsSubPanel call keeps its list for
        // its own selection listener.
        perms = new ArrayList<>();
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.versioning"),
                                                   "$CheckoutAssets"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.transfer"),
                                                   "$TransferAssets"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.delete"),
                                                   "$DeleteAssets"));

        permissionsSubPanel = createPermissionsSubPanel(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.permissions"), perms);
        permissions.add(permissionsSubPanel,
                        new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 0, 0), 0, 0));

        perms = new ArrayList<>();
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.collect"),
                                                   "$CollectAssets"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.download"),
                                                   "$DownloadAssets"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.email"),
                                                   "$EmailAssets"));
        perms.add(new PermissionCheckboxDescriptor(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.asset.showoriginal"),
                                                   "$ShowOriginal"));

        permissionsSubPanel = createPermissionsSubPanel(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.permissions.web.permissions"), perms);
        permissions.add(permissionsSubPanel,
                        new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 0, 0), 0, 0));

        return permissions;
    }

    /**
     * Builds the per-table section: a model filled from the template's existing lists, actions to
     * add and remove tables, and a table that stays disabled until a user or role is selected.
     */
    private JPanel createTablePermissionsPanel() {
        JPanel permissions = new JPanel(new GridBagLayout());
        int row = 0;

        // The template's own collection; the add and remove actions change it and the model
        // together so the rows match it.
        final PermissionsListTables tables = permissionTemplate.getPermissionsListTables();

        final TableSpecificPermissionsTableModel tableSpecificPermissionsTableModel = new TableSpecificPermissionsTableModel();

        // START - Action Table for specific permissions
        List<ActionDescriptor> actions = new ArrayList<>();
        actions.add(new ActionDescriptor(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.actions.addtable.label")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // TreeSet orders the choices by TableDescriptor's natural ordering and merges
                // descriptors that compare equal across the two searches.
                final Set<TableDescriptor> tablesAvailable = new TreeSet<>();
                // Two searches that differ only in the first flag, both collecting into the same
                // set.
                TableDescriptor.findAllSubTables(permissionTemplates.getPreferences().getMultiRecordItemCollection(),
                                                 true,
                                                 true,
                                                 true,
                                                 tablesAvailable);

                TableDescriptor.findAllSubTables(permissionTemplates.getPreferences().getMultiRecordItemCollection(),
                                                 false,
                                                 true,
                                                 true,
                                                 tablesAvailable);

                // Tables that already have a permission list are dropped, so the chooser offers
                // only new ones; Iterator.remove avoids the ConcurrentModificationException a
                // for-each removal would throw.
                Set<String> names = tables.getPermissionsListTableNames();
                for (Iterator<TableDescriptor> it = tablesAvailable.iterator();
                     it.hasNext(); ) {
                    TableDescriptor tableDescriptor = it.next();
                    if (names.contains(tableDescriptor.getTableName()))
                        it.remove();
                }

                // The additional-information provider adds a warning text to the dialog.
                final ListChooser<TableDescriptor> listChooser = new ListChooser<>(permissionTemplates.getPreferences(),
                                                                                   bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.actions.addtable.popup.title.label"),
                                                                                   bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.actions.addtable.popup.header.label"),
                                                                                   bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
                                                                                   bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
                                                                                   new ArrayList<>(tablesAvailable),
                                                                                   2,
                                                                                   null,
                                                                                   null,
                                                                                   null,
                                                                                   new AdditionalInformationProvider() {
                                                                                       public String getAdditionalInformation() {
                                                                                           return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.actions.addtable.popup.warning.label");
                                                                                       }
                                                                                   });

                listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));

                // Cancel leaves template and model untouched; on OK each chosen table gets a new
                // list in the template, keyed by table name with its display string, and a
                // matching row.
                if (listChooser.isDoneWithOk()) {
                    List<TableDescriptor> selections = listChooser.getCoreSelections();
                    for (TableDescriptor selection : selections) {
                        final PermissionsListTable permissionsListTable = tables.createPermissionsListTable(selection.getTableName(),
                                                                                                            selection.getTableDisplayString());
                        tableSpecificPermissionsTableModel.addElement(permissionsListTable);
                    }
                }
            }
        },
                                         false));

        actions.add(new ActionDescriptor(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.actions.removetable.label")) {
            public void actionPerformed(ActionEvent e) {
                // Only an explicit Yes proceeds; No or closing the dialog deletes nothing.
                if (JOptionPane.showConfirmDialog(permissionTemplates.getPreferences(),
                                                  bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.actions.removetable.warning.message.label"),
                                                  bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.actions.removetable.warning.title.label"),
                                                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // Multiple-interval selection lets several tables be removed at once; each is
                    // deleted from the template and from the model.
                    List<PermissionsListTable> entries = actionTableSpecificPermissions.getSelectedEntries();
                    for (PermissionsListTable entry : entries) {
                        tables.deletePermissionsListTable(entry);
                        tableSpecificPermissionsTableModel.removeElement(entry);
                    }
                }
            }
        },
                                         true,
                                         true));


        // Rows start as the template's existing lists in the name set's iteration order; sorting
        // is left to the table.
        Set<String> permissionsListTableNames = tables.getPermissionsListTableNames();
        for (String permissionsListTableName : permissionsListTableNames) {
            tableSpecificPermissionsTableModel.addElement(tables.getPermissionsListTable(permissionsListTableName));
        }

        // Unlike the user/role table this one has a search bar and column control, and allows
        // multiple selection for the remove action.
        actionTableSpecificPermissions = new ActionTable(tableSpecificPermissionsTableModel,
                                                         ActionTable.MODE_SORTABLE | ActionTable.MODE_SEARCH_BAR | ActionTable.MODE_COLUMN_CONTROL,
                                                         actions,
                                                         ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                                                         bundleHelper);
        // END ---- Action Table for specific permissions

        actionTableSpecificPermissions.setEnabled(false);

        permissions.add(ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.border.label"))),
                        new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 0, 0, 0), 0, 0));

        permissions.add(actionTableSpecificPermissions,
                        new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                               new Insets(5, 0, 0, 0), 0, 0));

        return permissions;
    }

    /**
     * Both kinds of listener go through writePermissionStateToPack, which reads the current widget
     * states rather than the event, so the template ends up matching the checkbox and whichever
     * radio is selected.
     */
    private void installCheckboxUpdateListener(final JCheckBox checkbox,
                                               final JRadioButton addRadio,
                                               final JRadioButton removeRB,
                                               final String permissionName) {
        checkbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Skipped while the selection listener is loading an entry, so loading never
                // writes.
                if (!resettingCheckboxes)
                    writePermissionStateToPack(checkbox, addRadio, permissionName);
            }
        });

        ItemListener radioListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!resettingCheckboxes)
                    writePermissionStateToPack(checkbox, addRadio, permissionName);
            }
        };

        // One listener serves both radios; a switch inside the button group fires item events for
        // the button losing selection and the one gaining it.
        addRadio.addItemListener(radioListener);

        removeRB.addItemListener(radioListener);
    }

    /**
     * Set only by the sub-panel selection listeners while they load an entry; while true,
     * write-back listeners do nothing.
     */
    private boolean resettingCheckboxes;
    /**
     * Writes one permission's widget state for the selected user or role and does nothing without
     * a selection. Example: checkbox ticked with remove selected for $DeleteItem calls
     * addPermissionRemoval(uid, "$DeleteItem"); unticking calls removePermission and
     * removePermissionRemoval, so the entry holds neither a grant nor a removal for it.
     */
    private void writePermissionStateToPack(final JCheckBox checkbox,
                                            final JRadioButton addRadio,
                                            final String permissionName) {
        UserRolesListEntry listEntry = actionTable.getSelectedEntry();
        if (listEntry != null) {
            String uid = listEntry.getUniqueID();

            if (checkbox.isSelected()) {
                if (addRadio.isSelected())
                    permissionTemplate.addPermission(uid, permissionName);
                else
                    permissionTemplate.addPermissionRemoval(uid, permissionName);
            } else {
                permissionTemplate.removePermission(uid, permissionName);
                permissionTemplate.removePermissionRemoval(uid, permissionName);
            }
        }
    }

    /**
     * Inverse of writePermissionStateToPack; the parameter shadows the field and callers pass the
     * field. A grant is checked first, so if both are stored the row shows add. Example: a removal
     * of $EmailAssets and no grant gives a ticked checkbox with remove selected; neither gives an
     * unticked checkbox with add reselected as the default.
     */
    private void updateCheckbox(PermissionTemplate permissionTemplate, String uid, PermissionCheckboxDescriptor checkboxDescriptor) {
        JCheckBox checkbox = checkboxDescriptor.getCheckBox();
        JRadioButton addRB = checkboxDescriptor.getAdd();
        JRadioButton removeRB = checkboxDescriptor.getRemove();
        String permissionToCheckFor = checkboxDescriptor.getPermission();

        boolean foundAsAdd = true;
        boolean foundTrue = false;

        if (permissionTemplate.hasPermission(uid, permissionToCheckFor)) {
            foundTrue = true;
            foundAsAdd = true;
        } else if (permissionTemplate.hasPermissionRemoval(uid, permissionToCheckFor)) {
            foundTrue = true;
            foundAsAdd = false;
        }

        checkbox.setSelected(foundTrue);
        addRB.setSelected(foundAsAdd);
        removeRB.setSelected(!foundAsAdd);
    }

    /**
     * Only removes child components; edits already written stay in the template.
     */
    public void destroy() {
        removeAll();
    }

    /**
     * Reports the minimum size as preferred, so the surrounding layout asks for no more room than
     * the minimum unless weights stretch the panel.
     */
    @Override
    public Dimension getPreferredSize() {
        return super.getMinimumSize();
    }

    /**
     * Offers the server's roles that are not yet rows, sorted by display name, and adds the chosen
     * ones as rows; a row writes nothing to the template until a permission is set for it.
     */
    private class AddRoleAction extends AbstractAction {
        public AddRoleAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.addrole.label"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();

                Roles roles = permissionManager.getRoles();

                int roleCount = roles.countRoles();

                // Orders by the locale collator on display name and then by unique ID; without the
                // tiebreak, the TreeSet would treat a second role with the same display name as a
                // duplicate and drop it.
                Set<Role> rolesToAdd = new TreeSet<>(new Comparator<Role>() {
                    Collator coll = Collator.getInstance();

                    @Override
                    public int compare(Role r1, Role r2) {
                        int result = coll.compare(r1.getDisplayName(),
                                                  r2.getDisplayName());
                        return result != 0 ? result : r1.getUniqueID().compareTo(r2.getUniqueID());
                    }
                });

                for (int i = 0; i < roleCount; i++) {
                    Role role = roles.getRole(i);
                    // A null lookup means the role has no row yet.
                    if (model.getUserRolesListEntry(role.getUniqueID()) == null)
                        rolesToAdd.add(role);
                }

                ListChooser<Role> listChooser = new ListChooser(permissionTemplates.getPreferences(),
                                                                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.addrole.dialog.title"),
                                                                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.addrole.dialog.border"),
                                                                bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
                                                                bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
                                                                new ArrayList(rolesToAdd),
                                                                2);

                listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));

                if (listChooser.isDoneWithOk()) {
                    List<Role> selections = listChooser.getCoreSelections();
                    for (Role roleSelected : selections) {
                        UserRolesListEntry userRolesListEntry = new UserRolesListEntry(roleSelected.getUniqueID());
                        userRolesListEntry.setDisplayName(roleSelected.getDisplayName());
                        model.addUserRolesListEntry(userRolesListEntry);

                        // Each new row is selected in turn, so the last one ends selected and the
                        // selection listeners load its state.
                        actionTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
                    }
                }
            } catch (CumulusException e1) {
                // A server failure while listing roles prints the trace and shows an error dialog
                // without a parent; no dialog for choosing roles appears.
                e1.printStackTrace();
                ExceptionHelper.showCumulusExceptionFromBundle(null,
                                                               bundleHelper,
                                                               "prefs.error.genericErrorCommunicatingWithServer.message.label",
                                                               "prefs.error.genericErrorCommunicatingWithServer.title.label",
                                                               e1);
            }
        }
    }

    /**
     * Adds users found by a server search; like roles, rows are added to the table only, and the
     * template gains an entry once a permission is set.
     */
    private class AddUserAction extends AbstractAction {
        public AddUserAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.adduser.label"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();

            final User currentUserTemplate = permissionManager.getCurrentUserTemplate();
            // The current-user shortcut is offered only when the current user template is not
            // already a row.
            boolean allowCurrentUser = model.getUserRolesListEntry(currentUserTemplate.getUniqueID()) == null;

            DataProvider<User> dataProvider = new DataProvider<User>() {
                // Called by the chooser with the search text; queries the server, drops users that
                // already have rows and sorts them like roles. On a server error it logs, shows a
                // dialog and returns whatever was collected before the failure, possibly nothing.
                public List<User> getData(String query) {
                    Set<User> usersToAdd = new TreeSet<>(new Comparator<User>() {
                        Collator coll = Collator.getInstance();

                        @Override
                        public int compare(User r1, User r2) {
                            int result = coll.compare(r1.getDisplayName(),
                                                      r2.getDisplayName());
                            return result != 0 ? result : r1.getUniqueID().compareTo(r2.getUniqueID());
                        }
                    });

                    try {
                        Users users = permissionManager.getUsers(query);
                        int usersCount = users.countUsers();

                        for (int i = 0; i < usersCount; i++) {
                            User user = users.getUser(i);
                            if (model.getUserRolesListEntry(user.getUniqueID()) == null)
                                usersToAdd.add(user);
                        }
                    } catch (CumulusException e1) {
                        log.error(e1.getMessage(),
                                  e1);
                        ExceptionHelper.showCumulusExceptionFromBundle(null,
                                                                       bundleHelper,
                                                                       "prefs.error.genericErrorCommunicatingWithServer.message.label",
                                                                       "prefs.error.genericErrorCommunicatingWithServer.title.label",
                                                                       e1);
                    }

                    return new ArrayList<>(usersToAdd);
                }

                public String getFindLabel() {
                    return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.adduser.dialog.find");
                }

                // Empty search text is not a valid query.
                public boolean isValidQuery(String text) {
                    return text.length() > 0;
                }
            };

            // Starts with an empty list; entries come from the data provider's searches.
            ListChooser<User> listChooser = new ListChooser<User>(permissionTemplates.getPreferences(),
                                                                  bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.adduser.dialog.title"),
                                                                  bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.adduser.dialog.border"),
                                                                  bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
                                                                  bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
                                                                  new ArrayList(),
                                                                  0,
                                                                  null,
                                                                  allowCurrentUser ?
                                                                  new ListChooser.Callback<User>() {
                                                                      public String getName() {
                                                                          return bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.adduser.dialog.currentuser.label");
                                                                      }

                                                                      // Replaces the list with just the current user
                                                                      // template, selects it and submits OK, so the OK
                                                                      // handling below adds it like any chosen user.
                                                                      public void actionPerformed(ActionEvent event,
                                                                                                  ListChooser<User> listChooser) {
                                                                          List<User> currentUserList = new ArrayList<>(1);
                                                                          currentUserList.add(currentUserTemplate);

                                                                          listChooser.setDataList(currentUserList);

                                                                          // select the current user before submitting
                                                                          listChooser.setSelectedIndex(0);

                                                                          listChooser.submitOkButton();
                                                                      }
                                                                  } :
                                                                  null,
                                                                  dataProvider);

            listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));

            if (listChooser.isDoneWithOk()) {
                List<User> selections = listChooser.getCoreSelections();
                for (User userSelected : selections) {
                    UserRolesListEntry userRolesListEntry = new UserRolesListEntry(userSelected.getUniqueID());
                    userRolesListEntry.setDisplayName(userSelected.getDisplayName());
                    model.addUserRolesListEntry(userRolesListEntry);

                    actionTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
                }
            }
        }
    }

    /**
     * Removes the selected rows from the table and their unique IDs from the template.
     */
    private class RemoveAction extends AbstractAction {
        public RemoveAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.actions.remove.label"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            List<UserRolesListEntry> selectedEntries = actionTable.getSelectedEntries();

            UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();

            for (UserRolesListEntry selectedEntry : selectedEntries) {
                model.removeUserRolesListEntry(selectedEntry);

                // The template is told as well, by unique ID, so it keeps in step with the table.
                permissionTemplate.removeUserOrRole(selectedEntry.getUniqueID());
            }

            // Reselects the first remaining row so the checkboxes show a valid entry; with no rows
            // left nothing is selected.
            if (model.getRowCount() > 0)
                actionTable.setSelectedEntryAndMakeVisible(model.getElement(0));
        }
    }

    /**
     * Rows are per-table permission lists; column 0 shows the table's display name and each other
     * column shows one permission for the selected user or role as an add, remove or no-change
     * label. Edited cells write back to that row's list.
     */
    private static class TableSpecificPermissionsTableModel extends DefaultTableModel<PermissionsListTable> {
        /**
         * These labels are both displayed and compared in setValueAtInternal, so the editor must
         * offer the same strings.
         */
        private static final String PERMISSION_DISPLAY_ADD_PERMISSION = bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.display.permission.add.label");
        private static final String PERMISSION_DISPLAY_REMOVE_PERMISSION = bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.display.permission.remove.label");
        private static final String PERMISSION_DISPLAY_NO_CHANGE = bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.display.permission.nooperation.label");

        /**
         * Fifteen headings: the table name, then fourteen permissions in the same order as
         * PERMISSIONS.
         */
        private static final String[] COL_NAMES = new String[] {
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.table.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.create.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.view.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.modify.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.modifyassetreference.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.delete.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.managertriggers.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.managerpermissions.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.assetdelete.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.assettransfer.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.assetversioning.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.assetcollect.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.assetdownload.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.assetemail.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.permissiontemplates.defaultview.specifictablepermissions.table.headers.permissions.assetshoworiginal.label")
        };

        /**
         * Column col reads PERMISSIONS[col-1]: column 1 is $CreateItem and column 14 is
         * $ShowOriginal. The asset columns run delete, transfer, versioning, an order unlike the
         * checkbox groups.
         */
        private static final String[] PERMISSIONS = new String[] {
                "$CreateItem",
                "$ViewItem",
                "$ModifyItem",
                "$ModifyItemAssetReference",
                "$DeleteItem",
                "$ModifyItemTriggers",
                "$ModifyItemPermissions",
                "$DeleteAssets",
                "$TransferAssets",
                "$CheckoutAssets", // versioning
                "$CollectAssets",
                "$DownloadAssets",
                "$EmailAssets",
                "$ShowOriginal" // show original
        };

        /**
         * Null until a row is selected in the user/role table; while null every permission cell
         * shows empty text and edits are ignored.
         */
        private UserRolesListEntry currentlySelectedUserOrRole = null;

        /**
         * The two Integer arrays and the class name are passed to the base model as given.
         */
        private TableSpecificPermissionsTableModel() {
            super(COL_NAMES,
                  new Integer[] {
                          Integer.valueOf(0),
                          Integer.valueOf(1),
                          Integer.valueOf(2),
                          Integer.valueOf(3),
                          Integer.valueOf(4),
                          Integer.valueOf(5),
                          Integer.valueOf(6)
                  },
                  new Integer[] {
                          Integer.valueOf(0)
                  },
                  new ArrayList<>(),
                  TableSpecificPermissionsTableModel.class.getName());
        }

        /**
         * Example: if the selected entry holds a removal of $DeleteItem in this table, column 5
         * reads PERMISSIONS[4], which is $DeleteItem, and shows the remove label; a grant is
         * checked first and wins if both are stored.
         */
        protected Object getValueAtInternal(final PermissionsListTable obj,
                                            final int col) {
            switch (col) {
                // Table
                case 0:
                    return obj.getTableDisplayName();

                default:
                    return currentlySelectedUserOrRole != null ?
                            (obj.hasPermission(currentlySelectedUserOrRole.getUniqueID(),
                                               PERMISSIONS[col-1]) ? PERMISSION_DISPLAY_ADD_PERMISSION :
                             obj.hasPermissionRemoval(currentlySelectedUserOrRole.getUniqueID(),
                                                      PERMISSIONS[col-1]) ? PERMISSION_DISPLAY_REMOVE_PERMISSION :
                                                                            PERMISSION_DISPLAY_NO_CHANGE) :
                            "";
            }
        }

        /**
         * Only stores the entry; the caller repaints the table.
         */
        public void setSelectedUserOrRole(UserRolesListEntry currentlySelectedUserOrRole) {
            this.currentlySelectedUserOrRole = currentlySelectedUserOrRole;
        }

        protected Class getColumnClassInternal(int col) {
            return String.class;
        }

        /**
         * Every permission column is editable even with no selection, in which case
         * setValueAtInternal ignores the value.
         */
        protected boolean isCellEditableInternal(int row,
                                                 int col) {
            return col != 0;
        }

        /**
         * Any value other than the add and remove labels clears both. Example: choosing the empty
         * item in column 2 calls removePermission and removePermissionRemoval for $ViewItem; the
         * no-change label would do the same, as it matches neither.
         */
        public void setValueAtInternal(final PermissionsListTable obj,
                                       final Object value,
                                       final int col) {
            if (col > 0 &&
                currentlySelectedUserOrRole != null) {
                if (PERMISSION_DISPLAY_ADD_PERMISSION.equals(value))
                    obj.addPermission(currentlySelectedUserOrRole.getUniqueID(), PERMISSIONS[col-1]);

                else if (PERMISSION_DISPLAY_REMOVE_PERMISSION.equals(value))
                    obj.addPermissionRemoval(currentlySelectedUserOrRole.getUniqueID(), PERMISSIONS[col-1]);

                else {
                    obj.removePermission(currentlySelectedUserOrRole.getUniqueID(), PERMISSIONS[col-1]);
                    obj.removePermissionRemoval(currentlySelectedUserOrRole.getUniqueID(), PERMISSIONS[col-1]);
                }
            }
        }

        protected TableRenderingHints getTableRenderingHints() {
            return new TableRenderingHints() {
                public double[] getColumnsResizeWeight() {
                    // Seven weights, with all extra width going to the table-name column.
                    return new double[] {1, 0, 0, 0, 0, 0, 0};
                }

                public TableRendererEditor[] getTableRendererEditors() {
                    // The combo offers empty text rather than the no-change label; picking it
                    // clears the cell's permission, which then reads back as the no-change label.
                    JComboBox comboBox = new JComboBox(new Object[] { "",
                                                                      PERMISSION_DISPLAY_ADD_PERMISSION,
                                                                      PERMISSION_DISPLAY_REMOVE_PERMISSION });
                    comboBox.setBorder(null);
                    // One editor instance is shared by every permission column, since JTable edits
                    // one cell at a time.
                    DefaultCellEditor permissionCellEditor = new DefaultCellEditor(comboBox);

                    // Fourteen editors, with editors[i] keyed to heading COL_NAMES[i+1], so every
                    // permission column gets the combo and the table-name column does not.
                    TableRendererEditor[] editors = new TableRendererEditor[COL_NAMES.length-1];
                    for (int i = 0; i < editors.length; i++)
                        editors[i] = new TableRendererEditor(COL_NAMES[i+1], permissionCellEditor);

                    return editors;
                }
            };
        }
    }
}
