/*
 * Builds the general tab for a catalog template: a titled group of three check boxes, each
 * mirroring one boolean on the template's CatalogTemplateLayout. Each box starts from the layout's
 * current value and writes its new state straight back on every item change. Edits therefore land
 * in the shared layout object that the other tabs of the same DefaultView also use, with no
 * separate apply step. The layout is fetched once in the constructor from the passed view's
 * template, so that view must already hold its template when this panel is created.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogtemplates.tabs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogtemplates.DefaultView;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class General extends JPanel {

    private final static Logger log = Logging.getLogger(General.class);

    private final static BundleHelper bundleHelper = BundleHelper.getInstance(
        com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.General.class.getClassLoader(), "preferences");
    private DefaultView defaultView;
    private CatalogTemplateLayout catalogLayout;

    public General(DefaultView defaultView) {
        this.defaultView = defaultView;
        // This is the same layout instance DefaultView gives to its field tabs, so changes made
        // here are seen by them.
        this.catalogLayout = defaultView.getCatalogTemplate().getLayout();
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // create the panels
        JPanel cumulusApplicationDisplay = createCumulusApplicationDisplayPanel();

        // build the gui from the panels
        add(cumulusApplicationDisplay, BorderLayout.NORTH);
    }

    private JPanel createCumulusApplicationDisplayPanel() {
        JPanel content = new JPanel(new GridBagLayout());

        // catalog specific
        JPanel catalogSpecific = new JPanel(new GridBagLayout());

        // The counter is post-incremented for each box, which puts them in rows 0, 1 and 2 of one
        // column.
        int catalogRow = 0;
        JCheckBox keepCategoriesUnique = new JCheckBox(
            bundleHelper.getStringFromBundle(
                "prefs.dialog.catalogsettings.defaultview.general.catalog.keepcategoriesunique.label"),
            catalogLayout.keepCategoriesUnique());
        keepCategoriesUnique.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The listener reads the box itself rather than the event, so both selected and
                // deselected events store the current state.
                catalogLayout.setKeepCategoriesUnique(keepCategoriesUnique.isSelected());
            }
        });
        // A weight x of 1.0 with HORIZONTAL fill lets every row span the full width of the group.
        catalogSpecific.add(keepCategoriesUnique,
            new GridBagConstraints(0, catalogRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        JCheckBox useJournaling = new JCheckBox(
            bundleHelper.getStringFromBundle(
                "prefs.dialog.catalogsettings.defaultview.general.catalog.usejournaling.label"),
            catalogLayout.getUseJournaling());
        useJournaling.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                catalogLayout.setUseJournaling(useJournaling.isSelected());
            }
        });
        catalogSpecific.add(useJournaling,
            new GridBagConstraints(0, catalogRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // This follows the same pattern as the two boxes above: initial state from the layout, and
        // a write-back on each change.
        JCheckBox allowCatalogCreationForThisTemplate = new JCheckBox(
        	bundleHelper.getStringFromBundle(
        		"prefs.dialog.catalogsettings.defaultview.general.catalog.allow.to.create.catalogs.label"),
        		catalogLayout.getAllowCatalogCreation());
        allowCatalogCreationForThisTemplate.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent e) {
        		catalogLayout.setAllowCatalogCreation(allowCatalogCreationForThisTemplate.isSelected());
        	}
        });
        catalogSpecific.add(allowCatalogCreationForThisTemplate,
        	new GridBagConstraints(0, catalogRow++, 1, 1, 1.0, 0.0,
        		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        catalogSpecific.setBorder(BorderFactory.createTitledBorder(
            bundleHelper.getStringFromBundle(
                "prefs.dialog.catalogsettings.defaultview.general.catalog.border.label",
                false)));
        content.add(catalogSpecific,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        return content;
    }

    public void destroy() {
        // Drops all child components; the layout keeps whatever values were set.
        this.removeAll();
    }

}
