/*
 * Cumulus plug-in that attaches an action to menu item 2009 for opening AutoCatalogingDialog on
 * selected categories. initialize enables that item in the categories pane's selection context
 * menu. If the menu bar holds the item, initialize also attaches the action and a selection
 * listener that enables it only when the first selected category is a Mac or Windows directory the
 * user may modify. The action loops over the selection, opening a dialog for each category that
 * checkCategory accepts and a message naming any category it rejects. The GUID constants name the
 * category fields that the dialog reads and writes.
 */
package com.norridex.cumulus.ejp.autocataloging;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.Pane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class AutoCatalogingEJP extends AbstractEJP {

    /**
     * Protected so AutoCatalogingDialog in the same package can read and write these fields on a
     * category item.
     */
    protected static final GUID CAT_AUTO_SYNC_ENABLED = new GUID("{F744337D-60FC-453d-BC9A-56617E9303BD}");
    protected static final GUID CAT_AUTO_SYNC_USER = new GUID("{1641ED5B-E0A4-4d8d-BF9B-2FA89206C543}");
    protected static final GUID CAT_AUTO_SYNC_NEXT_START = new GUID("{1BBC0812-6127-468c-AB56-F788F861A721}");
    protected static final GUID CAT_AUTO_SYNC_PERIOD = new GUID("{AF1F07B5-40FA-404f-9BB8-3118B14FCA00}");
    protected static final GUID CAT_AUTO_SYNC_AHS = new GUID("{7B955746-2795-455b-B48F-2FBB53B42BD4}");
    protected static final GUID CAT_AUTO_SYNC_PERMISSION_SET = new GUID("{EB16215D-D6EC-4b68-8B74-59F556D0E99D}");

    private static final BundleHelper bundleHelper =
            BundleHelper.getInstance(AutoCatalogingEJP.class.getClassLoader());

    @Override
    public void initialize(EJPContext context) {
        super.initialize(context);

        final Application application = Application.getInstance();
        application.addContextMenuListener(new ContextMenuListener<Application>() {
            public void contextMenuCreated(ContextMenuEventObject<Application> event) {
                if (CollectionWindow.PANE_ID_CATEGORIES.equals(event.getPaneID()) && event.isSelectionMenu()) {
                    // In the context menu the item is enabled for any selection; checkCategory in
                    // the handler filters unsuitable categories.
                    MenuItem menuItem = event.getMenu().findMenuItem(2009);
                    if (menuItem != null) {
                        menuItem.setEnabled(true);
                        menuItem.setActionHandler(new SelectionActionHandler(application));
                    }
                }
            }

            public void contextMenuDeleted(ContextMenuEventObject<Application> event) {
            }
        });

        // If the menu bar lacks the item, no handler or selection listener is installed for it.
        MenuItem menuItem = application.getMenuBar().findMenuItem(2009);
        if (menuItem != null) {
            menuItem.setActionHandler(new SelectionActionHandler(application));
            application.addSelectionListener(new SelectionListener<Application>() {
                public void selectionChanged(SelectionChangedEventObject<Application> event) {
                    // When the categories pane is not a CategoriesPane, the menu item's enabled
                    // state is left as it was.
                    Pane pane = application.getCurrentCollectionWindow().getPane(CollectionWindow.PANE_ID_CATEGORIES);
                    if (pane instanceof CategoriesPane) {
                        CategoriesPane categoriesPane = (CategoriesPane) pane;
                        String selectedMasterCategoryTab = categoriesPane.getSelectedMasterCategoryTab();
                        boolean enable = categoriesPane.getSelectedCategoryCount(selectedMasterCategoryTab) > 0;
                        if (enable) {
                            // Only the first selected category decides the enabled state, even
                            // when several are selected.
                            ItemIdentifier identifier = categoriesPane.getSelection(selectedMasterCategoryTab, 0, 1).get(0);
                            MultiCategoryItemCollection multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(selectedMasterCategoryTab);
                            CategoryItem categoryItem = multiCategoryItemCollection.getCategoryItemByID(identifier);
                            // A category that cannot be found yields a null type, which disables
                            // the item, and the && stops hasPermission from ever receiving a null
                            // item.
                            CategoryType categoryType = categoryItem != null ? categoryItem.getType() : null;
                            enable = (categoryType == CategoryType.MAC_DIRECTORY || categoryType == CategoryType.WINDOWS_DIRECTORY) &&
                                    multiCategoryItemCollection.getCumulusSession().getUserContext().
                                            hasPermission("$ModifyItem", categoryItem);
                        }
                        menuItem.setEnabled(enable);
                    }
                }
            });
        }
    }

    /**
     * Accepts only Mac or Windows directory categories whose collection layout defines the AHS,
     * enabled, next-start, period and user fields; the permission-set field is not required.
     * Returns false for null.
     */
    private boolean checkCategory(CategoryItem categoryItem) {
        if (categoryItem != null &&
                (categoryItem.getType() == CategoryType.MAC_DIRECTORY || categoryItem.getType() == CategoryType.WINDOWS_DIRECTORY)) {
            Layout layout = categoryItem.getCategoryItemCollection().getLayout();
            return layout.hasFieldDefinition(CAT_AUTO_SYNC_AHS) &&
                    layout.hasFieldDefinition(CAT_AUTO_SYNC_ENABLED) &&
                    layout.hasFieldDefinition(CAT_AUTO_SYNC_NEXT_START) &&
                    layout.hasFieldDefinition(CAT_AUTO_SYNC_PERIOD) &&
                    layout.hasFieldDefinition(CAT_AUTO_SYNC_USER);
        }
        return false;
    }

    public String getName() {
        // The plug-in is named by its fully qualified class name.
        return AutoCatalogingEJP.class.getName();
    }

    // Opens the settings dialog for each selected category
    private class SelectionActionHandler implements ActionHandler {

        private final Application application;

        public SelectionActionHandler(Application application) {
            this.application = application;
        }

        public void handleAction(ActionEvent event) {
            // The cast requires the current window's categories pane to be a CategoriesPane.
            CategoriesPane categoriesPane = (CategoriesPane) application.getCurrentCollectionWindow().
                    getPane(CollectionWindow.PANE_ID_CATEGORIES);
            String selectedMasterCategoryTab = categoriesPane.getSelectedMasterCategoryTab();
            MultiCategoryItemCollection multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(selectedMasterCategoryTab);
            // Requests the whole selection of the active master-category tab, from index 0 up to
            // the selected count.
            List<ItemIdentifier> identifierList =
                    categoriesPane.getSelection(selectedMasterCategoryTab, 0,
                            categoriesPane.getSelectedCategoryCount(selectedMasterCategoryTab));

            for (ItemIdentifier identifier : identifierList) {
                CategoryItem categoryItem = multiCategoryItemCollection.getCategoryItemByID(identifier);
                if (checkCategory(categoryItem)) {
                    // Opened modal with no parent frame, one dialog per accepted category.
                    AutoCatalogingDialog autoCatalogingDialog = new AutoCatalogingDialog(null, true, categoryItem);
                    autoCatalogingDialog.showDialogAndKeepMinimumSize();
                }
                else {
                    // error dialog
                    JOptionPane.showMessageDialog(null,
                            bundleHelper.getStringFromBundle("autocataloging.wrongcategory.dialog.label",
                                    false, new Object[] {categoryItem != null ? categoryItem.toString() : String.valueOf(identifier)}));
                }
            }
        }
    }
}
