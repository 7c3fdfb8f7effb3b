/*
 * Button action whose label doubles as its mode: it reads as deactivate while the lead selected
 * field is Selected and as activate otherwise, and a tree selection listener keeps it current.
 * Clicking sets each selected field node to the mode the label showed, then flips the label, so
 * repeated clicks toggle the selection on and off.
 */
package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ActivateDeactivateAction extends AbstractAction
{
        private static final BundleHelper bundleHelper = BundleHelper.getInstance(ActivateDeactivateAction.class.getClassLoader(), "javautils");
        protected String activateLabel;
        protected String deactivateLabel;

        private JTree tree;

        public ActivateDeactivateAction(JTree tree)
        {
                this.tree = tree;
                activateLabel = bundleHelper.getStringFromBundle("fieldselectionpanel.actions.activate.label");
                deactivateLabel = bundleHelper.getStringFromBundle("fieldselectionpanel.actions.deactivate.label");
                // Starts in deactivate mode, matching the Selected state new field nodes begin
                // with.
                putValue(AbstractAction.NAME, deactivateLabel);
                tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
                        public void valueChanged(TreeSelectionEvent e)
                        {
                                // Only the lead path decides the label; other selected rows may
                                // have a different state, yet a click treats them all alike.
                                TreePath selectionPath = tree.getSelectionPath();
                                if (selectionPath != null)
                                {
                                        Object lastPathComponent = selectionPath.getLastPathComponent();
                                        // Tristate and Unselected both give the activate label, so
                                        // the next click fully selects a partly selected
                                        // sub-table.
                                        if (lastPathComponent instanceof FieldDefinitionNode)
                                                putValue(AbstractAction.NAME, ((FieldDefinitionNode)lastPathComponent).getState() ==
                                                                              TristateCheckBox.State.Selected ?
                                                                              deactivateLabel : activateLabel);
                                }
                        }
                });
        }

        public void actionPerformed(ActionEvent e)
        {
                String currentLabel = (String)getValue(AbstractAction.NAME);
                // Identity comparison: this class only ever stores one of the two label objects
                // under NAME, so no string compare is needed.
                boolean activate = (currentLabel == activateLabel);
                TreePath[] selectionPaths = tree.getSelectionPaths();
                if (selectionPaths != null)
                {
                        for (TreePath selectionPath : selectionPaths)
                        {
                                Object lastPathComponent = selectionPath.getLastPathComponent();
                                // setState with false pushes the state down to the node's children
                                // and then re-derives the states of its ancestors.
                                if (lastPathComponent instanceof FieldDefinitionNode)
                                {
                                        ((FieldDefinitionNode)lastPathComponent).setState(activate ? TristateCheckBox.State.Selected : TristateCheckBox.State.Unselected, false);
                                        ((DefaultTreeModel)tree.getModel()).nodeChanged((TreeNode)lastPathComponent);
                                }
                        }
                }
                putValue(AbstractAction.NAME, activate ? deactivateLabel : activateLabel);
                // nodeChanged refreshes only each changed row; reinstalling the tree UI redraws
                // the ancestors and children whose states changed through propagation.
                SwingUtilities.updateComponentTreeUI(tree);
        }
}
