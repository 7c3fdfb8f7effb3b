package com.norridex.cumulus.ejp.recordtemplatefiller.utils;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a metadata template by its display name in the current language, with its description
 * as tool tip.
 */
public class TemplateListCellRenderer extends DefaultListCellRenderer
{
	/**
	 * @param templateManager the manager the listed templates come from
	 */
	public TemplateListCellRenderer(MetadataTemplateManager templateManager)
	{
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof MetadataTemplate)
		{
			int languageID = LanguageManager.getInstance().getCumulusLanguageID();
			MetadataTemplate template = (MetadataTemplate) value;
			setText(template.getDisplayName(languageID, true));
			setToolTipText(template.getDescription(languageID));
		}
		return this;
	}
}
