/*
 * Builds the parent tree node that groups the metadata templates referencing one record field, and
 * its context menu for adding that field to templates or removing it from them. The constructor
 * reads both server permissions once. getJPopupMenu builds a new menu on each call: one add item
 * for each modifiable template that lacks the field, then a remove-all item if the node has
 * children. Both actions change the templates' entry lists and this node's children together and
 * then refresh the tree. The static getMetadataTemplates merges shared and current-user templates
 * into one name-sorted set, which the child node class also uses.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.metadatatemplates;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntryList;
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

public class MetadataTemplatesNodeContentImpl extends NodeContentImpl {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");
    private GUID wantedField;
    private Preferences preferences;
    private boolean hasModifySharedPermission;
    private boolean hasModifyUserPermission;
    private RootNode rootNode;

    public MetadataTemplatesNodeContentImpl(RootNode rootNode, Preferences preferences, String label, GUID wantedField) {
        super(label);
        this.rootNode = rootNode;
        this.preferences = preferences;
        this.wantedField = wantedField;
        UserContext userContext = preferences.getCumulusSession().getUserContext();
        // check if we have permission to modify the metadatatemplate
        hasModifySharedPermission  = userContext.hasServerPermission("$ModifySharedMetadataTemplate");
        hasModifyUserPermission  = userContext.hasServerPermission("$ManageUserMetadataTemplates");
    }

    public boolean supportsJPopupMenu() {
        // Holding either permission is enough for a menu, even if getJPopupMenu then finds no
        // template to add to and no children, which yields an empty menu.
        return hasModifySharedPermission || hasModifyUserPermission;
    }

    public JPopupMenu getJPopupMenu() {
        ServerRoot serverRoot = preferences.getServerRoot();
        JPopupMenu popupMenu = new JPopupMenu();
        for (MetadataTemplate metadataTemplate : getMetadataTemplates(serverRoot)) {
            // Only templates that lack the field get an add item; the test below then checks the
            // shared-template or user-template permission, depending on the template's shared
            // flag.
            if (! metadataTemplate.getMetadataTemplateEntryList().getEntryGUIDs().contains(wantedField)) {
                boolean shared = metadataTemplate.isShared();
                if ((shared && hasModifySharedPermission) || (! shared && hasModifyUserPermission)) {
                    String metadataTemplateName = metadataTemplate.getName();
                    popupMenu.add(new JMenuItem(new AbstractAction(metadataTemplateName) {
                        public void actionPerformed(ActionEvent e) {
                            // The global definition map is keyed by the GUID's string form; if the
                            // field has no definition there, the click does nothing.
                            Map<String, FieldDefinition> guid2fielddef = preferences.getGlobalRecordFieldDefinitionMap();
                            FieldDefinition fieldDefinition = guid2fielddef.get(wantedField.toString());
                            if (fieldDefinition != null) {
                                metadataTemplate.getMetadataTemplateEntryList().createEntry(fieldDefinition);
                                // The new child reuses this node's icon, and its constructor
                                // checks its permission again by template name.
                                iconNode.add(new IconNode(new MetadataTemplateNodeContentImpl(rootNode, preferences, metadataTemplateName, wantedField), true, iconNode.getIcon()));
                                SwingUtilities.updateComponentTreeUI(rootNode.getTree());
                            }
                        }
                    }));
                }
            }
        }
        // The separator appears only when add items come before it; for example, with two children
        // and no template to add to, the menu holds just the remove-all item.
        if (iconNode.getChildCount() > 0) {
            if (popupMenu.getComponentCount() > 0) {
                popupMenu.addSeparator();
            }
            popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {
                public void actionPerformed(ActionEvent e) {
                    // All children are dropped first and then partly rebuilt: templates the user
                    // may not modify keep the field and are added back in name order, while the
                    // others lose the field and are not added back.
                    iconNode.removeAllChildren();
                    for (MetadataTemplate metadataTemplate : getMetadataTemplates(serverRoot)) {
                        MetadataTemplateEntryList metadataTemplateEntryList = metadataTemplate.getMetadataTemplateEntryList();
                        if (metadataTemplateEntryList.getEntryGUIDs().contains(wantedField)) {
                            boolean shared = metadataTemplate.isShared();
                            if ((shared && hasModifySharedPermission) || (! shared && hasModifyUserPermission)) {
                                metadataTemplateEntryList.delete(metadataTemplateEntryList.getEntry(wantedField.toString()));
                            } else {
                                iconNode.add(new IconNode(new MetadataTemplateNodeContentImpl(rootNode, preferences, metadataTemplate.getName(), wantedField), true, iconNode.getIcon()));
                            }
                        }
                    }
                    SwingUtilities.updateComponentTreeUI(rootNode.getTree());
                }
            }));
        }
        return popupMenu;
    }

    public static SortedSet<MetadataTemplate> getMetadataTemplates(ServerRoot serverRoot) {
        SortedSet<MetadataTemplate> result = new TreeSet<MetadataTemplate>(new Comparator<MetadataTemplate>() {
            // One collator is fetched for each set, so ordering and duplicate detection follow its
            // rules rather than plain String order.
            Collator coll = Preferences.getCollator();
            public int compare(MetadataTemplate o1, MetadataTemplate o2) {
                return coll.compare(o1.getName(), o2.getName());
            }
        });
        // Shared server templates are added first, and TreeSet.addAll never replaces an element,
        // so a user template whose name the collator treats as equal to a shared one is left out.
        result.addAll(serverRoot.getServerSettings().getMetadataTemplatesList().getMetadataTemplates());
        result.addAll(serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()).getMetadataTemplatesList().getMetadataTemplates());
        return result;
    }

}
