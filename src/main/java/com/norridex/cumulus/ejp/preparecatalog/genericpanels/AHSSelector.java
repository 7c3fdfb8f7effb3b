/*
 * Lets the user pick asset handling set names in a wizard step, fetching them in the background so
 * that the panel shows only a label until they arrive. The constructor builds the placeholder
 * layout. The first initData call starts a SwingWorker. Its construct reads the names from the
 * session preferences, and its finished step swaps the label for a multi-select list with every
 * entry preselected. The scanning flag that those steps share keeps Next and Back disabled until
 * the list exists. store then writes the chosen names into the wizard data under
 * Constants.DATA_ID_AHS_LIST.
 */
package com.norridex.cumulus.ejp.preparecatalog.genericpanels;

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
import java.util.Arrays;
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
    private String titleDescription;
    private String titleHeader;
    private String selectAHSLabel;
    
    /**
     * Stays true until the worker's finished step has built the list; allowNext and allowPrevious
     * both read it.
     */
    private boolean scanning = true;
    private JPanel content;
    /**
     * Stays null until the first load completes. initData tests it, so the names are fetched only
     * once and a return to this step keeps the existing list and its selection.
     */
    private List<String> ahsListComplete = null;
    private MultiItemCollection multiItemCollection;

    //~ Constructors -------------------------------------------------------------------------------

    public AHSSelector(
            WizardManager wizardManager, 
            MultiItemCollection multiItemCollection, 
            String titleDescription, 
            String titleHeader, 
            String selectAHSLabel) {
        this.multiItemCollection = multiItemCollection;
        this.wizardManager = wizardManager;
        this.titleDescription = titleDescription;
        this.titleHeader = titleHeader;
        this.selectAHSLabel = selectAHSLabel;
        initComponents();
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Initialize gui
     */
    public void initComponents() {
        setLayout(new BorderLayout());
        content = new JPanel(new GridBagLayout());
        // The label holds grid cell 0,0 with zero weight only as a placeholder; finished removes
        // it and puts the list into that same cell.
        content.add(new JLabel(selectAHSLabel), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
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
        return titleDescription;
    }

    /**
     * Header.
     *
     * @return title
     */
    public String getTitleHeader() {
        return titleHeader;
    }

    /**
     * Initializes the selected AHSs.
     *
     * @param wizardManager the wizard this panel belongs to
     * @param data          wizard data
     */
    public void initData(final WizardManager wizardManager, final Map data) {
        // The data map is not read here, so the list depends only on the session preferences.
        if (ahsListComplete == null) {
            SwingWorker swingWorker = new SwingWorker() {
                List<String> ahsList = null;
                // Fills the worker-local ahsList from the preferences; finished builds the JList
                // from that list, so it relies on this step having run first.
                public Object construct() {
                    Preferences preferences = multiItemCollection.getCumulusSession().getPreferences();
                    ahsList = new ArrayList<>(preferences.getAssetHandlingSetNames());
                    return null;
                }

                public void finished() {
                    ahsListComplete = ahsList;
                    list = new JList(ahsList.toArray());
                    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    // Preselects every entry: with three names, indices 0 to 2 are selected, so
                    // storing without touching the list keeps all of them.
                    list.setSelectionInterval(0, ahsList.size() - 1);
                    // Clearing first drops the placeholder label, which would otherwise share cell
                    // 0,0 with the scroll pane.
                    content.removeAll();
                    content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                    // The panel is already laid out, so the layout has to be redone before the new
                    // scroll pane appears.
                    content.revalidate();
                    // Cleared before wizardManager.revalidate() so that anything it consults
                    // through allowNext and allowPrevious already sees the load as finished.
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
        // The list exists only after finished has run, which is the same point at which Next
        // becomes enabled. The selected names are copied into a new ArrayList in list order
        // instead of storing the raw array.
        data.put(Constants.DATA_ID_AHS_LIST, new ArrayList<>(Arrays.asList(list.getSelectedValues())));
    }
}
