/*
 * Builds a Swing settings tab where the user picks asset handling sets and a permission template,
 * either once for all catalogs or separately per catalog. The constructor pulls the general
 * settings object and the Preferences lookup from UserSettings, then initComponents fills four
 * stacked rows: a radio button, the single-row grid, a second radio button and a scrolling grid
 * with one row per viewable catalog. Every combo box and both radio buttons get item listeners
 * that write straight into the shared CumulusApplicationGeneralPrefs instance. The stored values
 * are selected before the listeners are attached, so building the tab does not write anything
 * back.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.usersettings;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.UserSettings;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * User settings tab for the asset handling sets and permission template used when cataloging and
 * accessing assets: either one choice for all catalogs, or one per catalog. Every choice is
 * written into the general settings at once.
 * <p>
 * The class also names the key sequences that open hidden manager panels from the preferences
 * icon list. Those sequences are not recovered: each marker is a character no keyboard types, so
 * the managers below cannot be opened.
 */
public class AssetHandlingSetDefinitions extends JPanel
{
	/**
	 * Static so that the static helper addHeader can reach it; labels come from the "preferences"
	 * bundle through this class's loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(AssetHandlingSetDefinitions.class.getClassLoader(), "preferences");

	public static final String LIST_SELECTION_MARKER = "\uFFFE";
	public static final String LIST_SELECTION_MARKER_SUPER_CLIENT = "\uFFFE";
	public static final String LIST_SELECTION_MARKER_CROSS_CLIENT = "\uFFFE";
	public static final String LIST_SELECTION_MARKER_SINGLE_USER = "\uFFFE";

	/**
	 * Assigned once in the constructor; every listener below writes into this same object.
	 */
	private CumulusApplicationGeneralPrefs generalSettings;
	private Preferences preferences;

	/**
	 * Both fields must be set before initComponents runs, since it reads names and stored choices
	 * from them.
	 */
	public AssetHandlingSetDefinitions(UserSettings userSettings)
	{
		generalSettings = userSettings.getGeneralSettings();
		preferences = userSettings.getPreferences();
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final List<String> ahsNames = preferences.getAssetHandlingSetNames();
		final List<String> templateNames = preferences.getPermissionTemplateNames();
		// Any nonzero stored mode counts as per catalog, but the listener writes back only 0 or 1.
		// A stored 2 shows "per catalog", and the next switch stores 1 or 0.
		boolean perCatalog = generalSettings.getAssetHandlingSetModeChoice() != 0;

		JRadioButton allCatalogs = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.ahsdefinitions.mode.all.label"), !perCatalog);
		final JRadioButton eachCatalog = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.ahsdefinitions.mode.percatalog.label"), perCatalog);
		ButtonGroup group = new ButtonGroup();
		group.add(allCatalogs);
		group.add(eachCatalog);
		// One listener serves both buttons. Switching within the ButtonGroup fires DESELECTED on
		// the old button and SELECTED on the new one, so only SELECTED acts. Reading
		// eachCatalog.isSelected() gives the right mode whichever button fired.
		ItemListener modeListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					generalSettings.setAssetHandlingSetModeChoice(eachCatalog.isSelected() ? 1 : 0);
			}
		};
		// Attached after both buttons got their initial state in their constructors, so that state
		// is not written back as a change.
		allCatalogs.addItemListener(modeListener);
		eachCatalog.addItemListener(modeListener);

		// one choice for all catalogs
		JPanel simple = new JPanel(new GridBagLayout());
		addHeader(simple);
		// Each chooser already shows its stored value here, before its listener exists, so the
		// initial selection fires no write.
		JComboBox cataloging = createChooser(ahsNames, generalSettings.getSimpleAssetHandlingSetForCataloging());
		JComboBox access = createChooser(ahsNames, generalSettings.getSimpleAssetHandlingSetForAccess());
		JComboBox template = createChooser(templateNames, generalSettings.getSimplePermissionTemplateForCataloging());
		// The empty label keeps column 0 occupied so the three choosers sit in columns 1 to 3
		// under the header, as in the per-catalog grid.
		addRow(simple, 1, "", cataloging, access, template);
		// A combo box change fires DESELECTED for the old item and SELECTED for the new one. Only
		// the new item, a String from the name list or the added stored name, is stored.
		cataloging.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					generalSettings.setSimpleAssetHandlingSetForCataloging((String) e.getItem());
			}
		});
		access.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					generalSettings.setSimpleAssetHandlingSetForAccess((String) e.getItem());
			}
		});
		template.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					generalSettings.setSimplePermissionTemplateForCataloging((String) e.getItem());
			}
		});

		// one choice per catalog
		JPanel advanced = new JPanel(new GridBagLayout());
		addHeader(advanced);
		// Row 0 holds the header, so catalog rows start at 1, one per viewable catalog, in the
		// order the list returns them.
		int row = 1;
		for (Preferences.CatalogDescriptor catalog : preferences.getViewableCatalogNames())
		{
			// Final because the anonymous listeners below capture it; each listener writes to the
			// entry of its own catalog.
			final String catalogName = catalog.getName();
			// The entry can be null for a catalog with no saved choices; then null reaches
			// createChooser and no extra name is added. getOrCreateAssetHandlingSetAdvancedEntry
			// is called only inside the listeners, so building the rows makes no such call.
			CumulusApplicationGeneralPrefs.AssetHandlingSetAdvancedEntry entry = generalSettings.getAdvancedSettingsList().getAssetHandlingSetAdvancedEntry(catalogName);
			JComboBox catalogCataloging = createChooser(ahsNames, entry != null ? entry.getAssetHandlingSetForCataloging() : null);
			JComboBox catalogAccess = createChooser(ahsNames, entry != null ? entry.getAssetHandlingSetForAccess() : null);
			JComboBox catalogTemplate = createChooser(templateNames, entry != null ? entry.getPermissionTemplateForCataloging() : null);
			addRow(advanced, row++, catalogName, catalogCataloging, catalogAccess, catalogTemplate);
			catalogCataloging.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
						generalSettings.getOrCreateAssetHandlingSetAdvancedEntry(catalogName).setAssetHandlingSetForCataloging((String) e.getItem());
				}
			});
			catalogAccess.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
						generalSettings.getOrCreateAssetHandlingSetAdvancedEntry(catalogName).setAssetHandlingSetForAccess((String) e.getItem());
				}
			});
			catalogTemplate.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
						generalSettings.getOrCreateAssetHandlingSetAdvancedEntry(catalogName).setPermissionTemplateForCataloging((String) e.getItem());
				}
			});
		}
		// Placing the grid at NORTH of a BorderLayout keeps a short list of catalogs at the top of
		// the scroll pane.
		JPanel advancedHolder = new JPanel(new BorderLayout());
		advancedHolder.add(advanced, BorderLayout.NORTH);

		// Only the scroll pane in row 3 has a vertical weight of 1, so it alone takes extra
		// height; the left inset of 20 indents each option panel under its radio button.
		add(allCatalogs, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(simple, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 10, 0), 0, 0));
		add(eachCatalog, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(new JScrollPane(advancedHolder), new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
	}

	/**
	 * The stored name is selected; a name that is not offered is added, so it is shown as it is.
	 */
	private static JComboBox createChooser(List<String> names, String selected)
	{
		// The item order follows the list. For names [A, B] and stored "C", the items become [A,
		// B, C] with C selected. For stored "B", nothing is added and B is selected.
		JComboBox comboBox = new JComboBox(names.toArray());
		if (selected != null && !names.contains(selected))
			comboBox.addItem(selected);
		comboBox.setSelectedItem(selected);
		return comboBox;
	}

	/**
	 * Fills row 0, columns 1 to 3, leaving column 0 free for the row labels that addRow puts
	 * there.
	 */
	private static void addHeader(JPanel panel)
	{
		String[] labels = new String[] {
			"prefs.dialog.usersettings.ahsdefinitions.cataloging.label",
			"prefs.dialog.usersettings.ahsdefinitions.access.label",
			"prefs.dialog.usersettings.ahsdefinitions.permissiontemplate.label" };
		for (int i = 0; i < labels.length; i++)
			panel.add(new JLabel(bundleHelper.getStringFromBundle(labels[i])), new GridBagConstraints(i + 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 0), 0, 0));
	}

	private static void addRow(JPanel panel, int row, String label, JComboBox cataloging, JComboBox access, JComboBox template)
	{
		// The label column has a horizontal weight of 0, so extra width is shared by the three
		// choosers, which each have a weight of 1 and fill horizontally.
		panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		panel.add(cataloging, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));
		panel.add(access, new GridBagConstraints(2, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));
		panel.add(template, new GridBagConstraints(3, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));
	}

	/**
	 * Hands this panel to ComponentHelper.setEnabledRecursive; only the enabled state changes
	 * here, and no setting is written.
	 */
	public void setChildsEnabled(boolean enabled)
	{
		ComponentHelper.setEnabledRecursive(this, enabled);
	}

	/**
	 * Hidden manager panel, opened by LIST_SELECTION_MARKER; its content is not recovered.
	 */
	public static class ListSelectionManager extends JPanel
	{
	}

	/**
	 * Hidden manager panel for the super client, opened by LIST_SELECTION_MARKER_SUPER_CLIENT;
	 * its content is not recovered.
	 */
	public static class ListSelectionManagerSuperClient extends JPanel
	{
	}

	/**
	 * Hidden manager panel, opened by LIST_SELECTION_MARKER_CROSS_CLIENT; its content is not
	 * recovered.
	 */
	public static class ListSelectionManagerCrossClient extends JPanel
	{
		public ListSelectionManagerCrossClient(CumulusSession cumulusSession)
		{
		}
	}

	/**
	 * Hidden manager panel for the single user client, opened by
	 * LIST_SELECTION_MARKER_SINGLE_USER; its content is not recovered.
	 */
	public static class ListSelectionManagerSingleUser extends JPanel
	{
	}
}
