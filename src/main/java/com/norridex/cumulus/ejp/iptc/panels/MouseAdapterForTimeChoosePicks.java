/*
 * On a right click over an enabled date field, builds a popup with one localized item each time.
 * The item's action writes the current moment into the field. A DateChooser receives it as a Date
 * through setValue. A plain text component receives the current time as text, formatted with the
 * default-locale time format of SimpleDateFormat.
 */
package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.iptc.widgets.DateChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Provides a choose action to insert the current time into a date field component.
 *
 */
class MouseAdapterForTimeChoosePicks extends MouseAdapter
{
    /**
     * This is typed as Component, but the two constructors only accept a DateChooser or a
     * JTextComponent. That is why the cast in the action listener always holds.
     */
    private final Component dateField;
    private static BundleHelper bundleHelper = BundleHelper.getInstance(MouseAdapterForTimeChoosePicks.class.getClassLoader());

    public MouseAdapterForTimeChoosePicks(DateChooser dateField) {
        this.dateField = dateField;
    }

    public MouseAdapterForTimeChoosePicks(JTextComponent dateField) {
        this.dateField = dateField;
    }

    /**
     * A new popup and menu item are created on each qualifying click. No popup state is kept
     * between clicks.
     */
    private void buildPopup(MouseEvent e)
    {
        JPopupMenu popup = new JPopupMenu();

        JMenuItem menuItemToday = new JMenuItem(bundleHelper.getStringFromBundle("iptc.dialog.time.now.label", false));
        menuItemToday.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The type is checked when the item is chosen, not when the adapter is built,
                // because both kinds of field share the one field.
                if (dateField instanceof DateChooser)
                {
                    DateChooser dateChooser = (DateChooser) dateField;
                    dateChooser.setValue(new Date());
                }
                else
                {
                    ((JTextComponent) dateField).setText(SimpleDateFormat.getTimeInstance().format(new Date()));
                }
            }
        });
        popup.add(menuItemToday);

        // The popup is shown at the click coordinates, relative to the date field the listener is
        // attached to.
        popup.show(dateField, e.getX(), e.getY());
    }

    public void mouseClicked(MouseEvent e)
    {
        if (dateField.isEnabled() && ComponentHelper.isRightMouseButton(e))
        {
            buildPopup(e);
        }
    }

}
