/*
 * Adds a handler to an existing application menu item that creates one new record in a catalog of
 * the current collection window. On each click it collects, for every catalog of the main record
 * pane's collection, the asset handling set names and permission template names the user context
 * offers, and passes both maps to a dialog where the user picks a catalog, a set and, when the
 * session has the record category permissions feature, a permission template. After OK the record
 * is created with the chosen template and stamped with the current date. It is then optionally
 * filled from the set's metadata template and either saved at once or passed to an editor dialog
 * that saves it on a separate thread.
 */
package com.norridex.cumulus.ejp.newemptyrecord;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.CatalogingProgressPrefillerDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NewEmptyRecordEJP extends AbstractEJP {

    /**
     * Shared by the plug-in and its dialog to load titles, labels and button texts from the
     * "newemptyrecord" resource bundle through this class's class loader.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(
            NewEmptyRecordEJP.class.getClassLoader(),
            "newemptyrecord"
    );

    /**
     * Add menu item
     */
    public void initialize(final EJPContext context) {
        // The base class receives the context before the menu is wired.
        super.initialize(context);
        // If the menu bar has no item with this id, the plug-in installs nothing; otherwise the
        // item is enabled and given the handler below.
        final MenuItem item = Application.getInstance().getMenuBar().findMenuItem(2028);
        if (item != null) {
            item.setEnabled(true);
            item.setActionHandler(new ActionHandler() {
                public void handleAction(ActionEvent event) {
                    // The window is looked up on each click rather than at initialize, so the
                    // handler acts on whichever collection window is current at that moment.
                    final CollectionWindow collectionWindow =
                            Application.getInstance().getCurrentCollectionWindow();
                    final MultiItemPane multiItemPane = collectionWindow.getMainRecordPane();
                    final MultiItemCollection multiItemCollection =
                            multiItemPane.getMultiItemCollection();
                    final CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
                    final List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
                    // Both maps are keyed by Catalog; the key set of the asset handling map later
                    // becomes the dialog's catalog list, so only catalogs put here can be chosen.
                    final Map<Catalog, Collection<String>> catalogAHS =
                            new HashMap<Catalog, Collection<String>>(catalogIDs.size());
                    final Map<Catalog, Collection<String>> catalogPT =
                            new HashMap<Catalog, Collection<String>>(catalogIDs.size());
                    final UserContext userContext = cumulusSession.getUserContext();
                    for (int catalogID : catalogIDs) {
                        final Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
                        catalogAHS.put(catalog, userContext.getAssetHandlingSetNames(catalog));
                        catalogPT.put(catalog, userContext.getPermissionTemplateNames(catalog));
                    }
                    // The dialog only reads these maps; it fills its combo boxes from them and
                    // never changes them.
                    CatalogSelectorDialog catalogSelectorDialog = new CatalogSelectorDialog(
                            cumulusSession,
                            catalogAHS,
                            catalogPT
                    );
                    // The user's choice is read only after this call returns, through the
                    // isDoneWithOk check.
                    catalogSelectorDialog.showDialogAndKeepMinimumSize(
                            new Dimension(150, 50)
                    );
                    // On cancel or close nothing is created.
                    if (catalogSelectorDialog.isDoneWithOk()) {
                        final Catalog       catalog = catalogSelectorDialog.getCatalog();
                        final String        ahs     = catalogSelectorDialog.getAHS();
                        final String        pt      = catalogSelectorDialog.getPT();
                        // The chosen catalog came from the maps built above, so its ID is one of
                        // this collection's catalog IDs.
                        final ItemCollection itemCollection = multiItemCollection.getItemCollection(catalog.getID());
                        // The permission template name is null when the feature is off or the
                        // catalog offers no template.
                        final Item item = itemCollection.createItem(pt);
                        // The creation date field is stamped with the current time on the unsaved
                        // item, before any template or editor runs.
                        item.setDateValue(new GUID("{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}:Record Creation Date"), new Date());

                        // Fill item with values
                        final Preferences preferences   = cumulusSession.getPreferences();
                        // With no asset handling set for the catalog, ahs is null and none is applied.
                        final AssetHandlingSet assetHandlingSet = ahs != null ? preferences.getAssetHandlingSet(ahs) : null;

                        // execute metadata template if configured
                        if (assetHandlingSet != null && assetHandlingSet.useMetadataTemplate()) {
                            // The set only names its metadata template; the template itself comes
                            // from the preferences, and a name with no matching template skips
                            // this step.
                            final String metadataTemplateName = assetHandlingSet.getMetadataTemplate();
                            final MetadataTemplate metadataTemplate = preferences.getMetadataTemplate(metadataTemplateName);
                            if (metadataTemplate != null) {
                                final MetadataTemplateEngine metadataTemplateEngine =
                                        new MetadataTemplateEngine(metadataTemplate);
                                // The template is applied to the item in memory; nothing is saved
                                // here, saving happens in one of the branches below.
                                metadataTemplateEngine.processItem(item, null, false);
                            }
                        }

                        // Open Cataloging Editor if configured
                        if (assetHandlingSet != null && assetHandlingSet.useMetadataEditorForNewRecords()) {
                            // The set's pre-filler record view set name configures which fields
                            // the editor dialog shows.
                            final String recordViewSet = assetHandlingSet.getPreFillerRecordViewSet();
                            // Skipping and bulk editing are turned off because the dialog is given
                            // exactly one item.
                            final CatalogingProgressPrefillerDialog prefillerDialog = new CatalogingProgressPrefillerDialog(cumulusSession, true, false, recordViewSet) {
                                protected boolean supportsSkipping() { return false; }
                                protected boolean supportsBulkEditing() { return false; }
                            };
                            // The dialog is shown first; the item is then processed on a new
                            // thread, not on the thread running this handler.
                            prefillerDialog.showDialogAndKeepMinimumSize(new Dimension(200, 200));
                            // Process item with editor in a parallel thread
                            new Thread(new Runnable() {
                                public void run() {
                                    // processItem returns the user's decision; only the SAVE state
                                    // leads to a save, any other state leaves the new record
                                    // unsaved.
                                    CatalogingProgressPrefillerDialog.State state = prefillerDialog.processItem(item);
                                    if (state == CatalogingProgressPrefillerDialog.State.SAVE) {
                                        item.save();
                                    }
                                    // The dialog is hidden whatever state was returned.
                                    prefillerDialog.hideDialog();
                                }
                            }).start();
                        } else {
                            // Without the editor option the record is saved straight away.
                            item.save();
                        }
                    }
                }
            });
        }
    }

    public String getName() {
        // The plug-in's display name.
        return "New Empty Record";
    }

    /**
     * Modal chooser whose getters read the current combo selections once the dialog has closed.
     */
    private static class CatalogSelectorDialog extends AbstractDialog {
        private CumulusSession cumulusSession;
        private Map<Catalog, Collection<String>> catalogAHS;
        private Map<Catalog, Collection<String>> catalogPT;
        private JComboBox catalogSelector;
        private JComboBox ahsSelector;
        /**
         * Stays null unless the session has the record category permissions feature;
         * initComponents and getPT both test for null.
         */
        private JComboBox permissionTemplateSelector = null;

        public CatalogSelectorDialog(
                CumulusSession cumulusSession,
                Map<Catalog, Collection<String>> catalogAHS,
                Map<Catalog, Collection<String>> catalogPT
        ) {
            // Built with no owner frame and true as the second argument.
            super((Frame) null, true);
            this.cumulusSession = cumulusSession;
            this.catalogAHS = catalogAHS;
            this.catalogPT = catalogPT;
            initComponents();
            installDefaultClosingActions();
            setTitle(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.title"));
        }

        /**
         * Lays out one titled panel with a label and combo box per row, then a button row below
         * it, and wires the catalog box so every selection refills the other boxes.
         */
        private void initComponents() {
            Container contentPanel = getContentPane();
            contentPanel.setLayout(new GridBagLayout());

            int contentRow = 0;

            JPanel panel = new JPanel(new GridBagLayout());
            int row = 0;

            // A box built from an array selects its first entry; clearing it to -1 makes the later
            // setSelectedIndex(0) a real change, so the listener fires once it is attached.
            catalogSelector = new JComboBox(catalogAHS.keySet().toArray());
            catalogSelector.setSelectedIndex(-1);
            panel.add(new JLabel(
                    bundleHelper.getStringFromBundle("new.empty.record.catalog.label")),
                    new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0)
            );
            // row++ moves the next label and box pair to the next grid row; labels sit in column 0
            // and combo boxes in column 1, which takes all extra width.
            panel.add(
                    catalogSelector,
                    new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 5, 5), 0, 0)
            );

            ahsSelector = new JComboBox();
            panel.add(new JLabel(
                    bundleHelper.getStringFromBundle("new.empty.record.ahs.label")),
                    new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 0, 0), 0, 0)
            );
            panel.add(
                    ahsSelector,
                    new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 15, 5, 5), 0, 0)
            );

            // The permission template row exists only with this feature, so the dialog has two or
            // three rows.
            if (cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
                permissionTemplateSelector = new JComboBox();
                panel.add(new JLabel(
                        bundleHelper.getStringFromBundle("new.empty.record.pt.label")),
                        new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 0, 0), 0, 0)
                );
                panel.add(
                        permissionTemplateSelector,
                        new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 15, 5, 5), 0, 0)
                );
            }

            // The panel fills content row 0; the buttons go into content row 1.
            contentPanel.add(
                    panel,
                    new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
            );
            panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.title")));

            catalogSelector.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Change AHS according to catalog selection
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        Catalog catalog = (Catalog) catalogSelector.getSelectedItem();
                        // The set list for the chosen catalog replaces the whole model of the set
                        // box.
                        Collection ahsForCatalog = catalogAHS.get(catalog);
                        ahsSelector.setModel(new DefaultComboBoxModel(ahsForCatalog.toArray()));
                        CumulusApplicationGeneralPrefs cumulusApplicationGeneralPrefs = cumulusSession.getPreferences().getCumulusApplicationGeneralPrefs();
                        // The preferences decide which set should be preselected for this catalog.
                        int handlingSetModeChoice = cumulusApplicationGeneralPrefs.getAssetHandlingSetModeChoice();
                        String setToChoose = null;
                        // mode 0 uses the single simple set, otherwise the per-catalog advanced entry
                        if (handlingSetModeChoice == 0) {
                            setToChoose = cumulusApplicationGeneralPrefs.getSimpleAssetHandlingSetForCataloging();
                        } else {
                            CumulusApplicationGeneralPrefs.AssetHandlingSetsAdvancedSettingsList assetHandlingSetsAdvancedSettingsList = cumulusApplicationGeneralPrefs.getAdvancedSettingsList();
                            // The advanced entry is found by catalog name; with no entry
                            // setToChoose stays null and the fallback below applies.
                            CumulusApplicationGeneralPrefs.AssetHandlingSetAdvancedEntry assetHandlingSetAdvancedEntry = assetHandlingSetsAdvancedSettingsList.getAssetHandlingSetAdvancedEntry(catalog.getName());
                            if (assetHandlingSetAdvancedEntry != null) {
                                setToChoose = assetHandlingSetAdvancedEntry.getAssetHandlingSetForCataloging();
                            }
                        }
                        // A preferred set is chosen only if this catalog offers it. Otherwise the
                        // first set is used; a catalog without sets leaves the box empty.
                        if (setToChoose != null && ahsForCatalog.contains(setToChoose)) {
                            // For example, with preferred set "A" and offered sets ["B", "A"], "A"
                            // is selected; if "A" were not offered, "B" at index 0 would be.
                            ahsSelector.setSelectedItem(setToChoose);
                        } else if (!ahsForCatalog.isEmpty()) {
                            ahsSelector.setSelectedIndex(0);
                        }

                        // Change Permission Template according to catalog selection
                        if (permissionTemplateSelector != null) {
                            Collection ptForCatalog = catalogPT.get(catalog);
                            // The template list for the chosen catalog replaces the template box
                            // model.
                            permissionTemplateSelector.setModel(new DefaultComboBoxModel(ptForCatalog.toArray()));
                            // Reset to no selection first, so a catalog without templates leaves
                            // the box empty and getPT returns null.
                            permissionTemplateSelector.setSelectedIndex(-1);
                            if (!ptForCatalog.isEmpty()) {
                                permissionTemplateSelector.setSelectedIndex(0);
                            }
                        }
                    }
                }
            });
            // Selecting the first catalog fires the listener, which fills the set and template
            // boxes before the dialog is shown.
            catalogSelector.setSelectedIndex(0);

            // Add ok and cancel buttons
            JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
            // The OK button is bound to the enter action and made the root pane's default button,
            // so pressing Enter confirms.
            okButton.setText(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.ok"));
            getRootPane().setDefaultButton(okButton);
            // Cancel is bound to the escape action, so pressing Escape cancels.
            JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
            cancelButton.setText(bundleHelper.getStringFromBundle("new.empty.record.catalog.chooser.cancel"));
            contentPanel.add(ComponentHelper.createButtonGroup(
                    new JButton[]{okButton, cancelButton}, true),
                    new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0)
            );
        }

        public Catalog getCatalog() {
            // Returns the Catalog key chosen in the catalog box, or null if nothing is selected.
            return (Catalog) catalogSelector.getSelectedItem();
        }

        public String getAHS() {
            // Null when the chosen catalog offers no asset handling set, which the handler treats
            // as no set to apply.
            return (String) ahsSelector.getSelectedItem();
        }

        public String getPT() {
            // Without the feature there is no template box, so null is returned and the item is
            // created without a template.
            if (permissionTemplateSelector != null) {
                return (String) permissionTemplateSelector.getSelectedItem();
            }
            return null;
        }
    }
}
