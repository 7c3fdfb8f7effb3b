/*
 * Lists the catalogs of the current multi-item collection on which the session user has the
 * "$ModifyCatalogSettings" permission, so that the IPTC wizard can operate on a chosen subset. The
 * constructor shows a please-wait label. The first initData call runs a SwingWorker whose
 * construct resolves and filters the catalogs, and whose finished step replaces the label with a
 * fully selected multi-select list and clears the scanning flag that blocks Next. store puts the
 * selection under "ID_CATALOGS", which AHSChangeDescriptor later reads back as an Object[] of
 * Catalog.
 */
package com.norridex.cumulus.ejp.preparecatalog.iptcpanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel which allows the selection of catalogs.
 */
public class CatalogSelector extends DefaultWizardPanel {
    //~ Instance fields ----------------------------------------------------------------------------

    private WizardManager wizardManager;
    private JList list;
    /**
     * Blocks Next until the permitted catalogs are listed.
     */
    private boolean scanning = true;
    private JPanel content;
    /**
     * Non-null once the scan has run; initData then skips rescanning, so the user's earlier
     * selection survives a return to this step.
     */
    private List<Catalog> catalogListComplete = null;
    private MultiItemCollection multiItemCollection;

    //~ Constructors -------------------------------------------------------------------------------

    public CatalogSelector(WizardManager wizardManager, MultiItemCollection multiItemCollection) {
        this.multiItemCollection = multiItemCollection;
        this.wizardManager = wizardManager;
        initComponents();
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Initialize gui
     */
    public void initComponents() {
        setLayout(new BorderLayout());
        content = new JPanel(new GridBagLayout());
        // Placeholder shown in cell 0,0 while the permission scan runs.
        content.add(new JLabel(bundleHelper.getStringFromBundle("prepareiptc.selectcatalog.pleasewait.label")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
        add(content, BorderLayout.CENTER);
    }

    /**
     * Whether the next button is enabled.
     *
     * @return <code>true</code> next is allowed, <code>false</code> otherwise
     */
    public boolean allowNext() {
        return !scanning;
    }

    /**
     * Whether the back button is enabled.
     *
     * @return <code>true</code> back is allowed, <code>false</code> otherwise
     */
    public boolean allowPrevious() {
        // Back is always disabled here, whatever the scan state.
        return false;
    }

    /**
     * Header.
     *
     * @return descriptive text
     */
    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("prepareiptc.selectcatalog.title.description.label");
    }

    /**
     * Header.
     *
     * @return title
     */
    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("prepareiptc.selectcatalog.title.header.label");
    }

    /**
     * Initializes the selected catalogs.
     *
     * @param wizardManager the wizard this panel belongs to
     * @param data          wizard data
     */
    public void initData(final WizardManager wizardManager, final Map data) {
        // The data map is not read; the candidates come only from the constructor's collection.
        if (catalogListComplete == null) {
            SwingWorker swingWorker = new SwingWorker() {
                List<Catalog> catalogList = null;
                public Object construct() {
                    UserContext userContext = multiItemCollection.getCumulusSession().getUserContext();

                    // IDs are resolved one by one through their item collections, keeping the
                    // order of getCatalogIDs.
                    List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
                    int catCounter = catalogIDs.size();
                    catalogList = new ArrayList<Catalog>(catCounter);

                    for (Integer catalogID : catalogIDs) {
                        Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
                        // Catalogs failing the permission check never appear. For example, 3 IDs
                        // with 1 permitted catalog give a one-entry list.
                        if (userContext.hasPermission("$ModifyCatalogSettings", catalog))
                            catalogList.add(catalog);
                    }

                    return null;
                }

                public void finished() {
                    catalogListComplete = catalogList;
                    list = new JList(catalogList.toArray());
                    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    // Selects every listed catalog, indices 0 to size - 1, so proceeding without
                    // changes takes all of them.
                    list.setSelectionInterval(0, catalogList.size() - 1);
                    content.removeAll();
                    content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                    content.revalidate();
                    // Cleared before wizardManager.revalidate() so that Next reflects the finished
                    // scan.
                    scanning = false;
                    wizardManager.revalidate();
                }
            };

            swingWorker.start();
        }
    }

    /**
     * Stores fields in data.
     *
     * @param data wizard data
     */
    public void store(Map data) {
        // Stores the selection as the raw Object[] from getSelectedValues;
        // AHSChangeDescriptor.initData casts each element of it back to Catalog.
        data.put("ID_CATALOGS", list.getSelectedValues());
    }
}
