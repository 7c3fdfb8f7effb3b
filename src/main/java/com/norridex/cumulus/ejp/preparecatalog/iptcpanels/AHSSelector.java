/*
 * Offers the asset handling set names from the session preferences as a multi-select list in the
 * IPTC wizard, with all of them chosen by default. A please-wait label is shown first. The first
 * initData call runs a SwingWorker whose construct copies the names, and whose finished step
 * replaces the label with the list and clears the scanning flag. Both Next and Back stay disabled
 * until that flag is cleared. store writes the selected names into the wizard data under "ID_AHS".
 */
package com.norridex.cumulus.ejp.preparecatalog.iptcpanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;
import com.norridex.cumulus.prefs.Preferences;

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
 * Panel which allows the selection of one or more AHSs.
 */
public class AHSSelector extends DefaultWizardPanel {
    //~ Instance fields ----------------------------------------------------------------------------

    private WizardManager wizardManager;
    private JList list;
    /**
     * Gates both Next and Back until finished has built the list.
     */
    private boolean scanning = true;
    private JPanel content;
    /**
     * Non-null once loaded, which stops initData from fetching the names again when the step is
     * revisited.
     */
    private List<String> ahsListComplete = null;
    private MultiItemCollection multiItemCollection;

    //~ Constructors -------------------------------------------------------------------------------

    public AHSSelector(WizardManager wizardManager, MultiItemCollection multiItemCollection) {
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
        // This please-wait label occupies cell 0,0 until finished swaps in the list.
        content.add(new JLabel(bundleHelper.getStringFromBundle("prepareiptc.ahs.pleasewait.label")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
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
        return !scanning;
    }

    /**
     * Header.
     *
     * @return descriptive text
     */
    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("prepareiptc.ahs.title.description.label");
    }

    /**
     * Header.
     *
     * @return title
     */
    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("prepareiptc.ahs.title.header.label");
    }

    /**
     * Initializes the selected AHSs.
     *
     * @param wizardManager the wizard this panel belongs to
     * @param data          wizard data
     */
    public void initData(final WizardManager wizardManager, final Map data) {
        // The data argument is ignored; the names depend only on the session preferences.
        if (ahsListComplete == null) {
            SwingWorker swingWorker = new SwingWorker() {
                List<String> ahsList = null;
                // Copies the preference names into the worker-local list that finished turns into
                // the JList.
                public Object construct() {
                    Preferences preferences = multiItemCollection.getCumulusSession().getPreferences();
                    ahsList = new ArrayList<String>(preferences.getAssetHandlingSetNames());
                    return null;
                }

                public void finished() {
                    ahsListComplete = ahsList;

                    list = new JList(ahsList.toArray());
                    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    // Preselects all names: with four sets, indices 0 to 3 are selected.
                    list.setSelectionInterval(0, ahsList.size() - 1);
                    // The label is removed so that the scroll pane alone fills cell 0,0 with full
                    // weight.
                    content.removeAll();
                    content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                    content.revalidate();
                    // Set before revalidate so that the wizard's refreshed button state sees the
                    // load as complete.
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
        // Unlike the genericpanels version, this stores the raw Object[] from getSelectedValues,
        // in list order, and not a list copy.
        data.put("ID_AHS", list.getSelectedValues());
    }
}
