/*
 * Builds a tree tab of the add-field dialog and reports which fields the user picked. Construction
 * asks the dialog for its modules and for the fields of each one, both sorted by the dialog, and
 * puts one module node under a labelled root with field nodes below each module. Every selection
 * change notifies the tab's listeners, so the dialog can re-check isValidForOk. getSelectedFields
 * turns the current selection into a list of fields: a selected field counts once, and a selected
 * root or module node counts all the fields below it.
 */
package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.INodeContent;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.IconNodeRenderer;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.ejp.webalbum.WebAlbumApplication;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.FieldDescriptor;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tree.FieldNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tab for picking fields by module: one node per module, its fields below it. Selecting a module
 * selects all its fields.
 */
public class ModulesTree extends AddFieldTab
{
    private JTree                                           tree;
    private AddFieldDialog                                  addFieldDialog;
    private BundleHelper                                    bundleHelper;

    public ModulesTree(AddFieldDialog addFieldDialog)
    {
        this.addFieldDialog = addFieldDialog;
        this.bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
        initComponents();
    }

    @Override
    public boolean isValidForOk()
    {
        // Any selected node counts here, including the root or a module node, because
        // getSelectedFields expands those into their fields.
        return tree.getSelectionPath() != null;
    }

    protected void initComponents()
    {
        setLayout(new GridBagLayout());
        IconNode root = new IconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tree.modulesroot.label", false)), true, null);
        // Each module is also a FieldDescriptor; only its module name and module UID are read
        // here.
        Collection modules = addFieldDialog.getSortedModules(addFieldDialog.getModules());
        for (Object module : modules)
        {
            FieldDescriptor moduleDescriptor = (FieldDescriptor) module;
            IconNode moduleNode = new IconNode(new ModuleNode(moduleDescriptor), true, null);
            // Fields are fetched by module UID, so each field node sits under the module whose UID
            // the dialog matched it to.
            Collection fields = addFieldDialog.getSortedFields(addFieldDialog.getFieldsOfModule(moduleDescriptor.getModuleUID()));
            for (Object field : fields)
                moduleNode.add(new IconNode(new FieldNode((FieldDescriptor) field, addFieldDialog.getFieldRendererProvider()), false, null));
            root.add(moduleNode);
        }
        tree = new JTree(new DefaultTreeModel(root));
        tree.setCellRenderer(new IconNodeRenderer());
        // Fired on every selection change, including a cleared selection, so the dialog can enable
        // or disable OK through isValidForOk.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e)
            {
                fireStateChanged();
            }
        });
        // A weight of 1.0 on both axes with BOTH fill lets the scroll pane take all of the tab's
        // space.
        add(new JScrollPane(tree), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 7, 5), 0, 0));
    }

    /**
     * The fields of all selected nodes, each once (by field UID).
     */
    public Collection<FieldDescriptor> getSelectedFields()
    {
        // Keying by field UID removes repeats, and LinkedHashMap keeps the order in which fields
        // are first reached. For example, selecting module A (fields f1, f2) and also f2 yields
        // [f1, f2], not [f1, f2, f2].
        Map<String, FieldDescriptor> result = new LinkedHashMap<String, FieldDescriptor>();
        // Null when nothing is selected, which gives an empty result.
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null)
            for (TreePath path : paths)
                collect((IconNode) path.getLastPathComponent(), result);
        return result.values();
    }

    private void collect(IconNode iconNode, Map<String, FieldDescriptor> result)
    {
        INodeContent nodeContent = iconNode.getNodeContent();
        // Field nodes end the recursion. The root and ModuleNode entries fall to the else branch
        // and add all their descendants, so selecting the root returns every field of every
        // module.
        if (nodeContent instanceof FieldNode)
        {
            FieldDescriptor fieldDescriptor = ((FieldNode) nodeContent).getFieldDescriptor();
            result.put(fieldDescriptor.getFieldUID(), fieldDescriptor);
        }
        else
        {
            for (Enumeration children = iconNode.children(); children.hasMoreElements();)
                collect((IconNode) children.nextElement(), result);
        }
    }

    /**
     * Labels a module node with the module's name in the language
     * WebAlbumApplication.CUMULUS_LANGUAGE_ID.
     */
    private static class ModuleNode extends NodeContentImpl
    {
        public ModuleNode(FieldDescriptor moduleDescriptor)
        {
            super(moduleDescriptor.getModuleName(WebAlbumApplication.CUMULUS_LANGUAGE_ID));
        }
    }
}
