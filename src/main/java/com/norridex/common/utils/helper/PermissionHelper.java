/*
 * Enables and disables registered menu items whenever a catalog opens or closes, the selection in
 * a collection window changes, or the last collection window closes. Callers register items on the
 * single instance through the registerMenuItem overloads, which all lead into one method that
 * files a PermissionEntry into one of three groups by selection mode. Listeners created in the
 * constructor call checkPermissions for the affected window. It reads the focused pane's
 * selection, user context and session, then applies each entry's checks in order: selection count,
 * permissions, field editability, remote session and required field values. Results per permission
 * string and per field are cached in maps that live for one checkPermissions call, so entries
 * sharing a requirement are evaluated once.
 */
package com.norridex.common.utils.helper;

import com.norridex.common.utils.exceptions.InvalidParameterException;
import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.events.CatalogEventObject;
import com.norridex.cumulus.ui.events.CatalogListener;
import com.norridex.cumulus.ui.events.CollectionWindowEventObject;
import com.norridex.cumulus.ui.events.CollectionWindowListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A helper class that manages a list of menu items. Each menu item has a set of
 * permission strings that are required for the menu item to be active.
 * <p>
 * To work properly, you have to register all your new menu items with one of the
 * {@link #registerMenuItem(MenuItem)} methods.
 * All registered menu items will automatically enabled or disabled as soon as a catalog or
 * just a simple selection in a catalog attached to any currently opened collection
 * window is changed.
 *
 */
public class PermissionHelper {

    private static final Logger log = Logging.getLogger(PermissionHelper.class);
    
    /**
     * Created eagerly when the class is initialized, so the listeners are attached to the
     * application at that moment and only once.
     */
    private static final PermissionHelper instance = new PermissionHelper();

    /**
     * Captured in initListener and reused by the selection and window listeners; the catalog
     * listener calls Application.getInstance() again instead.
     */
    private Application application;

    /**
     * Decides which group an entry joins: DoesntMatter ignores the selection count, SomeSelection
     * needs at least one selected item, and ExactMatch needs the count given at registration.
     */
    public static enum SelectionMode {
        DoesntMatter, ExactMatch, SomeSelection
    }

    /**
     * Entries are compared by identity, since PermissionEntry does not override equals, so
     * registering the same menu item again adds another entry rather than replacing the first.
     */
    private Set<PermissionEntry> doesntMatterEntries = new HashSet<>();
    private Set<PermissionEntry> someSelectionEntries = new HashSet<>();
    /**
     * ExactMatch entries keyed by the required selection count, so checkPermissions compares each
     * key once with the current count and applies that result to every entry in the bucket.
     */
    private Map<Integer, Set<PermissionEntry>> exactSelectionEntries = new HashMap<>();

    /**
     * Private so only the static instance exists; attaching the listeners here ties them to that
     * one instance.
     */
    private PermissionHelper() {
        initListener();
    }

    private void initListener() {
        this.application = Application.getInstance();
        this.application.addCatalogListener(new MyCatalogListener());
        this.application.addSelectionListener(new MySelectionListener());
        this.application.addCollectionWindowListener(new MyCollectionWindowListener());
    }

    public static PermissionHelper getInstance() {
        return instance;
    }

    /**
     * Shorthand with a count of 0, which only matters for ExactMatch, where the item then requires
     * an empty selection.
     */
    public synchronized void registerMenuItem(MenuItem menuItem, String[] permissions, SelectionMode selectionMode) {
        registerMenuItem(menuItem, permissions, selectionMode, 0);
    }

    /**
     * An empty or null permission string becomes a null array, which PermissionEntry turns into an
     * empty list, so no permission is checked.
     */
    public synchronized void registerMenuItem(MenuItem menuItem, String permission, SelectionMode selectionMode) {
        registerMenuItem(menuItem, Str.isEmpty(permission) ? null : new String[]{permission}, selectionMode, 0);
    }

    /**
     * Like the single-permission form but can require a remote session; the count is 0, so as an
     * ExactMatch the item needs an empty selection.
     */
    public synchronized void registerMenuItem(MenuItem menuItem, String permission, SelectionMode selectionMode, boolean needsRemoteSession) {
        registerMenuItem(menuItem, Str.isEmpty(permission) ? null : new String[]{permission}, selectionMode, 0, null, needsRemoteSession);
    }

    public synchronized void registerMenuItem(MenuItem menuItem, String permission, SelectionMode selectionMode, int selectionCount) {
        registerMenuItem(menuItem, Str.isEmpty(permission) ? null : new String[]{permission}, selectionMode, selectionCount);
    }

    public synchronized void registerMenuItem(MenuItem menuItem, String[] permissions, SelectionMode selectionMode, int selectionCount) {
        registerMenuItem(menuItem, permissions, selectionMode, selectionCount, null, false);
    }

    public synchronized void registerMenuItem(MenuItem menuItem, String[] permissions, SelectionMode selectionMode, int selectionCount, GUID[] editableFields, boolean needsRemoteSession) {
        registerMenuItem(menuItem, permissions, selectionMode, selectionCount, editableFields, null, needsRemoteSession);
    }

    /**
     * Every other overload ends here. The entry is built first so a null permission array is
     * normalized, then placed into exactly one group; a null selectionMode makes the enum switch
     * throw NullPointerException before the default branch is reached.
     */
    public synchronized void registerMenuItem(MenuItem menuItem, String[] permissions, SelectionMode selectionMode, int selectionCount, GUID[] editableFields, GUID[] fieldsRequiringValue, boolean needsRemoteSession) {
        PermissionEntry entry = new PermissionEntry(menuItem, permissions, editableFields, fieldsRequiringValue, needsRemoteSession);
        switch (selectionMode) {
            case DoesntMatter:
                this.doesntMatterEntries.add(entry);
                break;
            case ExactMatch:
                // Buckets are created lazily with a small initial capacity; later registrations
                // with the same count share the bucket.
                Integer count = Integer.valueOf(selectionCount);
                Set<PermissionEntry> setForCount = this.exactSelectionEntries.get(count);
                if (setForCount == null) {
                    setForCount = new HashSet<>(3);
                    this.exactSelectionEntries.put(count, setForCount);
                }
                setForCount.add(entry);
                break;
            case SomeSelection:
                this.someSelectionEntries.add(entry);
                break;
            default:
                throw new InvalidParameterException("Unknown selection mode " + selectionMode);
        }
    }

    /**
     * Defaults to SomeSelection with no permissions or field checks, so the item is active
     * whenever at least one item is selected in the focused pane.
     */
    public synchronized void registerMenuItem(MenuItem menuItem) {
        registerMenuItem(menuItem, SelectionMode.SomeSelection);
    }

    public synchronized void registerMenuItem(MenuItem menuItem, SelectionMode selectionMode) {
        // Passes -1 as the count, which is stored only when selectionMode is ExactMatch; the cast
        // selects the String[] overload rather than the String one.
        registerMenuItem(menuItem, (String[]) null, selectionMode, -1);
    }

    /**
     * Unlike the single-string overloads above, the permission is wrapped as given, even if empty,
     * and the item needs some selection plus editability of every listed field.
     */
    public synchronized void registerMenuItem(MenuItem menuItem, String permissionRecordModify, GUID[] editableFields) {
        registerMenuItem(menuItem, new String[]{permissionRecordModify}, SelectionMode.SomeSelection, -1, editableFields, false);
    }

    /**
     * Goes through the String[] shorthand, so the count becomes 0, which SomeSelection ignores.
     */
    public synchronized void registerMenuItem(MenuItem menuItem, String permissionRecordModify) {
        registerMenuItem(menuItem, new String[]{permissionRecordModify}, SelectionMode.SomeSelection);
    }

    /**
     * Recomputes the enabled state of every registered item for one collection window; a null
     * window stands for no open window, leaving the collection and pane null, the count 0 and the
     * remote flag false.
     */
    private void checkPermissions(CollectionWindow collectionWindow) {
        int selectionCount = 0;
        UserContext userContext = null;
        MultiItemPane multiItemPane = null;
        MultiItemCollection multiItemCollection = null;
        boolean isRemoteSession = false;
        if (collectionWindow != null) {
            // The last focused record pane is cast to MultiItemPane; its collection supplies the
            // session from which the user context and remote flag are read.
            multiItemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
            multiItemCollection = multiItemPane.getMultiItemCollection();
            selectionCount = multiItemPane.getSelectedItemCount();
            CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
            userContext = cumulusSession.getUserContext();
            isRemoteSession = cumulusSession.isRemoteSession();
        }

        // Per-call caches shared by all three loops: the first entry needing a permission or field
        // computes it, later entries reuse the Boolean, and nothing carries over to the next
        // event, so every selection change is evaluated afresh.
        Map<String, Boolean> permissionsChecked = new HashMap<>();
        Map<GUID, Boolean> editableFieldsChecked = new HashMap<>();
        Map<GUID, Boolean> fieldsRequiringChecked = new HashMap<>();

        // doesn't matter which selection count
        for (PermissionEntry entry : this.doesntMatterEntries) {
            // Without a collection the item is disabled, and the short-circuiting checks below
            // then never touch the null collection.
            boolean hasPermission = multiItemCollection != null;
            String[] neededPermissions = entry.getNeededPermissions();
            // The loop stops at the first denied permission, so for permissions {A, B} with A
            // denied, B is never computed.
            for (int i = 0; i < neededPermissions.length && hasPermission; ++i) {
                String neededPermission = neededPermissions[i];
                hasPermission = hasPermission(userContext, multiItemCollection, multiItemPane, permissionsChecked,
                        neededPermission);
            }
            if (hasPermission) {
                hasPermission = hasEditability(multiItemCollection, multiItemPane, editableFieldsChecked,
                        entry.getEditableFields());
            }
            if (hasPermission) {
                // Fails only when the entry needs a remote session and the session is local.
                hasPermission = !entry.needsRemoteSession() || isRemoteSession;
            }
            if (hasPermission) {
                hasPermission = hasFieldValue(multiItemCollection, multiItemPane, fieldsRequiringChecked,
                        entry.getFieldsRequiringValue());
            }
            entry.getMenuItem().setEnabled(hasPermission);
        }
        // at least one selection
        for (PermissionEntry entry : this.someSelectionEntries) {
            // An empty selection disables the item before any permission is looked up.
            boolean hasPermission = selectionCount > 0;
            String[] neededPermissions = entry.getNeededPermissions();
            for (int i = 0; i < neededPermissions.length && hasPermission; ++i) {
                String neededPermission = neededPermissions[i];
                hasPermission = hasPermission(userContext, multiItemCollection, multiItemPane, permissionsChecked,
                        neededPermission);
            }
            if (hasPermission) {
                hasPermission = hasEditability(multiItemCollection, multiItemPane, editableFieldsChecked,
                        entry.getEditableFields());
            }
            if (hasPermission) {
                hasPermission = isRemoteSession || !entry.needsRemoteSession();
            }
            if (hasPermission) {
                hasPermission = hasFieldValue(multiItemCollection, multiItemPane, fieldsRequiringChecked,
                        entry.getFieldsRequiringValue());
            }
            entry.getMenuItem().setEnabled(hasPermission);
        }
        // exact amount of selection
        for (Map.Entry<Integer, Set<PermissionEntry>> entry : this.exactSelectionEntries.entrySet()) {
            int neededCount = entry.getKey().intValue();
            Set<PermissionEntry> items = entry.getValue();

            // Compared once per bucket; for a bucket keyed 2, only a selection of exactly two
            // items lets its entries proceed, and any other count disables them all.
            boolean isRightCount = neededCount == selectionCount;
            for (PermissionEntry permissionEntry : items) {
                boolean hasPermission = isRightCount;
                String[] neededPermissions = permissionEntry.getNeededPermissions();
                for (int i = 0; i < neededPermissions.length && hasPermission; ++i) {
                    String neededPermission = neededPermissions[i];
                    hasPermission = hasPermission(userContext, multiItemCollection, multiItemPane, permissionsChecked,
                            neededPermission);
                }
                if (hasPermission) {
                    hasPermission = hasEditability(multiItemCollection, multiItemPane, editableFieldsChecked,
                            permissionEntry.getEditableFields());
                }
                if (hasPermission) {
                    hasPermission = isRemoteSession || !permissionEntry.needsRemoteSession();
                }
                if (hasPermission) {
                    hasPermission = hasFieldValue(multiItemCollection, multiItemPane, fieldsRequiringChecked,
                            permissionEntry.getFieldsRequiringValue());
                }
                permissionEntry.getMenuItem().setEnabled(hasPermission);
            }
        }
    }

    /**
     * Returns true only when every listed field has a value in each of the first 50 selected
     * items, and true when no fields are listed. Each field's answer is cached in the map passed
     * in. Once any field yields FALSE the result stays FALSE, so for fields {F, G} where F is
     * empty in one item the result is false even if G passes. Selected items past the fiftieth are
     * not examined.
     */
    private boolean hasFieldValue(MultiItemCollection multiItemCollection, MultiItemPane multiItemPane,
                                  Map<GUID, Boolean> fieldsRequiringValueChecked, GUID[] fieldsRequiringValue) {
        Boolean result = null;
        if (fieldsRequiringValue != null && fieldsRequiringValue.length > 0) {
            for (GUID fieldRequiringValue : fieldsRequiringValue) {
                Boolean allowed = fieldsRequiringValueChecked.get(fieldRequiringValue);
                if (allowed == null) {
                    // don't get more than 50 selected items in case a lot is selected
                    List<ItemIdentifier> selectedItemIDs = multiItemPane.getSelection(0,
                            Math.min(50, multiItemPane.getSelectedItemCount()));
                    // The loop ends at the first item lacking the value; if every inspected item
                    // has it, or the selection is empty, the field passes.
                    for (int i = 0; i < selectedItemIDs.size() && allowed == null; ++i) {
                        ItemIdentifier selectedItemID = selectedItemIDs.get(i);
                        Item item = multiItemCollection.getItemByID(selectedItemID);
                        if (!item.hasValue(fieldRequiringValue)) {
                            allowed = Boolean.FALSE;
                        }
                    }
                    if (allowed == null) {
                        allowed = Boolean.TRUE;
                    }
                    fieldsRequiringValueChecked.put(fieldRequiringValue, allowed);
                }
                result = Boolean.FALSE.equals(result) ? result : allowed;
            }
            if (result == null) {
                result = Boolean.FALSE;
            }
        } else {
            result = Boolean.TRUE;
        }
        return result;
    }

    /**
     * Checks each listed field in two stages: first against the AssetRecords layout of every
     * catalog in the collection, then, only if some catalog fails, against the catalogs of the
     * first 50 selected items. A field whose lookup or editability check throws counts as not
     * editable for that catalog. As in hasFieldValue, one failing field makes the whole result
     * false, and answers are cached per field.
     */
    private boolean hasEditability(MultiItemCollection multiItemCollection, MultiItemPane multiItemPane,
                                   Map<GUID, Boolean> editableFieldsChecked, GUID[] editableFields) {
        Boolean result = null;
        if (editableFields != null && editableFields.length > 0) {
            for (GUID editableFieldToCheck : editableFields) {
                Boolean allowed = editableFieldsChecked.get(editableFieldToCheck);
                if (allowed == null) {
                    List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
                    Set<Integer> catalogsWithPermission = new HashSet<>();
                    for (Integer catalogID : catalogIDs) {
                        Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
                        Layout recordLayout = catalog.getLayout("AssetRecords");
                        try {
                            FieldDefinition fieldToCheck = recordLayout.getFieldDefinition(editableFieldToCheck);
                            if (!fieldToCheck.isEditable()) {
                                allowed = Boolean.FALSE;
                            } else {
                                catalogsWithPermission.add(catalogID);
                            }
                        } catch (Exception e) {
                            allowed = Boolean.FALSE;
                        }
                    }
                    // FALSE is turned into null to mean undecided: if every catalog passed, the
                    // field is allowed at once; otherwise the selection decides. Example: catalogs
                    // 1 and 2, field editable only in 1; a selection from catalog 1 alone gives
                    // true, one item from catalog 2 among the first 50 gives false, and an empty
                    // selection gives true.
                    if (allowed == Boolean.FALSE) {
                        allowed = null;
                    } else {
                        allowed = Boolean.TRUE;
                    }
                    // don't get more than 50 selected items in case a lot is selected
                    List<ItemIdentifier> selectedItemIDs = multiItemPane.getSelection(0,
                            Math.min(50, multiItemPane.getSelectedItemCount()));
                    for (int i = 0; i < selectedItemIDs.size() && allowed == null; ++i) {
                        ItemIdentifier selectedItemID = selectedItemIDs.get(i);
                        if (!catalogsWithPermission.contains(selectedItemID.getCatalogID())) {
                            allowed = Boolean.FALSE;
                        }
                    }
                    if (allowed == null) {
                        allowed = Boolean.TRUE;
                    }
                    editableFieldsChecked.put(editableFieldToCheck, allowed);
                }
                result = Boolean.FALSE.equals(result) ? result : allowed;
            }
            if (result == null) {
                result = Boolean.FALSE;
            }
        } else {
            result = Boolean.TRUE;
        }
        return result;
    }

    /**
     * Same two-stage scheme for one permission string: a catalog fails if the user lacks the
     * permission on its item collection or the catalog is read-only. Only a failing catalog
     * triggers the per-item stage, where each of the first 50 selected items needs the permission
     * itself and must not belong to a read-only catalog. Results are cached by permission string.
     */
    private boolean hasPermission(UserContext userContext, MultiItemCollection multiItemCollection,
                                  MultiItemPane multiItemPane, Map<String, Boolean> permissionsChecked, String neededPermission) {
        Boolean allowed = permissionsChecked.get(neededPermission);
        if (allowed == null) {
            List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
            // Read-only catalogs are remembered so the per-item stage rejects their items even
            // when the user holds the item-level permission.
            Set<Integer> readOnlyCatalogIDs = new HashSet<>();
            for (Integer catalogID : catalogIDs) {
                ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
                Catalog catalog = itemCollection.getCatalog();
                boolean isReadOnlyCatalog = catalog.getIsReadOnly();
                if (!userContext.hasPermission(neededPermission, itemCollection) || isReadOnlyCatalog) {
                    allowed = Boolean.FALSE;
                    if (isReadOnlyCatalog) {
                        readOnlyCatalogIDs.add(catalogID);
                    }
                }
            }
            if (allowed == Boolean.FALSE) {
                allowed = null;
            } else {
                allowed = Boolean.TRUE;
            }
            // don't get more than 50 selected items in case a lot is
            // selected
            List<ItemIdentifier> selectedItemIDs = multiItemPane.getSelection(0,
                    Math.min(50, multiItemPane.getSelectedItemCount()));
            // With an empty selection nothing is checked here, so a catalog-level denial still
            // ends as true.
            for (int i = 0; i < selectedItemIDs.size() && allowed == null; ++i) {
                ItemIdentifier selectedItemID = selectedItemIDs.get(i);
                Item item = multiItemCollection.getItemByID(selectedItemID);
                if (!userContext.hasPermission(neededPermission, item)
                        || readOnlyCatalogIDs.contains(item.getCatalogID())) {
                    allowed = Boolean.FALSE;
                }
            }
            if (allowed == null) {
                allowed = Boolean.TRUE;
            }
            permissionsChecked.put(neededPermission, allowed);
        }
        return allowed.booleanValue();
    }

    /**
     * Holds one registration as passed in; null editable or required-value field arrays mean that
     * check passes, while a null permission array is replaced by an empty one.
     */
    private static final class PermissionEntry {

        /**
         * Shared empty array substituted for a null permission list, so the permission loops in
         * checkPermissions can read its length without a null check.
         */
        private static final String[] NO_PERMISSIONS = new String[0];

        private MenuItem menuItem;
        private String[] neededPermissions;
        private GUID[] editableFields;
        private GUID[] fieldsRequiringValue;
        private boolean needsRemoteSession;

        public PermissionEntry(MenuItem menuItem, String[] permissionsNeeded, GUID[] editableFields,
                               GUID[] fieldsRequiringValue, boolean needsRemoteSession) {
            this.menuItem = menuItem;
            this.editableFields = editableFields;
            this.fieldsRequiringValue = fieldsRequiringValue;
            this.needsRemoteSession = needsRemoteSession;
            if (permissionsNeeded != null) {
                this.neededPermissions = permissionsNeeded;
            } else {
                this.neededPermissions = NO_PERMISSIONS;
            }
        }

        public boolean needsRemoteSession() {
            return this.needsRemoteSession;
        }

        public MenuItem getMenuItem() {
            return this.menuItem;
        }

        public String[] getNeededPermissions() {
            return this.neededPermissions;
        }

        public GUID[] getEditableFields() {
            return this.editableFields;
        }

        public GUID[] getFieldsRequiringValue() {
            return this.fieldsRequiringValue;
        }

    }

    /**
     * Recomputes for the window that opened or is closing a catalog; unlike the selection
     * listener, exceptions from the check are not caught here.
     */
    private class MyCatalogListener implements CatalogListener<Application> {
        public void catalogOpened(CatalogEventObject<Application> event) {
            checkPermissions(Application.getInstance().getCollectionWindow(event.getCollectionWindowID()));
        }

        public void catalogClosing(CatalogEventObject<Application> event) {
            checkPermissions(Application.getInstance().getCollectionWindow(event.getCollectionWindowID()));
        }
    }

    private class MySelectionListener implements SelectionListener<Application> {
        /**
         * Any exception from the check is caught and dropped; items processed before it keep their
         * new state and the rest keep the state from the previous check.
         */
        public void selectionChanged(SelectionChangedEventObject<Application> event) {
            try {
                checkPermissions(application.getCollectionWindow(event.getCollectionWindowID()));
            } catch (Exception e) {
                // errors during the permission check are ignored
            }
        }
    }

    private class MyCollectionWindowListener implements CollectionWindowListener<Application> {
        public void collectionWindowOpened(CollectionWindowEventObject<Application> event) {
            // do nothing here
        }

        /**
         * Acts only when the window closing is the last one listed; checkPermissions(null) then
         * disables every DoesntMatter and SomeSelection entry, while other closings are left to
         * later catalog or selection events.
         */
        public void collectionWindowClosing(CollectionWindowEventObject<Application> event) {
            Set<Integer> integers = application.getCollectionWindowIDs();
            if (integers.contains(event.getCollectionWindowID()) && integers.size() == 1) {
                checkPermissions(null);
            }
        }

        public void frontCollectionWindowChanged(CollectionWindowEventObject<Application> event) {
            // do nothing here
        }
    }

}
