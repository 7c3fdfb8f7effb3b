package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree;

import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;

/**
 * A group of modules or fields in the add field tree, e.g. the catalogs or a data type.
 */
public class ModuleTypeNode extends NodeContentImpl
{
	public ModuleTypeNode(String name)
	{
		super(name);
	}
}
