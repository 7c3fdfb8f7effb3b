/*
 * Shows a sorted chooser of the catalogs the user may view and, below it, the settings view of the
 * chosen catalog. Choosing an item calls showCatalog, which reuses a cached view or builds one
 * from the catalog's settings root that getCatalogSettingsRoot fetches and caches. When the dialog
 * is closing, the chosen item's text is stored in the user's Java preferences and each built view
 * is destroyed. The next construction reselects the catalog whose name matches that text. Because
 * save only walks the cached roots, catalogs never shown are never written.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.DefaultView;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The settings of the catalogs the user may view: a chooser of the catalogs and, for the chosen
 * one, its settings view. Each catalog's settings are read once and written by save.
 */
public class CatalogSettings extends JPanel
{
	private static final Logger log = Logging.getLogger(CatalogSettings.class);
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(CatalogSettings.class.getClassLoader(), "preferences");
	private static final String LRU_SELECTED_CATALOG = "LRU_SELECTED_CATALOG";

	/**
	 * User preference node for this class's package; it keeps the last chosen catalog between
	 * sessions.
	 */
	private java.util.prefs.Preferences preferencesLRU = java.util.prefs.Preferences.userNodeForPackage(getClass());
	private Preferences preferences;
	/**
	 * Catalog ID to settings root, added on first successful read; the linked map makes save write
	 * them in the order they were first read.
	 */
	private Map<Integer, CatalogSettingsRoot> catalogSettingsRoots = new LinkedHashMap<Integer, CatalogSettingsRoot>();
	/**
	 * Catalog ID to its settings view, built on first display and reused when the catalog is
	 * chosen again.
	 */
	private Map<Integer, DefaultView> views = new HashMap<Integer, DefaultView>();
	private JComboBox catalogChooser;
	private JPanel contentPanel = new JPanel(new BorderLayout());

	public CatalogSettings(Preferences preferences)
	{
		this.preferences = preferences;
		// Registered before initComponents, but closing only runs later, by which time
		// catalogChooser exists.
		preferences.addCloseListener(new CloseListener()
		{
			public void closing(CloseEvent event)
			{
				// Null when no catalog is viewable, so nothing is remembered then.
				Object selected = catalogChooser.getSelectedItem();
				if (selected != null)
					preferencesLRU.put(LRU_SELECTED_CATALOG, selected.toString());
				for (DefaultView view : views.values())
					view.destroy();
			}

			public void closed(CloseEvent event)
			{
			}
		});
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		List<Preferences.CatalogDescriptor> catalogs = preferences.getViewableCatalogNames();
		Collections.sort(catalogs, preferences.getCatalogDescriptorComparator());
		catalogChooser = new JComboBox(catalogs.toArray());
		// A combo box built from items selects the first one; clearing it here means the
		// setSelectedIndex call below always changes the selection, so the listener fires and the
		// first view is built.
		catalogChooser.setSelectedIndex(-1);
		catalogChooser.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// The deselection of the previous item is ignored, so each change shows a catalog
				// only once.
				if (e.getStateChange() == ItemEvent.SELECTED)
					showCatalog(((Preferences.CatalogDescriptor) e.getItem()).getId());
			}
		});

		JPanel chooserPanel = new JPanel(new GridBagLayout());
		chooserPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.selector.title.label")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		chooserPanel.add(catalogChooser, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(chooserPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		add(contentPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 5), 0, 0));

		// The catalog of the last session, else the first one.
		String lru = preferencesLRU.get(LRU_SELECTED_CATALOG, null);
		// With three catalogs and a remembered name that matches the third, index ends as 2; no
		// match keeps 0, and an empty list gives -1, leaving the content empty. The loop has no
		// break, so if two names match, the later one wins.
		int index = catalogs.isEmpty() ? -1 : 0;
		for (int i = 0; i < catalogs.size(); i++)
		{
			if (catalogs.get(i).getName().equals(lru))
				index = i;
		}
		catalogChooser.setSelectedIndex(index);
	}

	private void showCatalog(int catalogID)
	{
		// Removes the previous catalog's view before the new one is added.
		contentPanel.removeAll();
		DefaultView view = views.get(catalogID);
		if (view == null)
		{
			CatalogSettingsRoot catalogSettingsRoot = getCatalogSettingsRoot(catalogID);
			// When the settings cannot be read, nothing is cached, the content stays empty and
			// choosing the catalog again retries the read.
			if (catalogSettingsRoot != null)
			{
				view = new DefaultView(preferences, this, catalogSettingsRoot, getCatalog(catalogID));
				views.put(catalogID, view);
			}
		}
		if (view != null)
			contentPanel.add(view, BorderLayout.CENTER);
		// Needed because the children change after the panel is shown.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	private Catalog getCatalog(int catalogID)
	{
		// The catalog ID selects the item collection whose catalog is returned.
		return preferences.getMultiRecordItemCollection().getItemCollection(catalogID).getCatalog();
	}

	/**
	 * The settings of the catalog, read on first use; null when they cannot be read.
	 */
	public CatalogSettingsRoot getCatalogSettingsRoot(int catalogID)
	{
		CatalogSettingsRoot catalogSettingsRoot = catalogSettingsRoots.get(catalogID);
		if (catalogSettingsRoot == null)
		{
			try
			{
				// Only a successful read is cached; after a failure the error is logged, null is
				// returned and the next call reads again.
				catalogSettingsRoot = getCatalog(catalogID).getProperties();
				catalogSettingsRoots.put(catalogID, catalogSettingsRoot);
			}
			catch (CumulusException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		return catalogSettingsRoot;
	}

	/**
	 * Writes the settings of every catalog that was read.
	 */
	public void save() throws CumulusException
	{
		// If one save throws, the exception propagates and the roots after it are not written.
		for (CatalogSettingsRoot catalogSettingsRoot : catalogSettingsRoots.values())
			catalogSettingsRoot.save();
	}
}
