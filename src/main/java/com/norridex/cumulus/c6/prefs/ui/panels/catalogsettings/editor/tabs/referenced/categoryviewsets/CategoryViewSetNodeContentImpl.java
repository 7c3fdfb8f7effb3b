/*
 * Supplies the content of a tree node that stands for one category view set in the tree of places
 * where a field is used. The constructor finds the set by matching its name to the node's display
 * name and records whether the current user may edit it. When a popup is wanted, the set is found
 * again by name. The popup has items from a shared helper menu for adding the field to views of
 * the set. If the node has children, it also gets a remove-all action. That action strips the
 * field from the set and from all of its sub-tables, detaches the node and repaints the tree.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.CategoryField;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.CategoryViewSetTable;
import com.norridex.cumulus.prefs.CategoryViewSetTableList;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.utils.TableDescriptor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class CategoryViewSetNodeContentImpl extends NodeContentImpl {
    /**
     * Labels come from the "preferences" bundle, loaded with the class loader of RootNode.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(),"preferences");

    private ServerRoot serverRoot;
    /**
     * GUID of the field this tree is about; its string form is the key for looking up
     * CategoryField entries.
     */
    private GUID wantedField;
    /**
     * Stays false unless a set whose name equals the display name is found in the constructor.
     */
    private boolean hasPermission = false;
    private RootNode rootNode;

    public CategoryViewSetNodeContentImpl(RootNode rootNode, ServerRoot serverRoot, String displayName, GUID wantedField) {
        super(displayName);

        this.rootNode = rootNode;
        this.serverRoot = serverRoot;
        this.wantedField = wantedField;

        Preferences preferences = rootNode.getPreferences();
        // Every set is checked, so if several sets share the name, the last match decides the
        // permission.
        for (CategoryViewSet categoryViewSet : CategoryViewSetsNodeContentImpl.getCategoryViewSets(preferences.getServerRoot())) {
            if (categoryViewSet.getName().equals(displayName)) {
                UserContext userContext = preferences.getCumulusSession().getUserContext();
                // Shared sets need the shared-modify permission; per-user sets need the
                // user-manage permission.
                hasPermission = categoryViewSet.isShared() ?
                        userContext.hasServerPermission("$ModifySharedCategoryViewSet") :
                        userContext.hasServerPermission("$ManageUserCategoryViewSet");
            }
        }
    }

    /**
     * Returns the flag fixed at construction; it is not re-checked if permissions change later.
     */
    public boolean supportsJPopupMenu() {
        return hasPermission;
    }

    public JPopupMenu getJPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        // The display name is the only link to the set, so renaming the set breaks the lookup
        // below.
        String setName = getName();
        for (CategoryViewSet categoryViewSet : CategoryViewSetsNodeContentImpl.getCategoryViewSets(serverRoot)) {
            if (categoryViewSet.getName().equals(setName)) {
                Map<String, String> tableMap = new HashMap<String, String>();
                // Collects the display names of the sub-tables of the multi-record item collection
                // into tableMap; the helper menu is built from these names.
                TableDescriptor.findAllSubTableDisplayNames(rootNode.getPreferences().getMultiRecordItemCollection(), false, false, true, tableMap);
                // The helper returns a submenu, or null when there is nothing to add.
                JMenu addToCVSViewMenu = CategoryViewSetsNodeContentImpl.getAddToCVSViewMenu(serverRoot, tableMap, categoryViewSet, wantedField, (IconNode)iconNode.getParent(), rootNode);
                if (addToCVSViewMenu != null) {
                    // getMenuComponents returns an array, and adding each component to popupMenu
                    // removes it from the submenu. The loop therefore walks a fixed list and the
                    // items end up flat in the popup.
                    for (Component component : addToCVSViewMenu.getMenuComponents()) {
                        popupMenu.add(component);
                    }
                }

                // Children mean the field already sits in at least one view of the set, so
                // remove-all is offered only then.
                if (iconNode.getChildCount() > 0) {
                    // A separator is added only when add items come before the remove item.
                    if (popupMenu.getComponentCount() > 0) {
                        popupMenu.addSeparator();
                    }

                    popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {
                            public void actionPerformed(ActionEvent e) {
                                // The set is found again by name when the item is clicked, so the
                                // action works on the current set objects rather than on those
                                // that existed when the menu was built.
                                for (CategoryViewSet categoryViewSet : CategoryViewSetsNodeContentImpl.getCategoryViewSets(serverRoot)) {
                                    if (categoryViewSet.getName().equals(setName)) {
                                        CategoryFieldList categoryViewSetCategoryFieldList = categoryViewSet.getCategoryFieldList();
                                        // A null result means the field is not in the set's own
                                        // list, and that list is left unchanged.
                                        CategoryField categoryField = categoryViewSetCategoryFieldList.getCategoryField(wantedField.toString());
                                        if (categoryField != null) {
                                            categoryViewSetCategoryFieldList.remove(categoryField);
                                        }

                                        CategoryViewSetTableList categoryViewSetTableList = categoryViewSet.getCategoryViewSetTableList();
                                        // Each sub-table keeps its own field list, so the field is
                                        // removed from each one that holds it.
                                        for (String categoryViewSetTableName  : categoryViewSetTableList.getCategoryViewSetTableNames()) {
                                            CategoryViewSetTable categoryViewSetTable = categoryViewSetTableList.getCategoryViewSetTable(categoryViewSetTableName);
                                            CategoryFieldList categoryViewSetTableCategoryFieldList = categoryViewSetTable.getCategoryFieldList();
                                            CategoryField cf = categoryViewSetTableCategoryFieldList.getCategoryField(wantedField.toString());
                                            if (cf != null) {
                                                categoryViewSetTableCategoryFieldList.remove(cf);
                                            }
                                        }

                                        // This is inside the match branch, so the node is detached
                                        // once for each set with this name.
                                        iconNode.removeFromParent();
                                    }
                                }

                                // Re-applies the UI to the whole tree so that the detached node is
                                // no longer drawn.
                                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
                            }
                        }));
                }
            }
        }
        return popupMenu;
    }
}
