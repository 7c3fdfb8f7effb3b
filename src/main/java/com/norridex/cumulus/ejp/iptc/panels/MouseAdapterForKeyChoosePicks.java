/*
 * A mouse listener for a text component. When the field is enabled and the user right-clicks, it
 * asks the QuickListManager for the popup menu that belongs to its key and this field.
 */
package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.iptc.quicklists.QuickListManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

class MouseAdapterForKeyChoosePicks extends MouseAdapter
{
    private QuickListManager quickListManager;
	private final JTextComponent field;
    private int key;

    public MouseAdapterForKeyChoosePicks(QuickListManager quickListManager, JTextComponent field, int key) {
        this.quickListManager = quickListManager;
		this.field = field;
        this.key = key;
    }

	public void mouseClicked(MouseEvent e)
	{
        // Clicks on a disabled field, or clicks with any other button, are ignored.
        if (field.isEnabled() && ComponentHelper.isRightMouseButton(e))
		{
    		JPopupMenu popup = quickListManager.getPopupMenu(key, field);
            // The listener is attached to the field itself, so the event coordinates are already
            // relative to it.
            popup.show(field, e.getX(), e.getY());
		}
	}

}
