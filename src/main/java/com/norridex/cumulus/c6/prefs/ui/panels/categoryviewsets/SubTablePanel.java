/*
 * Lets the user pick one sub table from a combo box and edit that table's category view set
 * settings in an InfoWindow shown below it. The choices are the sub tables found in the dialog's
 * multi-record item collection, plus every table already configured in the view set. Editor panels
 * are built lazily on first selection and cached by table name, so switching back reuses the same
 * panel. The initial selection prefers the passed jump target, then the table name saved under a
 * per-package Preferences key on close, then the first entry.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.CategoryViewSets;
import com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets.tabs.InfoWindow;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.CategoryViewSetTable;
import com.norridex.cumulus.prefs.CategoryViewSetTableList;
import com.norridex.cumulus.utils.Str;
import com.norridex.cumulus.utils.TableDescriptor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SubTablePanel extends JPanel {

    // i18n
    private final static BundleHelper bundleHelper = BundleHelper.getInstance(SubTablePanel.class
        .getClassLoader(), "preferences");

    // persistance key ~LRU = last recently used
    private final static String LRU_SELECTED_TABLE = "LRU_SELECTED_TABLE";
    private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());

    // shared
    private CategoryViewSet categoryViewSet;
    private CategoryViewSets categoryViewSets;

    // panel caching for performance
    private Map<String/* SubTableName */, JPanel> registeredItemPanels = new HashMap<String, JPanel>();

    // GUI stuff
    private JPanel contentPanel = null;
    private JComboBox tableChooser;

    public SubTablePanel(CategoryViewSets categoryViewSets, CategoryViewSet categoryViewSet,
        String jumpToTableName) {
        super();

        this.categoryViewSets = categoryViewSets;
        this.categoryViewSet = categoryViewSet;

        // LRU
        categoryViewSets.getPreferences().addCloseListener(new CloseListener() {

            public void closing(CloseEvent event) {

                if (tableChooser != null) {

                    // The table is stored by name rather than by index, so the choice survives
                    // changes in the order or number of tables.
                    TableDescriptor tableDescriptor = (TableDescriptor) tableChooser.getSelectedItem();
                    if (tableDescriptor != null) {
                        preferencesLRU.put(LRU_SELECTED_TABLE, tableDescriptor.getTableName());
                    }
                }

            }

            public void closed(CloseEvent event) {
            }
        });

        initComponents(jumpToTableName);
    }

    private void initComponents(String jumpToTableName) {

        setLayout(new GridBagLayout());

        // The TreeSet keeps the combo entries ordered by TableDescriptor's own ordering.
        Set<TableDescriptor> tablesAvailable = new TreeSet<TableDescriptor>();
        TableDescriptor.findAllSubTables(
            categoryViewSets.getPreferences().getMultiRecordItemCollection(), false, false, true,
            tablesAvailable);
        final CategoryViewSetTableList categoryViewSetTableList = categoryViewSet
            .getCategoryViewSetTableList();
        Set<String> alreadyConfiguredTablesInSet = categoryViewSetTableList
            .getCategoryViewSetTableNames();

        for (String tableName : alreadyConfiguredTablesInSet) {
            CategoryViewSetTable categoryViewSetTable = categoryViewSetTableList
                .getCategoryViewSetTable(tableName);
            String tableDisplayName = categoryViewSetTable.getTableDisplayName();
            // An empty display name falls back to the raw table name; for example, a table "Sub"
            // with no display name is listed as "Sub".
            tablesAvailable.add(new TableDescriptor((Str.isEmpty(tableDisplayName) ? tableName
                : tableDisplayName), tableName));
        }

        // create combobox with tables available
        tableChooser = new JComboBox(tablesAvailable.toArray());
        // The selection is cleared before the listener is attached, so nothing is built until the
        // selection logic at the end picks an entry.
        tableChooser.setSelectedItem(null);
        tableChooser.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Combo boxes also fire DESELECTED for the old item; ignoring it keeps each change
                // to a single panel swap.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    TableDescriptor currentItem = (TableDescriptor) tableChooser.getSelectedItem();
                    if (currentItem != null) {
                        // create panel, cached per table name
                        String tableName = currentItem.getTableName();
                        JPanel panel = registeredItemPanels.get(tableName);
                        if (panel == null) {
                            // createCategoryViewSetTable is called only on the first visit to a
                            // table; later selections reuse the cached editor.
                            panel = new InfoWindow(categoryViewSets, categoryViewSetTableList
                                .createCategoryViewSetTable(tableName, currentItem
                                    .getTableDisplayString()));
                            registeredItemPanels.put(tableName, panel);
                        }
                        contentPanel.removeAll();
                        contentPanel.add(panel, BorderLayout.CENTER);
                        contentPanel.validate();
                        contentPanel.repaint();
                    }
                }
            }
        });
        add(new JLabel(bundleHelper
            .getStringFromBundle("prefs.dialog.categoryviewsets.tableselector.title.label")),
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));

        add(tableChooser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));

        // This must exist before any setSelectedItem or setSelectedIndex call below, since those
        // fire the listener that fills it.
        contentPanel = new JPanel(new BorderLayout());
        add(contentPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // select the jump target or the LRU table, else the first table
        String lruTableName = preferencesLRU.get(LRU_SELECTED_TABLE, null);
        boolean foundItem = false;
        if (!Str.isEmpty(jumpToTableName)) {
            // A non-empty jump target replaces the saved name, so it wins over the LRU choice.
            lruTableName = jumpToTableName;
        }
        if (!Str.isEmpty(lruTableName)) {
            // The loop does not stop on a match, so if several descriptors share the name, the
            // last one stays selected.
            for (TableDescriptor tableDescriptor : tablesAvailable) {
                if (tableDescriptor.getTableName().equals(lruTableName)) {
                    tableChooser.setSelectedItem(tableDescriptor);
                    foundItem = true;
                }
            }
        }
        // A saved or target name that matches no entry falls back to the first table; with an
        // empty list nothing is selected and the content area stays empty.
        if (!tablesAvailable.isEmpty() && !foundItem) {
            tableChooser.setSelectedIndex(0);
        }
    }
}
