package com.norridex.cumulus.utils;

import com.norridex.cumulus.prefs.Item;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders preference items ({@link Item}) by their display name in the language of the default
 * locale; other values by their string.
 */
public class ItemListCellRenderer extends DefaultListCellRenderer
{
	private static final int CUMULUS_LANGUAGE_ID = LanguageManager.getCumulusLanguageId(Locale.getDefault());

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (value instanceof Item)
		{
			value = ((Item) value).getDisplayName(CUMULUS_LANGUAGE_ID, true);
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
