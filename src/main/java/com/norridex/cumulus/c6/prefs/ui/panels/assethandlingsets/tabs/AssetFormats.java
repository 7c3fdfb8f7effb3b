/*
 * Adds to an OptionsPanel two check boxes, each bound through a BooleanOption getter and setter to
 * one format flag of the set, and a read-only table of the set's asset formats. reload clears the
 * table and refills it from the set's current format list, so callers run it again whenever that
 * list may have changed.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.DefaultView;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.FormatListModuleEntry;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Asset formats tab of an asset handling set: the file formats it catalogs, and whether new and
 * unknown formats are cataloged too.
 */
public class AssetFormats extends OptionsPanel
{
	/**
	 * Assigned first, because the anonymous options below read it.
	 */
	private AssetHandlingSet set;
	private DefaultTableModel formats;

	public AssetFormats(DefaultView defaultView)
	{
		set = defaultView.getAssetHandlingSet();
		addCheckBox("assetformats.autoaddnew", new BooleanOption()
		{
			public boolean get()
			{
				return set.getAutoAddNewFormats();
			}

			public void set(boolean value)
			{
				set.setAutoAddNewFormats(value);
			}
		});
		addCheckBox("assetformats.catalogunknown", new BooleanOption()
		{
			public boolean get()
			{
				return set.getCatalogUnknownFormats();
			}

			public void set(boolean value)
			{
				set.setCatalogUnknownFormats(value);
			}
		});
		// Two columns, name and extension, starting with no rows.
		formats = new DefaultTableModel(new Object[] {
			bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.assetformats.name.label"),
			bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.assetformats.extension.label") }, 0)
		{
			// No cell can be edited; rows only come from reload.
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		// Must run after the model exists, since reload fills it.
		reload();
		JPanel table = new JPanel(new BorderLayout());
		table.add(new JScrollPane(new JTable(formats)), BorderLayout.CENTER);
		table.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.assetformats.border.label")));
		add(table, BorderLayout.CENTER);
	}

	/**
	 * Shows the formats of the set again, e.g. after its modules changed.
	 */
	public void reload()
	{
		// Clearing first keeps repeated reloads from duplicating rows.
		formats.setRowCount(0);
		for (FormatListModuleEntry entry : set.getAssetFormatsList().getEntries())
			formats.addRow(new Object[] { entry.getFileFormatName(), entry.getFileFormatExtension() });
	}
}
