package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;

/**
 * The labels of a label field, edited as its enum values are.
 */
public class LabelEditor extends EnumFieldValues
{
	public LabelEditor(FieldEditorDialog fieldEditorDialog)
	{
		super(fieldEditorDialog);
	}

	@Override
	protected String getBorderKey()
	{
		return "prefs.dialog.catalogsettings.fieldeditor.labeleditor.border.label";
	}
}
