package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * General tab of an enum field: adds whether the field holds one or several of its values, and
 * tells the field values tab when that changes.
 */
public class GeneralEnumImpl extends General
{
	private FieldValuesEnumImpl fieldValuesEnum;

	public GeneralEnumImpl(FieldEditorDialog fieldEditorDialog, FieldValuesEnumImpl fieldValuesEnum)
	{
		super(fieldEditorDialog);
		this.fieldValuesEnum = fieldValuesEnum;
	}

	@Override
	protected boolean hasAdditionalGlobalOptions()
	{
		return true;
	}

	@Override
	protected JPanel getAdditionalGlobalOptionsPanel()
	{
		final JCheckBox multipleValues = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.enum.multiplevalues.label"), catalogField.isMultipleValuesStringEnum());
		multipleValues.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				catalogField.setMultipleValuesStringEnum(multipleValues.isSelected());
				// null while General's constructor builds this panel
				if (fieldValuesEnum != null)
					fieldValuesEnum.multipleValuesStateChanged();
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(multipleValues, BorderLayout.WEST);
		return panel;
	}
}
