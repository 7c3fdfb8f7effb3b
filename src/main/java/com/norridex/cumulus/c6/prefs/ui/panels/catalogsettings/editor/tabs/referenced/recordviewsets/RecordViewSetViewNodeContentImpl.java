/*
 * Tree-node content for one view, identified by viewModeUID, in one table of a record view set, in
 * a tree of places that reference one field. Permission to edit depends on whether the set is
 * shared, as for the set and table nodes. The popup holds a single remove action. It finds the
 * view in the main list for AssetRecords or in the named sub table, deletes wantedField from that
 * view's field list if present, and then detaches the node and refreshes the tree.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.recordviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordView;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.prefs.RecordViewSetTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class RecordViewSetViewNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");

    private RecordViewSet recordViewSet;
    private String tableName;
    /**
     * UID that selects the view inside the table's RecordViewList when the remove action runs.
     */
    private String viewModeUID;
    private GUID wantedField;
    /** Does the current user have permissions to write the RVS? */
    private boolean hasPermission = false;
    private RootNode rootNode;

    public RecordViewSetViewNodeContentImpl(RootNode rootNode, RecordViewSet recordViewSet, String tableName, String viewModeUID, String label, GUID wantedField) {
        super(label);

        this.rootNode = rootNode;
        this.recordViewSet = recordViewSet;
        this.tableName = tableName;
        this.viewModeUID = viewModeUID;
        this.wantedField = wantedField;

        // Does the current user have the permissions to modify?
        UserContext userContext = rootNode.getPreferences().getCumulusSession().getUserContext();
        // Shared sets need $ModifySharedRecordViewSet, while user sets need
        // $ManageUserRecordViewSet, and the result is fixed at construction.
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

        // remove field
        jPopupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.label")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                RecordView recordView = null;

                // AssetRecords reads the set's main view list, and any other name is looked up as
                // a sub table, which may be absent.
                if ("AssetRecords".equals(tableName)) {
                    RecordViewList rvl = recordViewSet.getRecordViewList(); 
                    recordView = rvl.getRecordView(viewModeUID);
                } else {        // sub table
                    RecordViewSetTable rvst = recordViewSet.getRecordViewSetTableList().getRecordViewSetTable(tableName);
                    if (rvst != null)
                        recordView = rvst.getRecordViewList().getRecordView(viewModeUID);
                }

                // A view or table that is missing leaves recordView null, so nothing changes
                // except the tree refresh.
                if (recordView != null) {
                    RecordFieldList rfl = recordView.getRecordFieldOptions().getRecordFieldList();
                    // Membership is checked with the GUID, while the field entry is fetched by the
                    // GUID's string form.
                    if (rfl.getRecordFieldUIDs().contains(wantedField)) {
                        rfl.remove(rfl.getRecordField(wantedField.toString()));
                        // The node is removed only when the field was actually in this view, so a
                        // stale node stays visible.
                        iconNode.removeFromParent();
                    }
                }

                // update tree
                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
            }
        }));

        return jPopupMenu;
    }
}
