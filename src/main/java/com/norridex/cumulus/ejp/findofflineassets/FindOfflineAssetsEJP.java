/*
 * Adds list-filtering commands to the host application's menus: for the current collection
 * window's last focused record pane, each command narrows or flips what the pane shows. Three of
 * the four menu handlers share one pattern: a progress splash runs a worker that walks every
 * listed record from the last index down to index 0, collects the identifiers that pass a test,
 * then replaces the listed records with only those. The fourth swaps the listed records for the
 * rest of the records. When a configuration flag is set, an extra edit-menu command flips the
 * pane's selection.
 */
package com.norridex.cumulus.ejp.findofflineassets;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuBar;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.utils.Configuration;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hooks its commands in during initialize; apart from the shared bundle helper it keeps no state
 * between calls, and each handler re-reads the current window when it fires.
 */
public class FindOfflineAssetsEJP extends AbstractEJP
{
    /**
     * Static, so every handler created below reads its progress texts from the same bundle, which
     * is loaded through this class's own class loader.
     */
    private static BundleHelper bundleHelper =
        BundleHelper.getInstance(FindOfflineAssetsEJP.class.getClassLoader());

    /**
     * Returns a fixed name, the same on every call.
     */
    @Override
    public String getName()
    {
        return "FindOfflineAssets";
    }

    /**
     * Wires each command only when the menu bar holds its id, so an absent id skips both the
     * handler and its permission registration. Each handler looks up the current window when it is
     * invoked rather than here, and does nothing when no collection window is open.
     */
    @Override
    public void initialize(final EJPContext context)
    {
        // The base class is initialized before any menu wiring starts.
        super.initialize(context);

        final Application application = Application.getInstance();
        MenuBar menuBar = application.getMenuBar();

        // The numeric ids here and below are passed through as they stand; their meaning is set by
        // the menu bar.
        MenuItem findOfflineAssets = menuBar.findMenuItem(2017);
        if (findOfflineAssets != null)
        {
            // The worker treats a record as offline when resolving its asset fails, and keeps only
            // those records.
            findOfflineAssets.setActionHandler(new ActionHandler()
            {
                public void handleAction(ActionEvent event)
                {
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    if (collectionWindow != null)
                    {
                        // The cast assumes the last focused record pane is a multi-item pane; the
                        // worker reads its collection later, when it runs.
                        final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.
                            getPane(collectionWindow.getLastFocusedRecordItemPaneID());

                        // This splash has a cancel button with its own label; the loop below stops
                        // early when it is pressed.
                        final SmartProgressSplash smartProgressSplash = new SmartProgressSplash(
                            (Frame) null, true, bundleHelper.getStringFromBundle("progress.message"),
                            bundleHelper.getStringFromBundle("progress.title"), true,
                            bundleHelper.getStringFromBundle("progress.cancel"));
                        smartProgressSplash.setDisplayRemainingTime(true);
                        smartProgressSplash.setWorker(new Runnable()
                        {
                            public void run()
                            {
                                MultiItemCollection multiItemCollection = multiItemPane.
                                    getMultiItemCollection();
                                // Names the asset reference field ahead of the loop, the only
                                // field the loop reads from each item.
                                multiItemCollection.updateWantedFields(
                                    new GUID[] { GUID.UID_REC_ASSET_REFERENCE });

                                // Holds the last valid index, not the count: with 5 records recC
                                // is 4, the list is sized for 5, the progress range is 0 to 4, and
                                // the loop visits indices 4, 3, 2, 1, 0.
                                int recC = multiItemCollection.getItemCount() - 1;
                                List<ItemIdentifier> results = new ArrayList<ItemIdentifier>(recC + 1);
                                // The range starts at 0 and ends at the last index, matching one
                                // next() call per visited record.
                                smartProgressSplash.setValues(0, 0, recC);

                                Item item = null;
                                // Runs from the end toward index 0, so the result list holds
                                // identifiers in reverse listing order. Cancel is checked before
                                // each record; after a cancel, the records gathered so far still
                                // replace the listing.
                                for (int i = recC; i >= 0 && !smartProgressSplash.isCanceled(); i--)
                                {
                                    // Reads one identifier at a time by index and then fetches
                                    // that item by its identifier.
                                    ItemIdentifier identifier =
                                        multiItemCollection.getItemIDs(i, 1).get(0);
                                    item = multiItemCollection.getItemByID(identifier);
                                    try
                                    {
                                        AssetReference assetReference =
                                            item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE);
                                        // The returned asset is ignored; only whether the call
                                        // throws matters here.
                                        assetReference.getAsset(true);
                                    }
                                    catch (CumulusException e)
                                    {
                                        // Either exception type, from reading the reference or
                                        // from resolving it, puts the record in the result; a
                                        // record that resolves without error is left out.
                                        results.add(identifier);
                                    }
                                    catch (UnresolvableAssetReferenceException e)
                                    {
                                        results.add(identifier);
                                    }

                                    // Advances progress once per record, whether or not it was
                                    // kept.
                                    smartProgressSplash.next();
                                }

                                // Clears the listing and then adds back only the kept identifiers,
                                // so the pane ends up showing just the matches, possibly in an
                                // empty list.
                                multiItemCollection.removeAllItems();
                                multiItemCollection.addItems(results);

                                // Marks the work finished so the splash can close.
                                smartProgressSplash.setDone(true);
                            }
                        });
                        // Waits 1000 ms before showing the splash.
                        smartProgressSplash.setMillisToPopup(1000);
                        smartProgressSplash.start();
                    }
                }
            });

            // Registered so that its enabled state does not depend on whether any records are
            // selected.
            PermissionHelper.getInstance().registerMenuItem(findOfflineAssets,
                PermissionHelper.SelectionMode.DoesntMatter);
        }

        // Same loop shape as the offline search, but a record is kept when its asset reference
        // reports versioning support.
        MenuItem findVersioningAssets = menuBar.findMenuItem(2030);
        if (findVersioningAssets != null)
        {
            findVersioningAssets.setActionHandler(new ActionHandler()
            {
                public void handleAction(ActionEvent event)
                {
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    if (collectionWindow != null)
                    {
                        final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.
                            getPane(collectionWindow.getLastFocusedRecordItemPaneID());

                        final SmartProgressSplash smartProgressSplash = new SmartProgressSplash(
                            (Frame) null, true, bundleHelper.getStringFromBundle("progress.findversioning.message"),
                            bundleHelper.getStringFromBundle("progress.title"), true,
                            bundleHelper.getStringFromBundle("progress.cancel"));
                        smartProgressSplash.setDisplayRemainingTime(true);
                        smartProgressSplash.setWorker(new Runnable()
                        {
                            public void run()
                            {
                                MultiItemCollection multiItemCollection = multiItemPane.
                                    getMultiItemCollection();
                                multiItemCollection.updateWantedFields(
                                    new GUID[] { GUID.UID_REC_ASSET_REFERENCE });

                                int recC = multiItemCollection.getItemCount() - 1;
                                List<ItemIdentifier> results = new ArrayList<ItemIdentifier>(recC + 1);
                                smartProgressSplash.setValues(0, 0, recC);

                                Item item = null;
                                for (int i = recC; i >= 0 && !smartProgressSplash.isCanceled(); i--)
                                {
                                    // Reading the identifier and the item sits inside the try
                                    // here, unlike the offline worker, so a failure at any step
                                    // just skips that record.
                                    try
                                    {
                                        ItemIdentifier identifier =
                                            multiItemCollection.getItemIDs(i, 1).get(0);
                                        item = multiItemCollection.getItemByID(identifier);

                                        AssetReference assetReference =
                                            item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE);
                                        // Kept only on a positive answer; any exception in this
                                        // block means the record is left out, the opposite of the
                                        // offline search, where an exception puts the record in.
                                        if (assetReference.supportsVersioning())
                                        {
                                            results.add(identifier);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // Nothing to do.
                                    }

                                    smartProgressSplash.next();
                                }

                                multiItemCollection.removeAllItems();
                                multiItemCollection.addItems(results);

                                smartProgressSplash.setDone(true);
                            }
                        });
                        smartProgressSplash.setMillisToPopup(1000);
                        smartProgressSplash.start();
                    }
                }
            });

            PermissionHelper.getInstance().registerMenuItem(findVersioningAssets,
                PermissionHelper.SelectionMode.DoesntMatter);
        }

        // Replaces the listed records with the records not currently listed.
        MenuItem invertCollection = menuBar.findMenuItem(2029);
        if (invertCollection != null)
        {
            invertCollection.setActionHandler(new ActionHandler()
            {
                @Override
                public void handleAction(ActionEvent event)
                {
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    if (collectionWindow != null)
                    {
                        final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.
                            getPane(collectionWindow.getLastFocusedRecordItemPaneID());
                        // This splash is built without a cancel option, and the worker has no
                        // cancel check.
                        final SmartProgressSplash smartProgressSplash = new SmartProgressSplash(
                            (Frame) null, true,
                            bundleHelper.getStringFromBundle("invertcollection.progress.collecting.message"),
                            bundleHelper.getStringFromBundle("progress.title"));
                        smartProgressSplash.setWorker(new Runnable()
                        {
                            public void run()
                            {
                                MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
                                // Compares the listed count with the collection's total to decide
                                // between two ways of flipping the listing.
                                int recordCount = multiItemCollection.getItemCount();
                                // When every record is already listed, the difference would be
                                // empty, so a new find with no flags in FIND_NEW mode is run
                                // instead of a remove.
                                if (recordCount == multiItemCollection.getItemTotalCount())
                                {
                                    multiItemCollection.find("", EnumSet.noneOf(FindFlag.class),
                                        CombineMode.FIND_NEW, null);
                                }
                                else
                                {
                                    // Captured before findAll, which changes the listing; taking
                                    // the identifiers afterward would capture every record.
                                    // Example: total 10, listed 3, then findAll lists 10 and
                                    // removing the 3 leaves 7.
                                    List<ItemIdentifier> identifiers =
                                        multiItemCollection.getItemIDs(0, recordCount);
                                    multiItemCollection.findAll();
                                    multiItemCollection.removeItems(identifiers);
                                }

                                smartProgressSplash.setDone(true);
                            }
                        });
                        // Indeterminate because this worker makes no per-record next() calls.
                        smartProgressSplash.setIndeterminate(true);
                        smartProgressSplash.setMillisToPopup(1000);
                        smartProgressSplash.start();
                    }
                }
            });

            PermissionHelper.getInstance().registerMenuItem(invertCollection,
                PermissionHelper.SelectionMode.DoesntMatter);
        }

        // Same loop shape again; here a record is kept when its validation reports any entries.
        MenuItem findInvalidRecords = menuBar.findMenuItem(2041);
        if (findInvalidRecords != null)
        {
            findInvalidRecords.setActionHandler(new ActionHandler()
            {
                public void handleAction(ActionEvent event)
                {
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    if (collectionWindow != null)
                    {
                        final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.
                            getPane(collectionWindow.getLastFocusedRecordItemPaneID());

                        final SmartProgressSplash smartProgressSplash = new SmartProgressSplash(
                            (Frame) null, true, bundleHelper.getStringFromBundle("progress.findinvalidrecords.message"),
                            bundleHelper.getStringFromBundle("progress.title"), true,
                            bundleHelper.getStringFromBundle("progress.cancel"));
                        smartProgressSplash.setDisplayRemainingTime(true);
                        smartProgressSplash.setWorker(new Runnable()
                        {
                            public void run()
                            {
                                MultiItemCollection multiItemCollection = multiItemPane.
                                    getMultiItemCollection();

                                // As in the other workers, recC is the last index, so an empty
                                // collection gives -1, a sized-zero list, and a loop that never
                                // runs.
                                int recC = multiItemCollection.getItemCount() - 1;
                                List<ItemIdentifier> results = new ArrayList<ItemIdentifier>(recC + 1);
                                smartProgressSplash.setValues(0, 0, recC);

                                Item item = null;
                                for (int i = recC; i >= 0 && !smartProgressSplash.isCanceled(); i--)
                                {
                                    ItemIdentifier identifier =
                                        multiItemCollection.getItemIDs(i, 1).get(0);
                                    item = multiItemCollection.getItemByID(identifier);
                                    // Both arguments are passed as null; the returned map is only
                                    // checked for emptiness, and its keys and messages are not
                                    // used.
                                    Map<GUID, String> result = item.validate(null, null);
                                    // Any non-empty map puts the record in the result, so one
                                    // reported field is enough.
                                    if (!result.isEmpty())
                                    {
                                        results.add(identifier);
                                    }

                                    smartProgressSplash.next();
                                }

                                multiItemCollection.removeAllItems();
                                multiItemCollection.addItems(results);

                                smartProgressSplash.setDone(true);
                            }
                        });
                        smartProgressSplash.setMillisToPopup(1000);
                        smartProgressSplash.start();
                    }
                }
            });

            PermissionHelper.getInstance().registerMenuItem(findInvalidRecords,
                PermissionHelper.SelectionMode.DoesntMatter);
        }

        // The extra command is added only when this configuration flag is true; otherwise the edit
        // menu is left untouched.
        if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView"))
        {
            // Advanced field view: add "Invert Selection" right after "Select All".
            MenuItem selectAllMenuItem = menuBar.findMenuItem(55);
            // Finds the menu that holds the item with id 55, then scans it for that item's
            // position so the new command can be placed right after it.
            Menu editMenu = selectAllMenuItem.getMenu();
            int editMenuItemCount = editMenu.countMenuItems();
            // The count is read once before the loop; the insertion happens just before the break,
            // so the loop never runs over the changed menu.
            for (int i = 0; i < editMenuItemCount; i++)
            {
                // Matches by comparing command values, not by the menu item objects themselves.
                if (editMenu.getMenuItem(i).getCommand() == selectAllMenuItem.getCommand())
                {
                    // The label is a fixed string rather than a bundle text.
                    MenuItem invertSelectionMenuItem = new MenuItem("Invert Selection");
                    // The key and modifier value are passed through as they stand.
                    invertSelectionMenuItem.setShortcut('I', 11);
                    invertSelectionMenuItem.setActionHandler(new ActionHandler()
                    {
                        @Override
                        public void handleAction(ActionEvent event)
                        {
                            // Put selected records into a set.
                            CollectionWindow collectionWindow =
                                Application.getInstance().getCurrentCollectionWindow();
                            if (collectionWindow == null)
                            {
                                return;
                            }
                            MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.
                                getPane(collectionWindow.getLastFocusedRecordItemPaneID());
                            // The selection and, below, all listed identifiers go into hash sets,
                            // so the difference is computed by identifier and their order is lost.
                            // Example: records A, B, C, D with B selected gives A, C, D as the new
                            // selection.
                            Set<ItemIdentifier> selectedItems = new HashSet<ItemIdentifier>(
                                multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount()));

                            // Put all records into another set.
                            MultiItemCollection multiItemCollection =
                                multiItemPane.getMultiItemCollection();
                            // Takes only the listed records, from index 0 through the listed
                            // count, so records outside the current listing are never selected.
                            Set<ItemIdentifier> allIDs = new HashSet<ItemIdentifier>(
                                multiItemCollection.getItemIDs(0,
                                    multiItemCollection.getItemCount()));

                            // Remove all selected records.
                            allIDs.removeAll(selectedItems);

                            // Update selection.
                            multiItemPane.setSelection(allIDs);
                        }
                    });
                    // Registered like the other commands, independent of the current selection
                    // state.
                    PermissionHelper.getInstance().registerMenuItem(invertSelectionMenuItem,
                        PermissionHelper.SelectionMode.DoesntMatter);
                    // Inserted at i + 1, directly after the matching entry.
                    editMenu.addMenuItem(i + 1, invertSelectionMenuItem);
                    // Stops at the first match, so at most one copy of the command is added.
                    break;
                }
            }
        }
    }
}
