/*
 * Base contract shared by every module type, covering identity, names, type, about and preferences
 * dialogs and field lists; the type constants are single-bit flags.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.Pack;

public interface Module {
	public static final int MODULE_ASSET_STORAGE = (1 << 0);

	public static final int MODULE_ASSET_PROCESSOR = (1 << 1);

	public static final int MODULE_ASSET_METADATA = (1 << 2);

	public static final int MODULE_FILTER = (1 << 3);

	public static final int MODULE_ASSET_ACTION_PROCESSOR = (1 << 4);

	public static final int MODULE_ASSET_ACTION_PACKER = (1 << 5);

	public static final int MODULE_ASSET_ACTION_SAVER = (1 << 6);

	public static final int MODULE_APPLICATION = (1 << 7);

	/**
	 * All 32 bits are set, so masking any type with it keeps the type: MODULE_FILTER is 8, and 8 &
	 * this is 8, while 8 & MODULE_ASSET_STORAGE is 0.
	 */
	public static final int MODULE_TYPE_MASK_ALL = (0xffffffff);

	String getID();

	boolean isNativeModule();

	String getName(int languageID);

	String getName();

	int getType();

	boolean hasAboutDialog();

	void showAboutDialog();

	boolean hasPreferencesDialog();

	Pack showPreferencesDialog(Pack prefsModulePreferencesPack);

	FieldListEntry[] getAvailableRecordFields();

	FieldListEntry[] getAvailableCategoryFields();
}
