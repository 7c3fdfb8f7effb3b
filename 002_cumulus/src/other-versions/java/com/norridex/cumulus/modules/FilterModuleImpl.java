/*
 * Filter module whose format preference calls go to the native module, with the format picked by
 * its index within the filter and the settings carried in a Pack.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Pack;

public class FilterModuleImpl extends ModuleImpl implements FilterModule {
	FilterModuleImpl(NativeModule nativeModule, int type) {
		super(nativeModule, type);
	}

	public boolean hasFormatPreferencesDialog(Pack prefsModulePreferencesPack,
			int formatIndexInFilter) {
		return m_nativeModule.hasFormatPreferencesDialog(
				prefsModulePreferencesPack, formatIndexInFilter);
	}

	public Pack showFormatPreferencesDialog(Pack prefsModulePreferencesPack,
			int formatIndexInFilter) {
		return m_nativeModule.showFormatPreferencesDialog(
				prefsModulePreferencesPack, formatIndexInFilter);
	}
}
