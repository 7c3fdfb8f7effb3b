/*
 * Adds three menu items, for IPTC, EXIF and XMP catalog preparation, to one menu of the host
 * application and keeps their enabled state in step with the collection windows. initialize builds
 * each item with an action handler that reads the current collection window, checks catalog and
 * server permissions, and then either starts the matching PrepareCatalogFor* wizard or shows a
 * message. A collection window listener applies the same permission rules whenever a window opens
 * or comes to the front. It disables all three items when only one window ID remains while a
 * window is closing. The application field set in initialize is shared by the handlers and the
 * listener.
 */
package com.norridex.cumulus.ejp.preparecatalog;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.CollectionWindowEventObject;
import com.norridex.cumulus.ui.events.CollectionWindowListener;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * An EJP that adds menu items which are disabled on startup.
 * The menu items only become available after the user has opened at least
 * one collection window.
 */
public class PrepareCatalogEJP extends AbstractEJP {

    /**
     * Resolves every label and message below by key, using resources reachable from this class's
     * class loader.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrepareCatalogEJP.class.getClassLoader());

    /**
     * Set in initialize and read later by the menu handlers and the window listener, so those
     * callbacks depend on initialize having run first.
     */
    private Application application = null;

    public String getID() {
        return "com.norridex.cumulus.ejp.preparecatalog";
    }

    public String getName() {
        return "Prepare Catalog";
    }

    /**
     * Compute if we have at least one modifiable catalog in the given multi-catalog collection.
     * 
     * @param multiItemCollection
     * @return false is there is no modifiable catalog
     */
    private boolean hasSingleModifiableCatalog(MultiItemCollection multiItemCollection) {
        UserContext userContext = multiItemCollection.getCumulusSession().getUserContext();
        List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
        // Returns true at the first catalog whose settings the user may modify. For catalog IDs
        // [3, 7] where only 7 grants $ModifyCatalogSettings, the loop checks 3 and then returns
        // true on 7. An empty ID list skips the loop and yields false, which disables or blocks
        // every action.
        for (Integer catalogID : catalogIDs) {
            Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
            if (userContext.hasPermission("$ModifyCatalogSettings", catalog)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initialize(EJPContext context) {
        // Runs the base class setup with the context before any menu work.
        super.initialize(context);

        application = Application.getInstance();

        // If the menu bar has no menu for this key, the method ends here: no items are added and
        // no listener is registered.
        Menu menu = application.getMenuBar().findMenu(2);
        if (menu != null) {
            // The menu itself is enabled, while each item added below starts disabled until the
            // window listener enables it.
            menu.setEnabled(true);

            final MenuItem itemIPTC = new MenuItem(bundleHelper.getStringFromBundle("label.prepareCatalog.iptc.label"));
            itemIPTC.setActionHandler(new ActionHandler() {
                public void handleAction(ActionEvent e) {
                    // The handler repeats every check against the current collection window at
                    // click time rather than relying on the item's enabled state alone.
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    if (collectionWindow != null) {
                        MultiItemPane multiItemPane = collectionWindow.getMainRecordPane();
                        MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
                        CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
                        UserContext userContext = cumulusSession.getUserContext();

                        // IPTC needs a modifiable catalog plus both the shared and the user asset
                        // handling set server permissions; the && chain queries the server
                        // permissions only when the catalog test passes.
                        if (hasSingleModifiableCatalog(multiItemCollection) && userContext.hasServerPermission("$ModifySharedAssetHandlingSet")
                                && userContext.hasServerPermission("$ManageUserAssetHandlingSet")) {
                            PrepareCatalogForIPTC prepareCatalog = new PrepareCatalogForIPTC(multiItemCollection);
                            prepareCatalog.go();
                        } else {
                            // A null parent lets JOptionPane pick a default frame for the dialog.
                            JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("error.nopermission"));
                        }
                    } else {
                        // Reached when getCurrentCollectionWindow returns null; each format has
                        // its own message key for this case.
                        JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("prepareiptc.error.nocollection"));
                    }
                }
            });
            // Stays disabled until checkEnablingState finds a window that meets the IPTC rule.
            itemIPTC.setEnabled(false);
            menu.addMenuItem(itemIPTC);

            final MenuItem itemEXIF = new MenuItem(bundleHelper.getStringFromBundle("label.prepareCatalog.exif.label"));
            itemEXIF.setActionHandler(new ActionHandler() {
                public void handleAction(ActionEvent e) {
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    if (collectionWindow != null) {
                        MultiItemPane multiItemPane = collectionWindow.getMainRecordPane();
                        MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
                        // EXIF asks only for a modifiable catalog and checks no server permission,
                        // matching the rule in checkEnablingState.
                        if (hasSingleModifiableCatalog(multiItemCollection)) {
                            PrepareCatalogForEXIF prepareCatalog = new PrepareCatalogForEXIF(multiItemCollection);
                            prepareCatalog.go();
                        } else {
                            JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("error.nopermission"));
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("prepareexif.error.nocollection"));
                    }
                }
            });
            itemEXIF.setEnabled(false);
            menu.addMenuItem(itemEXIF);

            final MenuItem itemXMP = new MenuItem(bundleHelper.getStringFromBundle("label.prepareCatalog.xmp.label"));
            itemXMP.setActionHandler(new ActionHandler() {
                public void handleAction(ActionEvent e) {
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    if (collectionWindow != null) {
                        MultiItemPane multiItemPane = collectionWindow.getMainRecordPane();
                        MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
                        CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
                        UserContext userContext = cumulusSession.getUserContext();

                        // Same three checks as the IPTC item, in the same order.
                        if (hasSingleModifiableCatalog(multiItemCollection) && userContext.hasServerPermission("$ModifySharedAssetHandlingSet")
                                && userContext.hasServerPermission("$ManageUserAssetHandlingSet")) {
                            PrepareCatalogForXMP prepareCatalog = new PrepareCatalogForXMP(multiItemCollection);
                            prepareCatalog.go();
                        } else {
                            JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("error.nopermission"));
                        }

                    } else {
                        JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("preparexmp.error.nocollection"));
                    }
                }
            });
            itemXMP.setEnabled(false);
            menu.addMenuItem(itemXMP);

            // Add collection window listener to monitor for opening and closing
            // of collection windows
            application.addCollectionWindowListener(new CollectionWindowListener<Application>() {
                // Opening a window and changing the front window both recompute the enabled state
                // for the window named in the event.
                public void collectionWindowOpened(CollectionWindowEventObject<Application> e) {
                    checkEnablingState(e);
                }

                public void collectionWindowClosing(CollectionWindowEventObject<Application> e) {
                    // When exactly one collection window ID is still reported during a close, all
                    // three items are disabled. The menu stays enabled, and the next open or front
                    // change recomputes everything.
                    if (application.getCollectionWindowIDs().size() == 1) {
                        itemEXIF.setEnabled(false);
                        itemIPTC.setEnabled(false);
                        itemXMP.setEnabled(false);
                    }
                }

                public void frontCollectionWindowChanged(CollectionWindowEventObject<Application> e) {
                    checkEnablingState(e);
                }

                // Both flags default to false, so a window ID that no longer resolves disables the
                // menu and every item. With a window, EXIF needs only the catalog flag, while IPTC
                // and XMP also need userHasPermissions; these are the same rules the action
                // handlers apply at click time.
                private void checkEnablingState(CollectionWindowEventObject<Application> e) {
                    CollectionWindow collectionWindow = application.getCollectionWindow(e.getCollectionWindowID());
                    boolean windowPresent = collectionWindow != null;
                    boolean hasSingleModifiableCatalog = false;
                    boolean userHasPermissions = false;

                    if (collectionWindow != null) {
                        MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
                        UserContext userContext = multiItemCollection.getCumulusSession().getUserContext();
                        hasSingleModifiableCatalog = hasSingleModifiableCatalog(multiItemCollection);
                        userHasPermissions =  userContext.hasServerPermission("$ModifySharedAssetHandlingSet") && userContext.hasServerPermission("$ManageUserAssetHandlingSet");
                    }

                    // Unlike the closing handler, this path also toggles the whole menu.
                    menu.setEnabled(windowPresent);
                    itemIPTC.setEnabled(windowPresent && hasSingleModifiableCatalog && userHasPermissions);
                    itemEXIF.setEnabled(windowPresent && hasSingleModifiableCatalog);
                    itemXMP.setEnabled(windowPresent && hasSingleModifiableCatalog && userHasPermissions);
                }
            });
        }
    }
}
