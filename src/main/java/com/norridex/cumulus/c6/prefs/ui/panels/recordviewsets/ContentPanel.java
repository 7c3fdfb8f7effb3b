/*
 * Shows the record views of one view-set table. Picking an item in the icon list on the left
 * builds or reuses the matching editor and places it in the area on the right. The list position
 * doubles as the editor's view type, so VIEWS must stay in the same order as those type numbers.
 * The first item shown is the index saved when the preferences last closed, unless a name in VIEWS
 * matches the jump target. Editors are registered after their first build and fetched again by
 * getPanel, and an enabled flag makes editors built later match the current state.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.recordviewsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.iconlist.DefaultListItem;
import com.norridex.common.utils.ui.swing.widgets.iconlist.IconList;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.RecordViewSets;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.ReconfigurablePanel;
import com.norridex.cumulus.prefs.RecordViewSetTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The views of one table of a record view set: an icon list of the view types on the left and the
 * editor of the chosen view beside it. Each editor is built on first use. The chosen view is
 * remembered across sessions; a jump target (the view's type name, e.g. "DETAILS") opens a view
 * directly.
 */
public class ContentPanel extends ReconfigurablePanel implements BaseSubView
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ContentPanel.class.getClassLoader(), "preferences");
	private static final String LRU_SELECTED_VIEW = "LRU_SELECTED_RVS_VIEW";

	/** list position = DefaultView type; the jump name and the bundle key of each */
	private static final String[][] VIEWS = {
		{ "THUMBNAIL", "thumbnails" },
		{ "REPORT", "report" },
		{ "DETAILS", "details" },
		{ "INFO_VIEW", "info" },
		{ "INFO_WIN", "infowindow" },
		{ "PALETTE", "palette" },
		{ "PREVIEW_VIEW", "previewview" },
		{ "PREVIEW_WIN", "previewwindow" },
		{ "CALENDAR_PANE", "calendarpane" } };

	/**
	 * This per-user node for this class's package holds the last selected view index between
	 * sessions.
	 */
	private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());
	private RecordViewSets recordViewSets;
	private RecordViewSetTable recordViewSetTable;
	private IconList iconList;
	private JPanel contentPanel = new JPanel(new BorderLayout());
	private boolean childsEnabled = true;

	public ContentPanel(RecordViewSets recordViewSets, RecordViewSetTable recordViewSetTable, String jumpToView)
	{
		this.recordViewSets = recordViewSets;
		this.recordViewSetTable = recordViewSetTable;
		recordViewSets.getPreferences().addCloseListener(new CloseListener()
		{
			public void closing(CloseEvent event)
			{
				// Saves only a real selection. A value of -1, meaning nothing is selected, is
				// never stored.
				if (iconList != null && iconList.getSelectedIndex() != -1)
					preferencesLRU.putInt(LRU_SELECTED_VIEW, iconList.getSelectedIndex());
			}

			public void closed(CloseEvent event)
			{
			}
		});
		initComponents(jumpToView);
	}

	private void initComponents(String jumpToView)
	{
		setLayout(new GridBagLayout());
		iconList = new IconList(getClass().getName());
		// Example: with a saved index of 4 and the jump target "DETAILS", the position becomes 2;
		// a null or unknown target keeps 4.
		int jumpToPosition = preferencesLRU.getInt(LRU_SELECTED_VIEW, 0);
		for (int i = 0; i < VIEWS.length; i++)
		{
			String key = "prefs.dialog.recordviewsets.iconlist.application." + VIEWS[i][1];
			iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle(key + ".label"), bundleHelper.getImageIconFromBundle(key + ".image")));
			if (VIEWS[i][0].equals(jumpToView))
				jumpToPosition = i;
		}
		iconList.setVisibleRowCount(VIEWS.length);
		// This listener is attached before setSelectedIndex at the end, so the first selection
		// already builds and shows its editor.
		iconList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				showView(iconList.getSelectedIndex());
			}
		});
		add(new JScrollPane(iconList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 3, 0, 0), 0, 0));
		add(contentPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		// A saved index from a longer list, such as 12, falls back to the first view.
		if (jumpToPosition < 0 || jumpToPosition >= VIEWS.length)
			jumpToPosition = 0;
		iconList.setSelectedIndex(jumpToPosition);
	}

	private void showView(int viewType)
	{
		contentPanel.removeAll();
		// An index of -1 after the selection is cleared leaves the area empty.
		if (viewType >= 0)
		{
			JPanel view = getPanel(viewType);
			if (view == null)
			{
				view = new DefaultView(this, viewType);
				// Without this, an editor built after setChildsEnabled(false) would start enabled.
				if (!childsEnabled)
					ComponentHelper.setEnabledRecursive(view, false);
				registerPanel(viewType, view);
			}
			contentPanel.add(view, BorderLayout.CENTER);
		}
		// Needed after swapping children so the layout and the screen show the new editor.
		contentPanel.validate();
		contentPanel.repaint();
	}

	public RecordViewSets getRecordViewSets()
	{
		return recordViewSets;
	}

	public RecordViewSetTable getRecordViewSetTable()
	{
		return recordViewSetTable;
	}

	public void setChildsEnabled(boolean enabled)
	{
		childsEnabled = enabled;
		// Only editors built so far are changed. Editors created later read childsEnabled when
		// they are built.
		for (JPanel panel : panelRegistry.values())
			ComponentHelper.setEnabledRecursive(panel, enabled);
	}

	public void destroy()
	{
		removeAll();
	}
}
