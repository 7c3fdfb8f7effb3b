/*
 * Represents one metadata template in the field editor's tree of templates that reference a field,
 * and lets the user remove that field (wantedField) from the template. The constructor finds the
 * template whose name equals the node label in
 * MetadataTemplatesNodeContentImpl.getMetadataTemplates and sets hasPermission from that
 * template's shared flag. supportsJPopupMenu and getJPopupMenu read the flag, and the popup's
 * action deletes the template entry and detaches this node together.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.metadatatemplates;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntryList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MetadataTemplateNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");
    private GUID wantedField;
    private Preferences preferences;
    /**
     * Stays false when no template name equals the label, so such a node shows no popup; it is
     * computed once in the constructor and not checked again when the menu opens.
     */
    private boolean hasPermission = false;
    private RootNode rootNode;

    public MetadataTemplateNodeContentImpl(RootNode rootNode, Preferences preferences, String label, GUID wantedField) {
        super(label);
        this.rootNode = rootNode;
        this.preferences = preferences;
        this.wantedField = wantedField;
        // check if we have permission to modify the metadatatemplate
        for (MetadataTemplate metadataTemplate : MetadataTemplatesNodeContentImpl.getMetadataTemplates(preferences.getServerRoot())) {
            if (metadataTemplate.getName().equals(label)) {
                UserContext userContext = preferences.getCumulusSession().getUserContext();
                // A shared template needs the shared-modify server permission and a user template
                // needs the manage-user permission; equal strings always collate as equal, so the
                // sorted set holds at most one template with this name and at most one pass sets
                // the flag.
                hasPermission = metadataTemplate.isShared() ? userContext.hasServerPermission("$ModifySharedMetadataTemplate") : userContext.hasServerPermission("$ManageUserMetadataTemplates");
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
                // The label is used as the template name, and the template is looked up again when
                // the item is clicked, so the action works on the current template list.
                String setName = MetadataTemplateNodeContentImpl.this.getName();
                for (MetadataTemplate metadataTemplate : MetadataTemplatesNodeContentImpl.getMetadataTemplates(preferences.getServerRoot())) {
                    if (metadataTemplate.getName().equals(setName)) {
                        MetadataTemplateEntryList metadataTemplateEntryList = metadataTemplate.getMetadataTemplateEntryList();
                        // A click after the field is already gone changes neither the entry list
                        // nor the tree.
                        if (metadataTemplateEntryList.getEntryGUIDs().contains(wantedField)) {
                            metadataTemplateEntryList.delete(metadataTemplateEntryList.getEntry(wantedField.toString()));
                            iconNode.removeFromParent();
                        }
                    }
                }
                // Runs even when nothing matched; the node was detached above only if an entry was
                // deleted.
                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
            }
        }));
        return popupMenu;
    }
}
