package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield;

import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;

/**
 * The text the add field dialog shows for a field.
 */
public interface FieldRendererProvider
{
	public String getFieldInfo(FieldDescriptor fieldDescriptor);
}
