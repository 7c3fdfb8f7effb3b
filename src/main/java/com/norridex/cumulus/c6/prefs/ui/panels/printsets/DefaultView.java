/*
 * Builds a two-tab editor panel for one print set, handing each tab this view and the same
 * PrintSet so both edit one object. The selected tab index is saved in the user preference node
 * for this class's package when the owning preferences dialog starts closing. It is read back
 * while the tabs are built. Tabs register through addSizeChangeListener and are notified by
 * fireSizeChanged through the listener list every Swing component carries.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.PrintSets;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.DocumentSettings;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.Layout;
import com.norridex.cumulus.prefs.PrintSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor of one print set with a document tab (page and unit) and a layout tab. The last selected
 * tab is remembered across sessions. Listeners are told when the display unit changes, so shown
 * lengths can be converted.
 */
public class DefaultView extends JPanel implements BaseSubView
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");
	private static final String LRU_SELECTED_TAB = "LRU_SELECTED_PS_TAB";

	/**
	 * The node follows the runtime class, so a subclass in another package reads and writes its
	 * own node.
	 */
	private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());
	private com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
	private PrintSet printSet;
	private JTabbedPane tabbedPane;

	public DefaultView(PrintSets printSets, PrintSet printSet)
	{
		this.preferences = printSets.getPreferences();
		this.printSet = printSet;
		preferences.addCloseListener(new CloseListener()
		{
			public void closing(CloseEvent event)
			{
				// After destroy the pane is null, so 0 (the first tab) is stored instead of the
				// last selection.
				preferencesLRU.putInt(LRU_SELECTED_TAB, tabbedPane != null ? tabbedPane.getSelectedIndex() : 0);
			}

			public void closed(CloseEvent event)
			{
			}
		});
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new BorderLayout());
		tabbedPane = new JTabbedPane();
		// A zero minimum lets the enclosing layout shrink the tabs below their preferred size.
		tabbedPane.setMinimumSize(new Dimension(0, 0));
		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.printsets.defaultview.tabs.document.label"), new DocumentSettings(this, printSet));
		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.printsets.defaultview.tabs.layout.label"), new Layout(this, printSet));
		add(tabbedPane);
		int idx = preferencesLRU.getInt(LRU_SELECTED_TAB, 0);
		// A stored index outside the current tab count, for example 3 with two tabs, is ignored
		// and the first tab stays selected, since setSelectedIndex rejects such values.
		if (idx >= 0 && idx < tabbedPane.getTabCount())
			tabbedPane.setSelectedIndex(idx);
	}

	public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences()
	{
		return preferences;
	}

	public void addSizeChangeListener(ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * Tells the size listeners that lengths are to be shown in another unit.
	 */
	public void fireSizeChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		// Every listener gets the same event, whose source is this view; with none registered
		// nothing happens.
		for (ChangeListener listener : listenerList.getListeners(ChangeListener.class))
			listener.stateChanged(event);
	}

	public void setChildsEnabled(boolean enabled)
	{
		ComponentHelper.setEnabledRecursive(tabbedPane, enabled);
	}

	public void destroy()
	{
		removeAll();
		tabbedPane = null;
	}
}
