/*
 * Tree-node content for one table inside a record view set, either AssetRecords or a named sub
 * table, in a tree of places that reference one field. Permission to edit comes directly from
 * whether the given set is shared. getJPopupMenu gathers view nodes for the table, using its
 * stored view list when the table exists in the set and default view nodes otherwise. It passes
 * them to the shared add-menu builder and always ends with a "remove all" action that strips
 * wantedField from that table's view list.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.recordviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.EnhancedIconNode;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.prefs.RecordViewSetTable;
import com.norridex.cumulus.prefs.RecordViewSetTableList;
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

public class RecordViewSetSubTableNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");

    /**
     * Passed through to the add-menu builder.
     */
    private ServerRoot serverRoot;
    private RecordViewSet recordViewSet;
    /**
     * Table key, either "AssetRecords" for the set's main view list or a sub-table name looked up
     * in the set's table list.
     */
    private String tableName;
    private GUID wantedField;
    /** Does the current user have permissions to write the RVS? */
    private boolean hasPermission = false;
    private RootNode rootNode;

    /**
     * Unlike the set-level node, this node receives its RecordViewSet directly, so no lookup by
     * name is needed.
     */
    public RecordViewSetSubTableNodeContentImpl(RootNode rootNode, ServerRoot serverRoot, RecordViewSet recordViewSet, String tableName, String label, GUID wantedField) {
        super(label);

        this.rootNode = rootNode;
        this.serverRoot = serverRoot;
        this.recordViewSet = recordViewSet;
        this.tableName = tableName;
        this.wantedField = wantedField;

        // Does the current user have the permissions to modify?
        UserContext userContext = rootNode.getPreferences().getCumulusSession().getUserContext();
        // Shared sets need $ModifySharedRecordViewSet, while user sets need
        // $ManageUserRecordViewSet, checked once here.
        hasPermission = recordViewSet.isShared()
                ? userContext.hasServerPermission("$ModifySharedRecordViewSet")                     // shared
                        : userContext.hasServerPermission("$ManageUserRecordViewSet");      // not shared
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsJPopupMenu() {
        return hasPermission;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JPopupMenu getJPopupMenu() {
        JPopupMenu jPopupMenu = new JPopupMenu();

        // add field to view menu - building tree just like RecordViewSetsNodeContentImpl does
        RecordViewSetTableList recordViewSetTableList = recordViewSet.getRecordViewSetTableList();
        // Null when the set has no stored entry for this table, and the else branch below then
        // falls back to default views.
        final RecordViewSetTable recordViewSetTable = recordViewSetTableList.getRecordViewSetTable(tableName);

        // A 16x16 icon used for the view nodes built for the add menu.
        ImageIcon viewModeIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.recordviewsets.image", 16, 16, 4);

        // Both branches assign a collection, so views is never null by the emptiness check below.
        Collection<EnhancedIconNode> views = null;

	if (recordViewSetTable != null) {
            // assetrecords will be handled separately
            RecordViewList recordViewList = recordViewSetTable.getRecordViewList();
            views = RecordViewSetsNodeContentImpl.buildHierarchyForRecordViewList(recordViewSet, tableName, recordViewList, wantedField, viewModeIcon, false, rootNode);       // never top-level because this is a sub table of RecordViewSetNodeContentImpl

	} else { // not defined yet, using defaults
            views = new ArrayList<>();

            // Each default node gives its label via toString and its view UID via getAdditional,
            // and a fresh node is built for this set and table instead of reusing the shared
            // default node.
            for (EnhancedIconNode defViewNode : RecordViewSetsNodeContentImpl.DEFAULT_RECORD_VIEW_ICON_NODES) {
                String viewUID = defViewNode.getAdditional();      // the default node carries the view UID
                views.add( new EnhancedIconNode(new RecordViewSetViewNodeContentImpl(rootNode, recordViewSet, tableName, viewUID, defViewNode.toString(), wantedField), true, rootNode.getIcon(), viewUID) );	
            }
        }

        // With no views, the add menu is skipped and only the remove action is offered.
        if (!views.isEmpty()) {
            // The builder gets the grandparent tree node (above the set node) and this node's name
            // as the table caption, and it may return null.
            JMenu menuAdd = RecordViewSetsNodeContentImpl.getAddToRVSSubTableView(serverRoot, recordViewSet, wantedField, (IconNode)iconNode.getParent().getParent(), viewModeIcon, recordViewSetTableList, tableName, getName(), views, rootNode);

            if (menuAdd != null) {
                // getMenuComponents returns an array, so moving components into this popup does
                // not disturb the loop.
                for (Component menuComponent : menuAdd.getMenuComponents())
                    jPopupMenu.add(menuComponent);
            }
        }

        // Adds the separator only after add entries, so the popup never starts with one.
        if (jPopupMenu.getComponentCount() > 0)
            jPopupMenu.addSeparator();

        // remove field
        jPopupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                RecordViewList rvl = null;

                // AssetRecords always maps to the set's main view list, while other names are
                // looked up in the table list captured when the menu was built.
                if ("AssetRecords".equals(tableName)) {
                    rvl = recordViewSet.getRecordViewList(); 
                } else {        // sub table
                    RecordViewSetTable rvst = recordViewSetTableList.getRecordViewSetTable(tableName);
                    if (rvst != null)
                        rvl = rvst.getRecordViewList();
                }

                // If the table cannot be found, nothing is removed and the node stays, but the
                // tree is still refreshed.
                if (rvl != null) {
                    RecordViewSetsNodeContentImpl.removeFromAllViews(rvl, wantedField);
                    iconNode.removeFromParent();
                }

                // update tree
                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
            }
        }));

        return jPopupMenu;
    }
}
