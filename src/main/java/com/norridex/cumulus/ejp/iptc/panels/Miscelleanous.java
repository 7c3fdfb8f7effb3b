/*
 * Builds a Swing panel holding four labelled text fields, for originating program, program
 * version, fixture id and service id, inside a titled border. Each field is handed to the window's
 * DataManager together with its label under a matching field id. Each field also gets a
 * right-click listener that opens the quick list popup for a matching QuickListManager key. The
 * constructor takes both managers from the IPTCWindow, and the fields are created and registered
 * while the panel is being constructed.
 */
package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.ejp.iptc.IPTCWindow;
import com.norridex.cumulus.ejp.iptc.quicklists.QuickListManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Miscelleanous extends JPanel
{
    /**
     * Shared by all instances; it looks up the label and border texts by bundle key through this
     * class's class loader.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(
            Miscelleanous.class.getClassLoader());

    private IPTCWindow iptcWindow;
    private DataManager dataManager;

    public Miscelleanous(IPTCWindow iptcWindow) {
        this.iptcWindow = iptcWindow;
        // This must be set before initComponents runs, because createMiscPanel registers every
        // field with it.
        dataManager = iptcWindow.getDataManager();
        initComponents();
    }




    private void initComponents()
    {
        setLayout(new BorderLayout());

        // The outer grid holds the miscellaneous panel in a single cell at row 0. It is added to
        // the NORTH of the BorderLayout so that it keeps its preferred height and does not stretch
        // down the tab.
        JPanel objectDetails = new JPanel();
        GridBagLayout gblDetail = new GridBagLayout();
        GridBagConstraints gbcDetail = new GridBagConstraints();
        objectDetails.setLayout(gblDetail);

        int row = 0;
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createMiscPanel(),
                gblDetail, gbcDetail, new Insets(0, 0, 0, 0),
                0, row++, 1, 1, 2, GridBagConstraints.NORTHWEST, 1d, 1d);

        add(objectDetails, BorderLayout.NORTH);
    }



    /**
     * Labels and fields alternate in one column, each taking the next row. The originating program
     * label goes in row 0 and its field in row 1, and so on, until the service id field sits in
     * row 7 and row ends at 8.
     */
    private JPanel createMiscPanel()
    {
        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        int row = 0;
        // Labels get no right inset. Fields, below, also get 5 pixels on the right.
        Insets labelInsets = new Insets(2, 5, 0, 0);

        JLabel originatingprogramLabel = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.miscellaneous.originatingprogram.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(panel, originatingprogramLabel, gbl,
                gbc, labelInsets, 0, row++, 1, 1, 0, GridBagConstraints.WEST, 1d, 1d);

        Insets fieldInsets = new Insets(2, 5, 0, 5);

        JTextFieldExtended originatingField = new JTextFieldExtended();
        // A right click on the enabled field opens the quick list popup for this key and inserts
        // picks into this field. The same pattern repeats for every field below.
        originatingField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), originatingField, QuickListManager.DATE_AND_STATUS_ORIGINATING_PROGRAM));
        // Links the field and its label to FID_ORIGINATING_PROGRAM in the DataManager shared by
        // the window.
        dataManager.register(originatingField, originatingprogramLabel, DataManager.FID_ORIGINATING_PROGRAM);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, originatingField, gbl,
                gbc, fieldInsets, 0, row++, 1, 1, 2, GridBagConstraints.WEST, 1d, 1d);

        JLabel programversionLabel = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.miscellaneous.programversion.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(panel, programversionLabel, gbl,
                gbc, labelInsets, 0, row++, 1, 1, 0, GridBagConstraints.WEST, 1d, 1d);

        JTextFieldExtended programVersionField = new JTextFieldExtended();
        programVersionField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), programVersionField, QuickListManager.DATE_AND_STATUS_PROGRAM_VERSION));
        dataManager.register(programVersionField, programversionLabel, DataManager.FID_PROGRAM_VERSION);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, programVersionField, gbl,
                gbc, fieldInsets, 0, row++, 1, 1, 2, GridBagConstraints.WEST, 1d, 1d);

        JLabel fixtureidLabel = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.miscellaneous.fixtureid.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(panel, fixtureidLabel, gbl, gbc,
                labelInsets, 0, row++, 1, 1, 0, GridBagConstraints.WEST, 1d, 1d);

        JTextFieldExtended fixtureIdField = new JTextFieldExtended();
        fixtureIdField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), fixtureIdField, QuickListManager.DATE_AND_STATUS_FIXTURE_ID));
        dataManager.register(fixtureIdField, fixtureidLabel, DataManager.FID_FIXTURE_ID);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, fixtureIdField, gbl,
                gbc, fieldInsets, 0, row++, 1, 1, 2, GridBagConstraints.WEST, 1d, 1d);

        JLabel serviceidLabel = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.miscellaneous.serviceid.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(panel, serviceidLabel, gbl,
                gbc, labelInsets, 0, row++, 1, 1, 0, GridBagConstraints.WEST, 1d, 1d);

        // Only the last field gets a 5-pixel bottom inset, which leaves space above the lower edge
        // of the titled border.
        Insets lastFieldInsets = new Insets(2, 5, 5, 5);

        JTextFieldExtended serviceIdField = new JTextFieldExtended();
        serviceIdField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), serviceIdField, QuickListManager.DATE_AND_STATUS_SERVICE_ID));
        dataManager.register(serviceIdField, serviceidLabel, DataManager.FID_SERVICE_ID);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, serviceIdField, gbl,
                gbc, lastFieldInsets, 0, row++, 1, 1, 2, GridBagConstraints.WEST, 1d, 1d);

        // The border is set after all rows are added, and its title comes from the bundle.
        panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(
                "iptc.dialog.miscellaneous.miscellaneous.label", false)));
        return panel;
    }

}
