/*
 * Builds the cataloging tab from four radio-button choices, two check boxes and one combo box,
 * registered with the OptionsPanel base in the order they appear on screen. Each control is bound
 * through an anonymous accessor to one setting of the view's AssetHandlingSet. The base reads the
 * getter once to preselect the control and calls the setter on each user change, so edits land in
 * the set at once.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.DefaultView;
import com.norridex.cumulus.prefs.AssetHandlingSet;

/**
 * Cataloging tab of an asset handling set: what happens to assets that are already cataloged,
 * to duplicate categories, whether assets are copied to the central asset location, and the
 * metadata template that fills new records.
 */
public class Cataloging extends OptionsPanel
{
	public Cataloging(DefaultView defaultView)
	{
		// Declared final so every accessor below can capture it, and they all read and write this
		// one set.
		final AssetHandlingSet set = defaultView.getAssetHandlingSet();
		// The button index is the stored value: 0 is add and 1 is ignore, so a stored 1 preselects
		// ignore.
		addChoice("cataloging.duplicates", new String[] { "add", "ignore" }, new IntOption()
		{
			public int get()
			{
				return set.getAddOrIgnoreDuplicates();
			}

			public void set(int value)
			{
				set.setAddOrIgnoreDuplicates(value);
			}
		});
		addChoice("cataloging.addandupdate", new String[] { "add", "update" }, new IntOption()
		{
			public int get()
			{
				return set.getAddAndUpdate();
			}

			public void set(int value)
			{
				set.setAddAndUpdate(value);
			}
		});
		addChoice("cataloging.categories", new String[] { "allowduplicates", "keepunique" }, new IntOption()
		{
			public int get()
			{
				return set.getAllowCategoryDuplicates();
			}

			public void set(int value)
			{
				set.setAllowCategoryDuplicates(value);
			}
		});
		// Index 0 is reference and 1 is copy, and a stored value outside 0 to 1 leaves no button
		// selected.
		addChoice("cataloging.centralassetlocation", new String[] { "reference", "copy" }, new IntOption()
		{
			public int get()
			{
				return set.getCentralAssetLocation();
			}

			public void set(int value)
			{
				set.setCentralAssetLocation(value);
			}
		});
		addCheckBox("cataloging.deleteoriginal", new BooleanOption()
		{
			public boolean get()
			{
				return set.deleteOriginalAssetAfterCopyToCentralAssetLocation();
			}

			public void set(boolean value)
			{
				set.setDeleteOriginalAssetAfterCopyToCentralAssetLocation(value);
			}
		});
		addCheckBox("cataloging.usemetadatatemplate", new BooleanOption()
		{
			public boolean get()
			{
				return set.useMetadataTemplate();
			}

			public void set(boolean value)
			{
				set.setUseMetadataTemplate(value);
			}
		});
		// The template names are fetched from the preferences once, when the tab is built.
		addComboBox("cataloging.metadatatemplate", defaultView.getPreferences().getMetadataTemplateNames(), new StringOption()
		{
			public String get()
			{
				return set.getMetadataTemplate();
			}

			public void set(String value)
			{
				set.setMetadataTemplate(value);
			}
		});
	}
}
