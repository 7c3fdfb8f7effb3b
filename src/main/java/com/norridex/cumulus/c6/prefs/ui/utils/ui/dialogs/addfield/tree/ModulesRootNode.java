package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree;

import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;

/**
 * The root of the add field tree.
 */
public class ModulesRootNode extends NodeContentImpl
{
	public ModulesRootNode(String name)
	{
		super(name);
	}
}
