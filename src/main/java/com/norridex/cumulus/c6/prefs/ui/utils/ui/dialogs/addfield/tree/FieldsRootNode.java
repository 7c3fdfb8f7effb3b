package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree;

import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;

/**
 * A node above all fields of the add field tree.
 */
public class FieldsRootNode extends NodeContentImpl
{
	public FieldsRootNode(String name)
	{
		super(name);
	}
}
