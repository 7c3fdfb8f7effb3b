/*
 * Builds the thumbnails tab from two radio-button choices and a check box. Each is wired by an
 * anonymous accessor to one setting of the view's AssetHandlingSet, which is read to preselect the
 * control and written on every change.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.DefaultView;
import com.norridex.cumulus.prefs.AssetHandlingSet;

/**
 * Thumbnails tab of an asset handling set: what a record's thumbnail is made from, its size and
 * whether it is optimized.
 */
public class Thumbnails extends OptionsPanel
{
	public Thumbnails(DefaultView defaultView)
	{
		final AssetHandlingSet set = defaultView.getAssetHandlingSet();
		addChoice("thumbnails.from", new String[] { "asset", "preview" }, new IntOption()
		{
			public int get()
			{
				return set.getCreateThumbnailFrom();
			}

			public void set(int value)
			{
				set.setCreateThumbnailFrom(value);
			}
		});
		// The three choices map to 0, 1 and 2, so a stored 2 preselects large.
		addChoice("thumbnails.size", new String[] { "small", "medium", "large" }, new IntOption()
		{
			public int get()
			{
				return set.getThumbnailSize();
			}

			public void set(int value)
			{
				set.setThumbnailSize(value);
			}
		});
		addCheckBox("thumbnails.optimize", new BooleanOption()
		{
			public boolean get()
			{
				return set.getOptimizeThumbnail();
			}

			public void set(boolean value)
			{
				set.setOptimizeThumbnail(value);
			}
		});
	}
}
