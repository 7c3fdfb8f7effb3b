/*
 * Default renderer that labels a field as its name followed by its display type in square
 * brackets, with the type text taken from FieldTypesHelper for the field type and value
 * interpretation.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;

public class DefaultFieldRendererProvider implements FieldRendererProvider
{
	FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance (DefaultFieldRendererProvider.class.getClassLoader (), "preferences");

	/**
	 * Example: a field named Caption gives "Caption [" plus the helper's type text plus "]".
	 */
	public String getFieldInfo (final FieldDescriptor fieldDescriptor) {
		return fieldDescriptor.getFieldName () + " [" + this.fieldTypesHelper.getDisplayFieldType (fieldDescriptor.getFieldType (), fieldDescriptor.getValueInterpretation ()) + "]";
	}
}
