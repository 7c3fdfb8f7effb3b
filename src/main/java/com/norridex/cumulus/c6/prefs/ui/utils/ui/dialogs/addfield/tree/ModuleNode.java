package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree;

import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;

/**
 * A module in the add field tree, named after the module of the given field.
 */
public class ModuleNode extends NodeContentImpl
{
	private FieldDescriptor fieldDescriptor;

	public ModuleNode(String name, FieldDescriptor fieldDescriptor)
	{
		super(name);
		this.fieldDescriptor = fieldDescriptor;
	}

	public String getModuleClassUID()
	{
		return fieldDescriptor.getModuleUID();
	}
}
