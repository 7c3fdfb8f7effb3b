/*
 * Wraps a FieldDescriptor as content of the add field tree. The base class receives the plain
 * field name, while getName asks the provider for the shown text on each call.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tree;

import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.FieldRendererProvider;

/**
 * A field in the add field tree; it shows the provider's text for the field.
 */
public class FieldNode extends NodeContentImpl
{
	private FieldDescriptor fieldDescriptor;
	private FieldRendererProvider fieldRendererProvider;

	public FieldNode(FieldDescriptor fieldDescriptor, FieldRendererProvider fieldRendererProvider)
	{
		// The descriptor is dereferenced here, so it must not be null.
		super(fieldDescriptor.getFieldName());
		this.fieldDescriptor = fieldDescriptor;
		this.fieldRendererProvider = fieldRendererProvider;
	}

	public FieldDescriptor getFieldDescriptor()
	{
		return fieldDescriptor;
	}

	@Override
	public String getName()
	{
		return fieldRendererProvider.getFieldInfo(fieldDescriptor);
	}
}
