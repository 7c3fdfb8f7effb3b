package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield;

import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;

import java.util.List;

/**
 * Supplies the fields the add field dialog offers.
 */
public interface FieldProvider
{
	/**
	 * AddFieldDialog calls this once, while it is being constructed, so it must not return null.
	 */
	public List<? extends FieldDescriptor> getAvailableFields();

	/**
	 * Whether a custom field of this type may be created; the custom field tab offers only these
	 * types.
	 */
	public boolean isValidCustomFieldType(int fieldType, int valueInterpretation);
}
