/*
 * Supplies the content of a tree node for a single category view under a set's table. The edit
 * permission is fixed at construction from whether the set is shared. Its popup holds only one
 * item, which removes the field either from the set's own list, when the table is "Categories", or
 * from the named sub-table's list. The item then detaches the node and refreshes the tree.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.CategoryField;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.CategoryViewSetTable;
import com.norridex.cumulus.prefs.CategoryViewSetTableList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class CategoryViewSetViewNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(),"preferences");

    private CategoryViewSet categoryViewSet;
    private String tableName;
    private GUID wantedField;
    private boolean hasPermission = false;
    private RootNode rootNode;

    /**
     * displayName is only shown in the tree; the removal uses tableName and wantedField, not the
     * view name.
     */
    public CategoryViewSetViewNodeContentImpl(RootNode rootNode, CategoryViewSet categoryViewSet, String tableName, String displayName, GUID wantedField) {
        super(displayName);

        this.rootNode = rootNode;
        this.categoryViewSet = categoryViewSet;
        this.tableName = tableName;
        this.wantedField = wantedField;

        UserContext userContext = rootNode.getPreferences().getCumulusSession().getUserContext();
        // Shared sets need the shared-modify permission; per-user sets need the user-manage
        // permission.
        hasPermission = categoryViewSet.isShared() ?
                userContext.hasServerPermission("$ModifySharedCategoryViewSet") :
                userContext.hasServerPermission("$ManageUserCategoryViewSet");
    }

    public boolean supportsJPopupMenu() {
        return hasPermission;
    }

    /**
     * A new menu is built on each call, and it always holds exactly one remove item.
     */
    public JPopupMenu getJPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.label")) {
            public void actionPerformed(ActionEvent e) {
                // "Categories" means the set's own field list. Any other name, including null,
                // goes to the sub-table branch.
                if ("Categories".equals(tableName)) {
                    CategoryFieldList categoryViewSetCategoryFieldList = categoryViewSet.getCategoryFieldList();
                    // A null result means the field is already absent, yet the node is still
                    // detached.
                    CategoryField categoryField = categoryViewSetCategoryFieldList.getCategoryField(wantedField.toString());
                    if (categoryField != null) {
                        categoryViewSetCategoryFieldList.remove(categoryField);
                    }

                    iconNode.removeFromParent();
                } else {
                    CategoryViewSetTableList categoryViewSetTableList = categoryViewSet.getCategoryViewSetTableList();
                    CategoryViewSetTable categoryViewSetTable = categoryViewSetTableList.getCategoryViewSetTable(tableName);
                    // If the set has no entry for this table, nothing is changed and the node
                    // stays in the tree.
                    if (categoryViewSetTable != null) {
                        CategoryFieldList categoryViewSetTableCategoryFieldList = categoryViewSetTable.getCategoryFieldList();
                        CategoryField cf = categoryViewSetTableCategoryFieldList.getCategoryField(wantedField.toString());
                        if (cf != null) {
                            categoryViewSetTableCategoryFieldList.remove(cf);
                        }

                        iconNode.removeFromParent();
                    }
                }

                // Re-applies the UI to the whole tree, so any detached node is no longer drawn.
                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
            }
        }));
        return popupMenu;
    }
}
