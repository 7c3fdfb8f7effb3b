/*
 * Shows the user-settings panel for printing: one titled box holding a single check box that reads
 * and writes the hi-res printing flag of the general settings taken from the given UserSettings.
 * The check box starts from the stored value, and each change is written straight back through an
 * item listener, so the panel keeps no copy of the value. setChildsEnabled and destroy let the
 * owning dialog grey out or tear down the panel.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.usersettings;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.UserSettings;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class Printing extends JPanel
{
    /** Diagnostic logging instance. */
    private static final Logger log = Logging.getLogger(Printing.class);

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(Printing.class.getClassLoader(),
            "preferences");

    private CumulusApplicationGeneralPrefs generalSettings;

    public Printing(UserSettings userSettings)
    {
        // The settings object must be fetched before initComponents runs, because building the
        // check box reads its current value and the listener writes into it.
        generalSettings = userSettings.getGeneralSettings();
        initComponents();
    }

    private void initComponents()
    {
        GridBagLayout gblr = new GridBagLayout();
        GridBagConstraints gbcr = new GridBagConstraints();

        setLayout(gblr);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Print options
        JPanel printOptionsPanel = new JPanel(new GridLayout(1, 1));
        // Declared final so the anonymous listener below can read its selection state.
        final JCheckBox printHires = new JCheckBox(bundleHelper.getStringFromBundle(
                "prefs.dialog.usersettings.printing.useassetsforthumbnails.label", false),
                generalSettings.isHiResPrintingEnabled());
        printOptionsPanel.add(printHires);
        printOptionsPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(
                "prefs.dialog.usersettings.printing.bordertitle.label", false)));
        
        ItemListener itemListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Fires on both select and deselect, and stores the box's current state rather
                // than reading the event, so the setting always mirrors what is shown.
                generalSettings.setHiResPrintingEnabled(printHires.isSelected());
            }
        };

        printHires.addItemListener(itemListener);

        // The panel is placed at grid cell 0,0 anchored to the top left, filling horizontally with
        // weight 1.0 in both directions.
        LayoutHelper.setGridBagConstraintsAndAdd(this, printOptionsPanel, gblr, gbcr, new Insets(0, 0, 0, 0), 0,
                0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);

    }

    public void setChildsEnabled(boolean value)
    {
        // Applies to this panel and every nested component, including the check box inside the
        // titled sub-panel.
        ComponentHelper.setEnabledRecursive(this, value);
    }

    public void destroy()
    {
        // Only drops the child components; the listener stays attached to the check box.
        removeAll();
    }
}
