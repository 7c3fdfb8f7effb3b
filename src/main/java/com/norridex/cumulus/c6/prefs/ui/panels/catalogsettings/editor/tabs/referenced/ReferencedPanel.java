/*
 * Shows, in a scrolling tree, the sets that reference one catalog field. A RootNode is built for
 * the field and wrapped in a DefaultTreeModel and JTree. The tree gets icon rendering and a
 * popup-menu mouse listener, then fills the whole panel.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tree.IconNodePopupMenuMouseListener;
import com.norridex.common.utils.ui.swing.tree.IconNodeRenderer;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class ReferencedPanel extends JPanel
{
	public ReferencedPanel(Preferences preferences, CatalogFieldList fieldList, CatalogField field)
	{
		initComponents(preferences, fieldList, field);
	}

	//-------------------------------------------------------------------------

	private void initComponents(Preferences preferences, CatalogFieldList fieldList, CatalogField field)
	{
		this.setLayout(new GridBagLayout());

		// The list mode picks the branch: RECORD_FIELD_LIST makes RootNode search RVS, MT and PS
		// sets, and any other mode makes it search only CVS sets.
		RootNode root = new RootNode(preferences, field, fieldList.getFieldListMode() == CatalogFieldList.FieldListMode.RECORD_FIELD_LIST);
		DefaultTreeModel dtm = new DefaultTreeModel(root);
		JTree tree = new JTree(dtm);
		// The JTree can only be made after its root, so it is handed back here; RootNode.getTree
		// returns null until this call.
		root.setTree(tree);
		tree.setCellRenderer(new IconNodeRenderer());
		tree.addMouseListener(new IconNodePopupMenuMouseListener());
		// With the root hidden and handles shown, the per-type nodes appear as top-level entries
		// that can be expanded.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		ComponentHelper.expandFirstTreeLevel(root, tree);

		JScrollPane treeScrollPane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Weights of 1.0 with BOTH fill let the scroll pane take all spare space, inside a
		// 10-pixel margin on every side.
		this.add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
	}
}
