/*
 * Lets the user pick one sub-table of a record view set from a sorted combo box and edit it in a
 * ContentPanel shown below the box. The choices combine the sub-tables found in the preferences'
 * multi-record item collection with the tables the set already configures, and choosing one builds
 * its ContentPanel once and caches it by table name. A right-click menu removes the chosen table's
 * configuration and its list entry. The first choice is the jump target if one is given, else the
 * table remembered in user preferences, else the first entry, and the chosen table name is saved
 * back when the preferences close.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.recordviewsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.RecordViewSets;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.prefs.RecordViewSetTable;
import com.norridex.cumulus.prefs.RecordViewSetTableList;
import com.norridex.cumulus.utils.Str;
import com.norridex.cumulus.utils.TableDescriptor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SubTablePanel extends JPanel {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(SubTablePanel.class.getClassLoader(), "preferences");

	private static final String LRU_SELECTED_TABLE = "LRU_SELECTED_TABLE";
	/**
	 * The node is derived from the package, so TableChooserPanel in the same package uses this
	 * node too, under a different key.
	 */
	private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());

	private RecordViewSets recordViewSets;

	private RecordViewSet recordViewSet;

	/**
	 * Holds one ContentPanel per table name, so switching back to a table shows the same panel and
	 * keeps its state; an entry is dropped when its table is removed.
	 */
	private Map<String, JPanel> registeredItemPanels = new HashMap<>();

	/**
	 * Stays null until after the chooser's listeners are added; it must exist before the first
	 * selection at the end of initComponents, because the item listener fills it.
	 */
	private JPanel contentPanel = null;

	private JComboBox tableChooser;

	public SubTablePanel(RecordViewSets recordViewSets, RecordViewSet recordViewSet, final String jumpToTableName,
	                     final String jumpToView) {
		this.recordViewSets = recordViewSets;
		this.recordViewSet = recordViewSet;

		// Registered before initComponents runs, which is why closing checks tableChooser for
		// null. It saves the table's name, not its index, so the choice still matches after the
		// sorted list changes.
		recordViewSets.getPreferences().addCloseListener(new CloseListener() {

		@Override
		public void closing(CloseEvent event) {
			if (tableChooser != null) {
				TableDescriptor tableDescriptor = (TableDescriptor) tableChooser.getSelectedItem();
				if (tableDescriptor != null) {
					preferencesLRU.put(LRU_SELECTED_TABLE, tableDescriptor.getTableName());
				}
			}
		}

		@Override
		public void closed(CloseEvent event) { }

	});

		initComponents(jumpToTableName, jumpToView);
	}

	private void initComponents(final String jumpToTableName, final String jumpToView) {
		setLayout(new GridBagLayout());

		// get the list of available tables
		final Set<TableDescriptor> tablesAvailable = new HashSet<>();
		TableDescriptor.findAllSubTables(recordViewSets.getPreferences().getMultiRecordItemCollection(), true, false, true, tablesAvailable);

		final RecordViewSetTableList recordViewSetTableList = recordViewSet.getRecordViewSetTableList();
		Set<String> alreadyConfiguredTablesInSet = recordViewSetTableList.getRecordViewSetTableNames();
		for(String tableName : alreadyConfiguredTablesInSet) {
			RecordViewSetTable recordViewSetTable = recordViewSetTableList.getRecordViewSetTable(tableName);

			String tableDisplayName = recordViewSetTable.getTableDisplayName();
			// A configured table with an empty display name is listed under its table name.
			// Whether this adds a second entry for a table that was already found depends on
			// TableDescriptor's equals and hashCode.
			tablesAvailable.add(new TableDescriptor(Str.isEmpty(tableDisplayName) ? tableName : tableDisplayName, tableName));
		}

		// setup the combo box
		tableChooser = new JComboBox(new TreeSet(tablesAvailable).toArray());
		// JComboBox preselects its first item. Clearing it makes a later setSelectedIndex(0) a
		// real change, so the item listener fires and a panel appears.
		tableChooser.setSelectedItem(null); // no initial selection
		tableChooser.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A change of selection also fires a DESELECTED event; acting only on SELECTED
				// rebuilds the view once per change.
				if(e.getStateChange() == ItemEvent.SELECTED) {
					TableDescriptor currentItem = (TableDescriptor) tableChooser.getSelectedItem();
					if(currentItem != null) {
						String tableName = currentItem.getTableName();

						JPanel panel = registeredItemPanels.get(tableName);
						if(panel == null) {
							// Built lazily the first time a table is chosen, so a table that is
							// never chosen gets no panel.
							panel = new ContentPanel(recordViewSets, recordViewSetTableList.createRecordViewSetTable(tableName, currentItem.getTableDisplayString()), jumpToView);
							registeredItemPanels.put(tableName, panel);
						}

						// validate and repaint are needed because the children change after the
						// panel is already on screen.
						contentPanel.removeAll();
						contentPanel.add(panel, BorderLayout.CENTER);
						contentPanel.validate();
						contentPanel.repaint();
					}
				}
			}
		});
		tableChooser.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu popupMenu = new JPopupMenu();
					// A new popup is built on each right click. It acts on the currently selected
					// table, not on the item under the mouse.
					JMenuItem menuItem = new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.tableselector.action.removetable.label")) {
						@Override
						public void actionPerformed(ActionEvent e) {
							TableDescriptor currentItem = (TableDescriptor) tableChooser.getSelectedItem();
							if(currentItem != null) {
								String tableName = currentItem.getTableName();

								// The cache entry, the set's configuration and the combo entry are
								// all removed together so they stay in step.
								registeredItemPanels.remove(tableName);

								recordViewSetTableList.deleteRecordViewSetTable(recordViewSetTableList.createRecordViewSetTable(tableName, currentItem.getTableDisplayString()));

								tablesAvailable.remove(currentItem);

								// The combo was built from a plain array, so a new model is
								// needed; going through a TreeSet keeps the order sorted.
								// DefaultComboBoxModel selects its first element, so the next line
								// clears it for the same reason as at setup.
								tableChooser.setModel(new DefaultComboBoxModel(new TreeSet(tablesAvailable).toArray()));
								tableChooser.setSelectedItem(null);

								// Selecting the first remaining table fires the listener and shows
								// its panel. An empty list leaves nothing selected and clears the panel.
								if(!tablesAvailable.isEmpty())
									tableChooser.setSelectedIndex(0);
								else {
									tableChooser.setSelectedItem(null);
									contentPanel.removeAll();
									contentPanel.validate();
									contentPanel.repaint();
								}
							}
						}
					});
					popupMenu.add(menuItem);
					popupMenu.show(tableChooser, e.getX(), e.getY());
				}
			}
		});
		add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.tableselector.title.label")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		add(tableChooser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));

		contentPanel = new JPanel(new BorderLayout());

		// add empty content panel
		add(contentPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

		// get LRU
		String lruTableName = preferencesLRU.get(LRU_SELECTED_TABLE, null);

		// a jump target overrides the LRU table
		boolean foundItem = false;
		// A non-empty jump target replaces the remembered table for this opening only; at closing,
		// whichever table is selected then is stored.
		if(!Str.isEmpty(jumpToTableName))
			lruTableName = jumpToTableName;

		// show LRU
		if(!Str.isEmpty(lruTableName)) {
			// Matching is by table name, and selecting the match fires the item listener, which
			// shows its panel. If the remembered name is no longer available, foundItem stays
			// false.
			for(TableDescriptor tableDescriptor : tablesAvailable) {
				if(tableDescriptor.getTableName().equals(lruTableName)) {
					tableChooser.setSelectedItem(tableDescriptor);
					foundItem = true;
				}
			}
		}
		// Falls back to the first table in sorted order; with no tables, nothing is selected and
		// the content area stays empty.
		if(!tablesAvailable.isEmpty()) {
			if(!foundItem)
				tableChooser.setSelectedIndex(0);
		}
	}

}
