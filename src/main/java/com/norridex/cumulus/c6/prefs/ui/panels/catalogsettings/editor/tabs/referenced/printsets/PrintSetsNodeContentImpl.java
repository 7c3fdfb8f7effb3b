/*
 * Builds the parent tree node that groups the print sets referencing one record field, and its
 * context menu for adding that field to print sets or removing it from them. The constructor reads
 * both print set permissions once. Each getJPopupMenu call builds a new menu: one add item for
 * each modifiable print set that lacks the field, then a remove-all item if children exist. The
 * actions edit each print set's record field list and this node's children, then refresh the tree.
 * The static getPrintSets merges shared and current-user print sets into one name-sorted set,
 * which PrintSetNodeContentImpl also uses.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.printsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.ServerRoot;

import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PrintSetsNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");
    private ServerRoot serverRoot;
    private GUID wantedField;
    private boolean hasModifySharedPermission;
    private boolean hasModifyUserPermission;
    private RootNode rootNode;

    public PrintSetsNodeContentImpl(RootNode rootNode, ServerRoot serverRoot, String label, GUID wantedField) {
        super(label);
        this.rootNode = rootNode;
        this.serverRoot = serverRoot;
        this.wantedField = wantedField;
        UserContext userContext = rootNode.getPreferences().getCumulusSession().getUserContext();
        // check if we have permission to modify the printset
        hasModifySharedPermission  = userContext.hasServerPermission("$ModifySharedPrintSet");
        hasModifyUserPermission  = userContext.hasServerPermission("$ManageUserPrintSets");
    }

    public boolean supportsJPopupMenu() {
        // Either permission is enough, even when the resulting menu turns out empty.
        return hasModifySharedPermission || hasModifyUserPermission;
    }

    public JPopupMenu getJPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        for (PrintSet printSet : getPrintSets(serverRoot)) {
            // Only print sets without the field are offered; the check below then requires the
            // permission that matches the set's shared flag.
            if (! printSet.getPrintSetAdvanced().getRecordFieldList().getRecordFieldUIDs().contains(wantedField)) {
                boolean shared = printSet.isShared();
                if ((shared && hasModifySharedPermission) || (! shared && hasModifyUserPermission)) {
                    String printSetName = printSet.getName();
                    popupMenu.add(new JMenuItem(new AbstractAction(printSetName) {
                        public void actionPerformed(ActionEvent e) {
                            Map<String, FieldDefinition> guid2fielddef = rootNode.getPreferences().getGlobalRecordFieldDefinitionMap();
                            // The field definition is looked up by the GUID's string form; a field
                            // with no global definition cannot be added, and the click does
                            // nothing.
                            FieldDefinition fieldDefinition = guid2fielddef.get(wantedField.toString());
                            if (fieldDefinition != null) {
                                RecordFieldList recordFieldList = printSet.getPrintSetAdvanced().getRecordFieldList();
                                // Inserting at the current count of field names appends the field,
                                // for example at index 3 when the list holds 3 fields.
                                recordFieldList.insert(fieldDefinition, recordFieldList.getRecordFieldNames().size());
                                // The child node reuses this node's icon and checks its own
                                // permission by print set name.
                                iconNode.add(new IconNode(new PrintSetNodeContentImpl(rootNode, serverRoot, printSetName, wantedField), true, iconNode.getIcon()));
                                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
                            }
                        }
                    }));
                }
            }
        }
        if (iconNode.getChildCount() > 0) {
            // The separator is added only to divide add items from the remove-all item.
            if (popupMenu.getComponentCount() > 0) {
                popupMenu.addSeparator();
            }
            popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {
                public void actionPerformed(ActionEvent e) {
                    // Removes the field only from print sets whose shared flag matches a
                    // permission the user holds; other sets are left unchanged.
                    for (PrintSet printSet : getPrintSets(serverRoot)) {
                        RecordFieldList recordFieldList = printSet.getPrintSetAdvanced().getRecordFieldList();
                        if (recordFieldList.getRecordFieldUIDs().contains(wantedField)) {
                            boolean shared = printSet.isShared();
                            if ((shared && hasModifySharedPermission) || (! shared && hasModifyUserPermission)) {
                                recordFieldList.remove(recordFieldList.getRecordField(wantedField.toString()));
                            }
                        }
                    }
                    // The children are cleared only after every removal, so the rebuild below sees
                    // the final field lists.
                    iconNode.removeAllChildren();
                    // Print sets that kept the field stay listed.
                    for (PrintSet printSet : getPrintSets(serverRoot)) {
                        if (printSet.getPrintSetAdvanced().getRecordFieldList().getRecordFieldUIDs().contains(wantedField)) {
                            iconNode.add(new IconNode(new PrintSetNodeContentImpl(rootNode, serverRoot, printSet.getName(), wantedField), true, iconNode.getIcon()));
                        }
                    }
                    SwingUtilities.updateComponentTreeUI(rootNode.getTree());
                }
            }));
        }
        return popupMenu;
    }

    public static SortedSet<PrintSet> getPrintSets(ServerRoot serverRoot) {
        SortedSet<PrintSet> result = new TreeSet<PrintSet>(new Comparator<PrintSet>() {
            // One collator is fetched for each set, so ordering and duplicate detection follow its
            // rules, not plain String order.
            Collator coll = Preferences.getCollator();
            public int compare(PrintSet o1, PrintSet o2) {
                return coll.compare(o1.getName(), o2.getName());
            }
        });
        // Shared print sets go in first, and TreeSet.addAll never replaces an element, so a user
        // print set whose name collates equal to a shared one is left out.
        result.addAll(serverRoot.getServerSettings().getPrintSetsList().getPrintSets());
        result.addAll(serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()).getPrintSetsList().getPrintSets());
        return result;
    }

}
