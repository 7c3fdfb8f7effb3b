/*
 * Represents one print set in the tree of print sets that reference a field, and lets the user
 * remove that field from the print set's record field list. The constructor matches the label
 * against PrintSetsNodeContentImpl.getPrintSets and sets hasPermission from the matched set's
 * shared flag. The popup's remove action looks the print set up again by name, then removes the
 * field and this tree node together.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.printsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.ServerRoot;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PrintSetNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");
    private ServerRoot serverRoot;
    private GUID wantedField;
    private boolean hasPermission = false;
    private RootNode rootNode;

    public PrintSetNodeContentImpl(RootNode rootNode, ServerRoot serverRoot, String label, GUID wantedField) {
        super(label);
        this.rootNode = rootNode;
        this.serverRoot = serverRoot;
        this.wantedField = wantedField;
        // The permission lookup reads print sets through the root node's Preferences, while the
        // remove action reads them through the serverRoot argument kept in the field.
        Preferences preferences = rootNode.getPreferences();
        for (PrintSet printSet : PrintSetsNodeContentImpl.getPrintSets(preferences.getServerRoot())) {
            if (printSet.getName().equals(label)) {
                UserContext userContext = preferences.getCumulusSession().getUserContext();
                // The flag stays false if no name matches; the name-sorted set holds at most one
                // print set per name, so at most one pass sets it.
                hasPermission = printSet.isShared() ? userContext.hasServerPermission("$ModifySharedPrintSet") : userContext.hasServerPermission("$ManageUserPrintSets");
            }
        }
    }

    public boolean supportsJPopupMenu() {
        return hasPermission;
    }

    public JPopupMenu getJPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.label")) {
            public void actionPerformed(ActionEvent e) {
                // The label serves as the print set name for the lookup at click time.
                String setName = PrintSetNodeContentImpl.this.getName();
                for (PrintSet printSet : PrintSetsNodeContentImpl.getPrintSets(serverRoot)) {
                    if (printSet.getName().equals(setName)) {
                        RecordFieldList recordFieldList = printSet.getPrintSetAdvanced().getRecordFieldList();
                        // The field is removed and the node detached only while the field is still
                        // listed, so a repeated click changes nothing.
                        if (recordFieldList.getRecordFieldUIDs().contains(wantedField)) {
                            recordFieldList.remove(recordFieldList.getRecordField(wantedField.toString()));
                            iconNode.removeFromParent();
                        }
                    }
                }
                // Refreshes the tree even when no print set matched.
                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
            }
        }));
        return popupMenu;
    }
}
