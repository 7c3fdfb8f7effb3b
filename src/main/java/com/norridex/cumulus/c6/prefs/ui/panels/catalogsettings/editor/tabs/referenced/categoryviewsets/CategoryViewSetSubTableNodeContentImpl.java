/*
 * Supplies the content of a tree node for one sub-table, given by name, of a category view set
 * that is held directly. The edit permission is fixed at construction from whether the set is
 * shared. The popup offers add items for the table's views, then a separator, and always a
 * remove-all item. The views come from the table's field list, or from the default view nodes when
 * the set has no entry for the table yet. Remove-all treats the name "Categories" as the set's own
 * field list and any other name as a sub-table's list.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.EnhancedIconNode;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.CategoryField;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.CategoryViewSetTable;
import com.norridex.cumulus.prefs.CategoryViewSetTableList;
import com.norridex.cumulus.prefs.ServerRoot;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class CategoryViewSetSubTableNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(),"preferences");

    private ServerRoot serverRoot;
    /**
     * The set is kept as an object, so no name lookup is needed to edit it.
     */
    private CategoryViewSet categoryViewSet;
    /**
     * The value "Categories" stands for the set's own field list, not an entry in its table list.
     */
    private String tableName;
    private GUID wantedField;
    private boolean hasPermission = false;
    private RootNode rootNode;

    public CategoryViewSetSubTableNodeContentImpl(RootNode rootNode, ServerRoot serverRoot, CategoryViewSet categoryViewSet, String tableName, String displayName, GUID wantedField) {
        super(displayName);

        this.rootNode = rootNode;
        this.serverRoot = serverRoot;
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

    public JPopupMenu getJPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();

        CategoryViewSetTableList categoryViewSetTableList = categoryViewSet.getCategoryViewSetTableList();
        // This is null when the set has no entry for this table yet.
        CategoryViewSetTable categoryViewSetTable = categoryViewSetTableList.getCategoryViewSetTable(tableName);
        // The 16 by 16 icon and the trailing 4 are passed to the bundle helper unchanged.
        ImageIcon normalViewImageIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.categoryviewsets.image", 16, 16, 4);
        Collection<EnhancedIconNode> subTableCategoryViewList;
        if (categoryViewSetTable != null) {
            // The view hierarchy is built from the table's current field list, with the flag
            // false.
            subTableCategoryViewList = CategoryViewSetsNodeContentImpl.buildHierarchyForCategoryViewList(categoryViewSet, tableName, categoryViewSetTable.getCategoryFieldList(), wantedField, false, rootNode);
        } else {
            subTableCategoryViewList = new ArrayList<EnhancedIconNode>();
            // Fresh view nodes are made for each default view, with that node's text as the
            // display name and the root icon. The default nodes themselves are never placed in the
            // list.
            for (EnhancedIconNode enhancedIconNode : CategoryViewSetsNodeContentImpl.DEFAULT_CATEGORY_VIEW_ICON_NODES) {
                subTableCategoryViewList.add(new EnhancedIconNode(new CategoryViewSetViewNodeContentImpl(rootNode, categoryViewSet, tableName, enhancedIconNode.toString(), wantedField), true, rootNode.getIcon(), null));
            }
        }
        // With no views there is nothing to add to, so the helper is not called at all.
        if (!subTableCategoryViewList.isEmpty()) {
            // The node two levels up, above the set's node, is passed to the helper together with
            // this node's name and the view list.
            JMenu addToSubTableView = CategoryViewSetsNodeContentImpl.getAddToCVSSubTableView(serverRoot, categoryViewSet, wantedField, (IconNode)iconNode.getParent().getParent(), normalViewImageIcon, categoryViewSetTableList, tableName, getName(), subTableCategoryViewList, rootNode);
            if (addToSubTableView != null) {
                // The submenu's items are moved into the popup, so they appear flat rather than
                // nested.
                for (Component component : addToSubTableView.getMenuComponents()) {
                    popupMenu.add(component);
                }
            }
        }

        // Because remove-all is always added, the separator appears whenever add items exist.
        if (popupMenu.getComponentCount() > 0) {
            popupMenu.addSeparator();
        }

        popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {
                public void actionPerformed(ActionEvent e) {
                    // Comparing against the literal means a null tableName simply takes the
                    // sub-table branch.
                    if ("Categories".equals(tableName)) {
                        CategoryFieldList categoryViewSetCategoryFieldList = categoryViewSet.getCategoryFieldList();
                        CategoryField categoryField = categoryViewSetCategoryFieldList.getCategoryField(wantedField.toString());
                        if (categoryField != null) {
                            categoryViewSetCategoryFieldList.remove(categoryField);
                        }

                        // The node is detached even when the field was not in the list.
                        iconNode.removeFromParent();
                    } else {
                        CategoryViewSetTableList categoryViewSetTableList = categoryViewSet.getCategoryViewSetTableList();
                        CategoryViewSetTable categoryViewSetTable = categoryViewSetTableList.getCategoryViewSetTable(tableName);
                        // With no table entry nothing is removed and the node stays, though the
                        // tree is still refreshed.
                        if (categoryViewSetTable != null) {
                            CategoryFieldList categoryViewSetTableCategoryFieldList = categoryViewSetTable.getCategoryFieldList();
                            CategoryField cf = categoryViewSetTableCategoryFieldList.getCategoryField(wantedField.toString());
                            if (cf != null) {
                                categoryViewSetTableCategoryFieldList.remove(cf);
                            }

                            iconNode.removeFromParent();
                        }
                    }

                    // Re-applies the UI to the whole tree so that the removed node is no longer
                    // drawn.
                    SwingUtilities.updateComponentTreeUI(rootNode.getTree());
                }
            }));
        return popupMenu;
    }
}
