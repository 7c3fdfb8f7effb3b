/*
 * Base implementation of Module that holds one native module and a type code, both set in the
 * constructor. Most methods forward to the native module, while isNativeModule, hasAboutDialog and
 * getType answer from this class alone.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.Pack;

public class ModuleImpl implements Module {
	ModuleImpl(NativeModule nativeModule, int type) {
		m_nativeModule = nativeModule;
		m_type = type;
	}

	/**
	 * The GUID from the native module is converted with toString to give the ID string.
	 */
	public String getID() {
		return m_nativeModule.getGUID().toString();
	}

	public boolean isNativeModule() {
		return true;
	}

	public String getName(int languageID) {
		return m_nativeModule.getName(languageID);
	}

	public String getName() {
		return m_nativeModule.getName();
	}

	public int getType() {
		return m_type;
	}

	/**
	 * Always true here, without asking the native module, unlike hasPreferencesDialog.
	 */
	public boolean hasAboutDialog() {
		return true;
	}

	public void showAboutDialog() {
		m_nativeModule.showAboutDialog();
	}

	public boolean hasPreferencesDialog() {
		return m_nativeModule.hasPreferencesDialog();
	}

	public Pack showPreferencesDialog(Pack prefsModulePreferencesPack) {
		return m_nativeModule.showPreferencesDialog(prefsModulePreferencesPack);
	}

	public String toString() {
		return getName();
	}

	public FieldListEntry[] getAvailableRecordFields() {
		return m_nativeModule.getAvailableRecordFields();
	}

	public FieldListEntry[] getAvailableCategoryFields() {
		return m_nativeModule.getAvailableCategoryFields();
	}

	protected NativeModule m_nativeModule;

	protected int m_type;
}
