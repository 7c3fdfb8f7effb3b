/*
 * Tree-node content for one record view set, found by matching its name against this node's label,
 * in a tree of places that reference one field (wantedField). The constructor looks that set up
 * through RecordViewSetsNodeContentImpl and stores whether the current user may edit it, and
 * supportsJPopupMenu reports that flag. getJPopupMenu copies in the shared "add to view" entries
 * and, when this node has children, adds a "remove all" action. That action strips wantedField
 * from every view list of the set, main list and sub tables, then detaches this node and refreshes
 * the tree's UI.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.recordviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.prefs.RecordViewSetTable;
import com.norridex.cumulus.prefs.RecordViewSetTableList;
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

public class RecordViewSetNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");

    /**
     * Server preferences root that the record view sets are read from when the popup is built and
     * again when the remove action runs.
     */
    private ServerRoot serverRoot;
    /**
     * The field whose placement in views this node shows and edits.
     */
    private GUID wantedField;

    /** Does the current user have permissions to write the RVS? */
    private boolean hasPermission = false;
    /**
     * Source of the preferences, session and JTree used for permission checks and refreshing.
     */
    private RootNode rootNode;

    /**
     * The label doubles as the record view set name, so the constructor can find the set by
     * comparing names.
     */
    public RecordViewSetNodeContentImpl(RootNode rootNode, ServerRoot serverRoot, String label, GUID wantedField) {
        super(label);

        this.rootNode = rootNode;
        this.serverRoot = serverRoot;
        this.wantedField = wantedField;

        Preferences prefs = rootNode.getPreferences();
        // If no set has this name, hasPermission stays false and no popup is offered; if several
        // match, the last one checked decides the flag.
        for (RecordViewSet rvs : RecordViewSetsNodeContentImpl.getRecordViewSets(prefs.getServerRoot())) {
            if (rvs.getName().equals(label)) {
                // Does the current user have the permissions to modify?
                UserContext userContext = prefs.getCumulusSession().getUserContext();
                // Shared sets need $ModifySharedRecordViewSet, while user sets need
                // $ManageUserRecordViewSet.
                hasPermission = rvs.isShared()
                        ? userContext.hasServerPermission("$ModifySharedRecordViewSet")                     // shared
                                : userContext.hasServerPermission("$ManageUserRecordViewSet");      // not shared
            }
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsJPopupMenu() {
        // The flag is computed once in the constructor, so permission changes after the node is
        // built are not reflected here.
        return hasPermission;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JPopupMenu getJPopupMenu() {
        JPopupMenu jPopupMenu = new JPopupMenu();

        // Captured as final so the remove action, which runs later on click, can find the set by
        // the same name.
        final String setName = getName();
        for (RecordViewSet recordViewSet: RecordViewSetsNodeContentImpl.getRecordViewSets(serverRoot)) {
            if (recordViewSet.getName().equals(setName)) { 

                // Filled by findAllSubTableDisplayNames with sub-table display names, which the
                // add-menu builder uses as captions.
                Map<String, String> tableNameCaptions = new HashMap<>();
                TableDescriptor.findAllSubTableDisplayNames(rootNode.getPreferences().getMultiRecordItemCollection(), true, false, true, tableNameCaptions);

                // The builder is given this node's parent tree node, and it can return null, in
                // which case no add entries appear.
                JMenu menuAdd = RecordViewSetsNodeContentImpl.getAddToRVSViewMenu(serverRoot, tableNameCaptions, recordViewSet, wantedField, (IconNode)iconNode.getParent(), rootNode);      // may be null

                if (menuAdd != null) {
                    // getMenuComponents returns an array, so moving each component into this popup
                    // (which detaches it from menuAdd) does not disturb the loop.
                    for (Component menuComponent : menuAdd.getMenuComponents())
                        jPopupMenu.add(menuComponent);
                }

                // "Remove all" is offered only when this node has child nodes under it.
                if (iconNode.getChildCount() > 0) {
                    // The separator goes in only when add entries come before it, so the menu
                    // never starts with a separator.
                    if (jPopupMenu.getComponentCount() > 0)
                        jPopupMenu.addSeparator();

                    // remove field
                    jPopupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {

                            // The sets are fetched again at click time instead of reusing the one
                            // found while building the menu, so the removal acts on the current
                            // preferences.
                            for (RecordViewSet recordViewSet: RecordViewSetsNodeContentImpl.getRecordViewSets(serverRoot)) {
                                if (recordViewSet.getName().equals(setName)) {

                                    // assetrecords sub table
                                    RecordViewSetsNodeContentImpl.removeFromAllViews(recordViewSet.getRecordViewList(), wantedField);

                                    // sub tables
                                    RecordViewSetTableList recordViewSetTableList = recordViewSet.getRecordViewSetTableList();
                                    // With no sub tables this loop runs zero times, and only the
                                    // main view list is cleaned.
                                    for (String tableName: recordViewSetTableList.getRecordViewSetTableNames()) {   // could be zero
                                        RecordViewSetTable rvst = recordViewSetTableList.getRecordViewSetTable(tableName);
                                        RecordViewSetsNodeContentImpl.removeFromAllViews(rvst.getRecordViewList(), wantedField);
                                    }

                                    // The node is detached only when a set with this name still
                                    // exists at click time.
                                    iconNode.removeFromParent();
                                }
                            }

                            // update tree
                            SwingUtilities.updateComponentTreeUI(rootNode.getTree());
                        }
                    }));
                }
            }
        }

        // If no set matches the name, the popup is returned empty.
        return jPopupMenu;
    }
}
