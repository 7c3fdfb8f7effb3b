package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;

import javax.swing.JComponent;

/**
 * Field values tab of a field without an initial or fallback value (e.g. a binary field); the
 * type specific tabs override the value hooks.
 */
public class FieldValuesPlainImpl extends FieldValues
{
	public FieldValuesPlainImpl(FieldEditorDialog fieldEditorDialog)
	{
		super(fieldEditorDialog);
	}

	protected boolean hasInitialValue()
	{
		return false;
	}

	protected JComponent getInitialValueComponent()
	{
		return null;
	}

	protected JComponent getFallbackValueComponent()
	{
		return null;
	}
}
