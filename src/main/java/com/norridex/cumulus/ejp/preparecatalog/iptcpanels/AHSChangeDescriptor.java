/*
 * Checks each catalog chosen earlier in the wizard for record fields that are missing or need
 * updating, writing progress lines into a read-only list and collecting the results per catalog.
 * Each initData call resets the flag, the result map and the log. It then runs a SwingWorker whose
 * construct reads the catalogs from the data key "ID_CATALOGS" and compares them with the fields
 * the native module registry offers. Only fields whose module class UID equals
 * PrepareCatalogForIPTC.IPTC_FILTER_GUID are considered. finished clears scanning, which lets Next
 * and Back work, and store passes the catalog-to-fields map to the wizard under "ID_FIELDS".
 */
package com.norridex.cumulus.ejp.preparecatalog.iptcpanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.PrepareCatalogForIPTC;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Determines if fields need to be added to a catalog.
 */
public class AHSChangeDescriptor extends DefaultWizardPanel {
    //~ Static fields/initializers -----------------------------------------------------------------

    private static final Logger log = Logging.getLogger(AHSChangeDescriptor.class);

    //~ Instance fields ----------------------------------------------------------------------------

    private WizardManager wizardManager;
    private JList list;
    /**
     * True from the start of each initData run until the worker's finished step; gates both Next
     * and Back.
     */
    private boolean scanning = true;
    private MultiItemCollection multiItemCollection;
    /**
     * Holds only log text; construct never adds to it directly but goes through appendMessage.
     */
    private MyListModel dataModel;
    /**
     * Maps each catalog that needs changes to the field entries found for it; catalogs needing
     * nothing get no key.
     */
    private Map<Catalog, List<FieldListEntry>> catalog2fieldListEntriesToAdd;

    //~ Constructors -------------------------------------------------------------------------------

    public AHSChangeDescriptor(WizardManager wizardManager, MultiItemCollection multiItemCollection) {
        this.multiItemCollection = multiItemCollection;
        this.wizardManager = wizardManager;
        catalog2fieldListEntriesToAdd = new HashMap<Catalog, List<FieldListEntry>>();
        initComponents();
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Initialize gui
     */
    public void initComponents() {
        setLayout(new BorderLayout());
        JPanel content = new JPanel(new GridBagLayout());
        dataModel = new MyListModel();
        // The initial please-wait line is shown only until initData clears the model.
        dataModel.add(bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.pleasewait.label"));
        list = new JList(dataModel);
        // A custom renderer draws each log line; the list is disabled because it is output only.
        list.setCellRenderer(new ListCellRenderer());
        list.setEnabled(false);
        content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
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
        return bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.title.description.label");
    }

    /**
     * Header.
     *
     * @return title
     */
    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.title.header.label");
    }

    /**
     * Initializes the selected fields.
     *
     * @param wizardManager the wizard this panel belongs to
     * @param data          wizard data
     */
    public void initData(final WizardManager wizardManager, final Map data) {
        // Unlike the selectors, this panel rescans on every visit, so earlier results and log
        // lines are discarded first.
        scanning = true;
        catalog2fieldListEntriesToAdd.clear();
        dataModel.clear();

        SwingWorker swingWorker = new SwingWorker() {
            public Object construct() {
                RegistryManager registryManager = RegistryManager.getInstance();
                ModuleRegistry moduleRegistry = registryManager.getNativeModuleRegistry();
                // The candidate fields come from the registry and not from the catalog, so each
                // catalog is checked against the same full set.
                FieldList fieldList = moduleRegistry.getAvailableRecordFields(multiItemCollection.getCumulusSession());
                // Expects the Object[] that the IPTC CatalogSelector stores under this key; each
                // element is cast to Catalog below.
                Object[] catalogs = (Object[]) data.get("ID_CATALOGS");

                // walk all catalogs
                for (Object catalogObj : catalogs) {
                    Catalog catalog = (Catalog) catalogObj;
                    // One header line per catalog. Lines for that catalog's fields follow,
                    // indented by the ten-space prefix.
                    appendMessage(bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.scanning", false, new Object[] {catalog.getName()}));
                    List<FieldListEntry> fields = new ArrayList<FieldListEntry>();

                    // read catalog preferences
                    CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
                    CatalogFieldList catalogFieldList = catalogSettingsRoot.getCatalogRecordFieldList();

                    // Counts entries in the registry field list; the inner loop indexes it from 0
                    // to c - 1.
                    int c = fieldList.countFieldListEntries();

                    // check all possible fields in catalog
                    for (int j = 0; j < c; j++) {
                        FieldListEntry listEntry = fieldList.getFieldListEntry(j);

                            // Entries from other module classes are skipped without any message.
                            if (listEntry.getModuleClassUID().equals(PrepareCatalogForIPTC.IPTC_FILTER_GUID)) {
                                // is field defined?
                                GUID guid = listEntry.getFieldUID();
                                // The catalog field list is keyed by the field UID's string form.
                                // A null result means the catalog lacks the field.
                                CatalogField catalogField = catalogFieldList.getCatalogField(guid.toString());

                                // A missing field is always added, and updateNecessary is not
                                // consulted for it.
                                if (catalogField == null) {
                                    fields.add(listEntry);    // if not, then add to field list
                                    appendMessage("          " + bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.fieldmissing", false, new Object[] {listEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault()))}));
                                } else {
                                    // A field the catalog already has is added only when
                                    // updateNecessary says so, and it gets a different log line.
                                    if (updateNecessary(catalogField)) {
                                        fields.add(listEntry);
                                        appendMessage("          " + bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.fieldupdated", false, new Object[] {listEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault()))}));
                                    }
                                }
                            }
                    }

                    // An empty list means the catalog needs nothing. The catalog is then left out
                    // of the map and the user sees a no-missing-fields line instead.
                    if (!fields.isEmpty()) {
                        catalog2fieldListEntriesToAdd.put(catalog, fields);
                    } else {
                        appendMessage("          " + bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.nofieldmissing"));
                    }
                }

                // done
                appendMessage(bundleHelper.getStringFromBundle("prepareiptc.changedescriptor.done"));
                return null;
            }

            public void finished() {
                // Reached after construct has logged its done line; clearing the flag before
                // revalidate lets the wizard see the scan as finished.
                scanning = false;
                wizardManager.revalidate();
            }
        };

        swingWorker.start();
    }

    /**
     * Returns false for the file-format and thumbnail GUIDs regardless of their settings. For
     * other fields it returns true when getWhenSaving is false or the field is not user editable.
     * For example, a field with whenSaving true and editable true needs no update, while one with
     * whenSaving false does.
     */
    private boolean updateNecessary(CatalogField catalogField) {
        return !(catalogField.getGUID().equals(PrepareCatalogForIPTC.GUID_FILE_FORMAT) || catalogField.getGUID().equals(PrepareCatalogForIPTC.GUID_THUMBNAIL)) && (!catalogField.getWhenSaving() || !catalogField.isUserEditable());
    }

    /**
     * Appends a message to the output area.
     *
     * @param message the message to append
     */
    private void appendMessage(final String message) {
        // The model update and scroll are wrapped in a Runnable handed to ComponentHelper, so
        // construct never changes the model inline.
        ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
            public void run() {
                dataModel.add(message);
                // Scrolls to the last cell: with 4 lines, the bounds of index 3 are made visible,
                // so the newest message stays in view.
                list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
            }
        });
    }

    /**
     * Stores fields in data.
     *
     * @param data wizard data
     */
    public void store(Map data) {
        // Puts the map instance itself; each initData run clears and refills that same instance.
        data.put("ID_FIELDS", catalog2fieldListEntriesToAdd);
    }
    
    /**
     * Replaces the Next button's text with the "prepareiptc.defaults.start" bundle string.
     */
    public String getNextButtonLabel(){
    	return bundleHelper.getStringFromBundle("prepareiptc.defaults.start");
    }
    
    //~ Inner Classes ------------------------------------------------------------------------------

    private static class MyListModel extends DefaultListModel {
        public MyListModel() {
        }

        /**
         * Typed helper over addElement so that log lines are added as Strings.
         */
        public void add(String message) {
            super.addElement(message);
        }
    }

    /**
     * Draws each log entry as a label, following the list's orientation, colours, font and focus
     * border.
     */
    private class ListCellRenderer extends DefaultListCellRenderer {
        public ListCellRenderer() {
        }

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // The renderer is one shared label reused for every cell, so each property is reset on
            // every call.
            this.setComponentOrientation(list.getComponentOrientation());

            if (isSelected) {
                this.setBackground(list.getSelectionBackground());
                this.setForeground(list.getSelectionForeground());
            }
             else {
                this.setBackground(list.getBackground());
                this.setForeground(list.getForeground());
            }

            // An Icon value is shown as an icon with no text; any other value is shown as text
            // with the icon cleared.
            if (value instanceof Icon) {
                this.setIcon((Icon) value);
                this.setText("");
            }
             else {
                this.setIcon(null);
                // A null entry is rendered as empty text instead of "null".
                this.setText((value == null) ? "" : value.toString());
            }

            this.setFont(list.getFont());
            // The focused cell uses the look-and-feel's "List.focusCellHighlightBorder", and every
            // other cell uses noFocusBorder. This method never calls setEnabled, so the label's
            // own enabled state is not taken from the disabled list.
            this.setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : this.noFocusBorder);

            return this;
        }
    }
}
