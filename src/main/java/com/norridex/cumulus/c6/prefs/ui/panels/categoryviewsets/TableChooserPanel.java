/*
 * Builds the tabbed editor for one category view set: a general tab (InfoWindow) and, unless the
 * preferences are single-user, a sub-table tab (SubTablePanel). The chosen tab is remembered in
 * user Preferences under LRU_SELECTED_TAB. A close listener on the dialog's preferences writes the
 * current index, and initComponents reads it back the next time the panel is built. A jump target
 * taken from the preferences overrides the stored index. The constructor registers the listener
 * before building the tabs, so the listener has to cope with a tabbedPane that is not yet set.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.CategoryViewSets;
import com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets.tabs.InfoWindow;
import com.norridex.cumulus.prefs.CategoryViewSet;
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

	private Preferences preferencesLRU;

	private CategoryViewSet categoryViewSet;
	private CategoryViewSets categoryViewSets;

	// component list
	private JTabbedPane tabbedPane;

	public TableChooserPanel(CategoryViewSets categoryViewSets, CategoryViewSet categoryViewSet) {
		super();

		// The node is keyed by the package of the runtime class, so every instance shares one
		// stored tab index.
		preferencesLRU = Preferences.userNodeForPackage(this.getClass());

		this.categoryViewSets = categoryViewSets;
		this.categoryViewSet = categoryViewSet;

		categoryViewSets.getPreferences().addCloseListener(new CloseListener() {
			@Override
			public void closing(CloseEvent event) {
				// Guards against a close event that arrives before initComponents has created the
				// tabs.
				if(tabbedPane != null) {
					int selectedItem = tabbedPane.getSelectedIndex();
					// -1 means no tab is selected; storing it would later select nothing, so the
					// previous value is kept.
					if(selectedItem != -1) {
						preferencesLRU.putInt(LRU_SELECTED_TAB, selectedItem);
					}
				}
			}

			@Override
			public void closed(CloseEvent event) {
			}
		});

		initComponents();
	}

	/**
	 * Build and arrange the components
	 */
	private void initComponents() {

		setLayout(new GridBagLayout());
		tabbedPane = new JTabbedPane();

		// The same target is passed to SubTablePanel and also drives the tab choice below.
		String jumpToTableName = categoryViewSets.getPreferences().popJumpToTarget();
		// The sub-table panel is built even in single-user mode, when it is never added.
		SubTablePanel subTablePanel = new SubTablePanel(categoryViewSets, categoryViewSet, jumpToTableName);
		InfoWindow contentPanel = new InfoWindow(categoryViewSets, categoryViewSet);

		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.tablemode.general.label"),
				contentPanel);
		// In single-user mode only one tab exists, so index 1 becomes invalid; the clamp below
		// handles that.
		if (!categoryViewSets.getPreferences().isSingleUser()) {
			tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.tablemode.subtables.label"),
					subTablePanel);
		}

		add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));

		// Defaults to the first tab when nothing was stored. A jump target then wins: "Categories"
		// selects the general tab (0), any other name the sub-table tab (1) when it exists.
		int jumpToPosition = preferencesLRU.getInt(LRU_SELECTED_TAB, 0);

		// a jump target overrides the last selected tab
		if (!Str.isEmpty(jumpToTableName))
			jumpToPosition = jumpToTableName.equals("Categories")? 0 : 1;
		// Example: a stored index of 1 in single-user mode gives a tab count of 1, so 1 >= 1 and
		// the general tab is selected.
		if (jumpToPosition >= tabbedPane.getTabCount())
			jumpToPosition = 0;
		tabbedPane.setSelectedIndex(jumpToPosition);

	}

	@Override
	public void setChildsEnabled(boolean value) {
		// Recurses from the tabbed pane, so the controls inside both tabs follow the flag.
		ComponentHelper.setEnabledRecursive(tabbedPane, value);
	}

	@Override
	public void destroy() {
		// Removes the tabbed pane and everything under it from this panel.
		removeAll();
	}
}
