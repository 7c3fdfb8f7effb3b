/*
 * Filter module contract: asking whether a format, given by its index, has its own preferences
 * dialog, and showing that dialog.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Pack;

public interface FilterModule extends Module {
	public boolean hasFormatPreferencesDialog(Pack prefsModulePreferencesPack,
			int formatIndexInFilter);

	public Pack showFormatPreferencesDialog(Pack prefsModulePreferencesPack,
			int formatIndexInFilter);
}
