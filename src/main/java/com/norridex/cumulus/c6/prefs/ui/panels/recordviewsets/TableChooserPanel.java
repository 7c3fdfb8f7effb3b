/*
 * Shows a record view set's settings in a tabbed pane: a general tab holding a ContentPanel for
 * the set itself and, unless in single-user mode, a second tab holding a SubTablePanel for its
 * sub-tables. It takes a pending jump target from the preferences to decide which tab, table and
 * view to open. Without one, it falls back to the tab index remembered in user preferences, and it
 * stores the selected index again when the preferences close.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.recordviewsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.RecordViewSets;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.utils.Str;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TableChooserPanel extends JPanel implements BaseSubView {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(TableChooserPanel.class.getClassLoader(), "preferences");

	private static final String LRU_SELECTED_TAB = "LRU_SELECTED_TAB";
	private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());

	private RecordViewSet recordViewSet;

	private RecordViewSets recordViewSets;

	private JTabbedPane tabbedPane;

	public TableChooserPanel(RecordViewSets recordViewSets, RecordViewSet recordViewSet) {
		this.recordViewSets = recordViewSets;
		this.recordViewSet = recordViewSet;

		// Registered before tabbedPane is created, hence the null check in closing.
		recordViewSets.getPreferences().addCloseListener(new CloseListener() {

		@Override
		public void closing(CloseEvent event) {
			if (tabbedPane != null) {
				int selectedItem = tabbedPane.getSelectedIndex();
				// -1 means no tab is selected, and it is not stored.
				if (selectedItem != -1)
					preferencesLRU.putInt(LRU_SELECTED_TAB, selectedItem);
			}
		}

		@Override
		public void closed(CloseEvent event) { }

	});

		initComponents();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());

		tabbedPane = new JTabbedPane();

		// jump to target support
		final String jumpToTableName = recordViewSets.getPreferences().popJumpToTarget();
		// The first pop yields the table name and this second one the view, so swapping the two
		// calls would swap their meanings.
		final String jumpToView = recordViewSets.getPreferences().popJumpToTarget();

		// create panels
		SubTablePanel subTablePanel = new SubTablePanel(recordViewSets, recordViewSet, jumpToTableName, jumpToView);
		// Both panels receive the same jumpToView. The SubTablePanel is built even when its tab is
		// left out below.
		ContentPanel contentPanel = new ContentPanel(recordViewSets, recordViewSet, jumpToView);

		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.tablemode.general.label"), contentPanel);
		// In single-user mode only the general tab exists, so the pane has a single tab.
		if(!recordViewSets.getPreferences().isSingleUser())
			tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.tablemode.subtables.label"), subTablePanel);

		add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// show the correct or the last selected item
		int jumpToPosition = preferencesLRU.getInt(LRU_SELECTED_TAB, 0);
		// A jump target overrides the remembered tab: AssetRecords opens the general tab, and any
		// other name opens the sub-table tab.
		if(!Str.isEmpty(jumpToTableName))
			jumpToPosition = jumpToTableName.equals("AssetRecords") ? 0 : 1;
		// Resets indexes that do not fit. For example, a jump to a sub-table gives 1 in
		// single-user mode where only tab 0 exists, or a saved 1 can remain after switching to
		// single-user.
		if(jumpToPosition < 0 || jumpToPosition >= tabbedPane.getTabCount())
			jumpToPosition = 0;
		tabbedPane.setSelectedIndex(jumpToPosition);
	}

	// public accessors

	@Override
	public void setChildsEnabled(boolean value) {
		// Enables or disables every component nested in the pane, not just the pane itself.
		ComponentHelper.setEnabledRecursive(tabbedPane, value);
	}

	public RecordViewSets getRecordViewSets() {
		return recordViewSets;
	}

	public RecordViewSet getRecordViewSet() {
		return recordViewSet;
	}

	@Override
	public void destroy() {
		// Detaches the tabbed pane and everything in it from this panel.
		removeAll();
	}

}
