package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.FindItemsBasePanel;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Component;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Renders items with a font reflecting default and shared state.
 */
public class ItemCellRenderer extends JLabel implements ListCellRenderer
{
	/** Bundle helper. */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ItemCellRenderer.class.getClassLoader(), "queryeditor");
	/**
	 * The language is fixed when the class loads, from the default locale at that time.
	 */
	private static final int CUMULUS_LANGUAGE_ID = LanguageManager.getCumulusLanguageId(Locale.getDefault());

	private Font fontDefault;
	private Font fontBold;
	private Font fontBoldItalic;
	private Font fontItalic;
	private FindItemsBasePanel findItemsBasePanel;
	private JComboBox itemChooser;

	/**
	 * @param findItemsBasePanel
	 * @param itemChooser
	 */
	public ItemCellRenderer(FindItemsBasePanel findItemsBasePanel, JComboBox itemChooser)
	{
		this.findItemsBasePanel = findItemsBasePanel;
		this.itemChooser = itemChooser;

		// Font variants are derived once, since this one label renders every cell.
		fontDefault = getFont();
		fontBold = fontDefault.deriveFont(Font.BOLD);
		fontItalic = fontDefault.deriveFont(Font.ITALIC);
		fontBoldItalic = fontDefault.deriveFont(Font.BOLD + Font.ITALIC);

		setBorder(new EmptyBorder(1, 1, 1, 1));
		setHorizontalTextPosition(LEADING);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Item item = (Item)value;

		// in case the current item can't be found we got an empty item (null)
		setIcon(null);

		// The icon was cleared just above because the same label is reused for every row;
		// otherwise a changed-indicator would carry over to other rows.
		if(item != null)
		{
			String displayName = item.getDisplayName(CUMULUS_LANGUAGE_ID, true);
			if(findItemsBasePanel.isQueryChanged() && (index == -1 || item.getID().equals(findItemsBasePanel.getQuery().getID())))
			{
				// item / query has changed and we're either in the combobox or the item is selected in the list
				setIcon(bundleHelper.getImageIconFromBundle("findwindow.query.changed.indicator"));
			}
			setText(displayName);
		}
		else
		{
			setText("");
		}

		Font font;
		if(item != null)
		{
			if(item.isDefault())
			{
				// Bold marks the default item and italic a shared one; both give bold italic.
				// Items must be BaseManager instances or the cast throws.
				font = ((BaseManager)item).isShared() ? fontBoldItalic : fontBold;
			}
			else
			{
				font = ((BaseManager)item).isShared() ? fontItalic : fontDefault;
			}
		}
		else
		{
			// if we got a null item we set the default font
			font = fontDefault;
		}
		setFont(font);
		// sneak in the current item font so that layout and size is ok
		itemChooser.setFont(font);

		if(isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		setEnabled(list.isEnabled());

		// Opaque so the background colors set above are actually painted.
		setOpaque(true);

		return this;
	}
}
