/*
 * Lists the four kinds of set searched for a referenced field. Each constant holds a label read
 * from the "preferences" bundle during enum initialization, and toString returns that label.
 * RootNode passes it as the name of each type node's content.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

/**
 * Base type of a set.
 */
enum SetType
{
	/**
	 * Each constant fetches its own BundleHelper instance. The declaration order RVS, CVS, PS, MT
	 * does not decide tree order; RootNode's constructor does.
	 */
	RVS(BundleHelper
			.getInstance(SetType.class.getClassLoader(), "preferences")
			.getStringFromBundle("prefs.dialog.global.iconlist.recordviewsets.label")),
	CVS(BundleHelper
			.getInstance(SetType.class.getClassLoader(), "preferences")
			.getStringFromBundle("prefs.dialog.global.iconlist.categoryviewsets.label")),
	PS(BundleHelper
			.getInstance(SetType.class.getClassLoader(), "preferences")
			.getStringFromBundle("prefs.dialog.global.iconlist.printsets.label")),
	MT(BundleHelper
			.getInstance(SetType.class.getClassLoader(), "preferences")
			.getStringFromBundle("prefs.dialog.global.iconlist.metadatatemplates.label"));

	/**
	 * Set only by the constructor; it is the localized label, not the constant's name.
	 */
	private String displayString;

	//-------------------------------------------------------------------------

	SetType(String displayString)
	{
		this.displayString = displayString;
	}

	//-------------------------------------------------------------------------

	@Override public String toString()
	{
		return this.displayString;
	}
}
