/*
 * Builds a Swing panel that shows a catalog's name and location as read-only labels, followed by
 * three checkboxes whose starting state comes from the CatalogSettingsRoot that the DefaultView
 * supplies. The constructor keeps that settings object, and the panel builder both reads from it
 * and hands it to each checkbox listener, which writes every toggle back at once. destroy empties
 * the panel of its child components.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.DefaultView;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * General tab of a catalog's settings: its name and location, and the catalog options. Each
 * checkbox writes straight into the catalog settings.
 */
public class General extends JPanel
{
	/**
	 * One helper is shared by every instance and loads the "preferences" bundle through this
	 * class's loader; every label and the border title are looked up through it.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(General.class.getClassLoader(), "preferences");

	private CatalogSettingsRoot catalogSettingsRoot;

	public General(DefaultView defaultView)
	{
		// This must be assigned before createCatalogPanel runs, because that method reads the
		// current values from it and its listeners write through it.
		this.catalogSettingsRoot = defaultView.getCatalogSettingsRoot();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Placing the grid at NORTH keeps it at its preferred height instead of stretching to fill
		// the tab.
		add(createCatalogPanel(), BorderLayout.NORTH);
	}

	private JPanel createCatalogPanel()
	{
		JPanel catalog = new JPanel(new GridBagLayout());
		// The label rows post-increment on their value cell, so name and location take rows 0 and
		// 1 and the loop below puts the checkboxes on rows 2, 3 and 4.
		int row = 0;
		catalog.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.general.catalog.name.label")), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));
		// A weightx of 1 makes the value column take any extra width.
		catalog.add(new JLabel(catalogSettingsRoot.getCatalogName()), new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		catalog.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.general.catalog.location.label")), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		catalog.add(new JLabel(catalogSettingsRoot.getCatalogLocation()), new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

		final JCheckBox keepDeleted = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.general.catalog.keepdeletedrecords.label"), catalogSettingsRoot.getKeepDeletedRecordsRecoverable());
		// The listener is added after the checkbox gets its initial state, so building the panel
		// does not write back to the settings.
		keepDeleted.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// The listener reads isSelected rather than the event's state, so the setting
				// follows the box on both select and deselect.
				catalogSettingsRoot.setKeepDeletedRecordsRecoverable(keepDeleted.isSelected());
			}
		});
		final JCheckBox share = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.general.catalog.share.label"), catalogSettingsRoot.getShareCatalog());
		share.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				catalogSettingsRoot.setShareCatalog(share.isSelected());
			}
		});
		final JCheckBox keepCategoriesUnique = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.general.catalog.keepcategoriesunique.label"), catalogSettingsRoot.keepCategoriesUnique());
		keepCategoriesUnique.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				catalogSettingsRoot.setKeepCategoriesUnique(keepCategoriesUnique.isSelected());
			}
		});
		for (JCheckBox box : new JCheckBox[] { keepDeleted, share, keepCategoriesUnique })
			catalog.add(box, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		catalog.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.general.catalog.border.label", false)));
		return catalog;
	}

	public void destroy()
	{
		removeAll();
	}
}
