/*
 * An IconNode that carries one extra string besides its content, allowance for children and icon.
 * The string is set at construction and read back through getAdditional.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced;

import com.norridex.common.utils.ui.swing.tree.INodeContent;
import com.norridex.common.utils.ui.swing.tree.IconNode;

import javax.swing.Icon;

public class EnhancedIconNode extends IconNode
{
	/**
	 * Set once in the constructor and never changed here; RootNode's CVS branch passes null.
	 */
	private String additional;

	//-------------------------------------------------------------------------

	public EnhancedIconNode(INodeContent userObject, boolean allowsChildren, Icon icon, String additional)
    {
		super(userObject, allowsChildren, icon);

		this.additional = additional;
    }

	//-------------------------------------------------------------------------

	public String getAdditional() {
		return this.additional;
	}
}
