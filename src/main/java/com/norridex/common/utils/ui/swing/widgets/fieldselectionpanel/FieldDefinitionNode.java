/*
 * Tree node wrapping one field definition and a three-way check state; for sub-table fields it
 * builds its own subtree from the catalog layout of the referenced table. A state change flows
 * down to every descendant and then back up, where each ancestor re-derives its state from its
 * children. A parent is Selected or Unselected only when all its children agree, and Tristate
 * otherwise. The tree is read back as a map of chosen fields per table, and it is loaded from or
 * saved to a field list keyed by table name.
 */
package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.prefs.FieldList;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class FieldDefinitionNode extends IconNode
{
        private FieldDefinitionNode parent;
        private FieldDefinition fieldDefinition;
        /**
         * New nodes start Selected, so a freshly built tree has every field chosen.
         */
        private TristateCheckBox.State state = TristateCheckBox.State.Selected;

        FieldDefinitionNode(FieldDefinitionNode parent, FieldDefinition fieldDefinition)
        {
                this.parent = parent;
                this.fieldDefinition = fieldDefinition;
                // field type 10: sub table, its fields become child nodes
                if (fieldDefinition.getFieldType() == 10)
                {
                        String valueTableName = fieldDefinition.getValueTableName();
                        Layout layout = fieldDefinition.getLayout().getCatalog().getLayout(valueTableName);
                        // Children are ordered by TableFirstComparator; the TreeSet also drops any
                        // definition the comparator ranks equal to one already present.
                        Set<FieldDefinition> foundChildren = new TreeSet<>(new TableFirstComparator());
                        for (FieldDefinition fieldDefinitionFound : layout)
                                foundChildren.add(fieldDefinitionFound);
                        // Each child constructor recurses, so nested sub-tables are expanded to
                        // any depth.
                        for (FieldDefinition definition : foundChildren)
                                add(new FieldDefinitionNode(this, definition));
                }
        }

        public FieldDefinition getFieldDefinition()
        {
                return fieldDefinition;
        }

        public String toString()
        {
                return fieldDefinition.getName();
        }

        public TristateCheckBox.State getState()
        {
                return state;
        }

        public void nextState()
        {
                // Unselected goes to Selected, Selected to Unselected, and Tristate also to
                // Unselected, so the first toggle clears a mixed sub-table.
                setState(state == TristateCheckBox.State.Unselected ? TristateCheckBox.State.Selected :
                         state == TristateCheckBox.State.Selected ? TristateCheckBox.State.Unselected :
                         TristateCheckBox.State.Unselected, false);
        }

        protected void setState(TristateCheckBox.State state, boolean inheritedFromParent)
        {
                this.state = state;
                // Children receive the state with inheritedFromParent set, so they skip the upward
                // pass; only the node where the change started asks its parent to re-derive.
                int count = getChildCount();
                for (int i = 0; i < count; i++)
                {
                        FieldDefinitionNode childNode = (FieldDefinitionNode)getChildAt(i);
                        if (childNode != null)
                                childNode.setState(state, true);
                }
                if (parent != null && !inheritedFromParent)
                        parent.validateState();
        }

        private void validateState()
        {
                // Starts at the first child's state and becomes Tristate at the first
                // disagreement; for example, children Selected and Unselected give Tristate, while
                // Selected and Selected give Selected.
                TristateCheckBox.State resultingState = null;
                int count = getChildCount();
                for (int i = 0; i < count; i++)
                {
                        FieldDefinitionNode childNode = (FieldDefinitionNode)getChildAt(i);
                        TristateCheckBox.State childState = childNode.getState();
                        if (resultingState == null)
                                resultingState = childState;
                        else if (resultingState != childState)
                        {
                                resultingState = TristateCheckBox.State.Tristate;
                                break;
                        }
                }
                state = resultingState;
                // Recurses up to the root, since a changed state here can change every ancestor.
                if (parent != null)
                        parent.validateState();
        }

        public void getSelectedChildren(Map<String, Set<FieldDefinition>> result)
        {
                int count = getChildCount();
                for (int i = 0; i < count; i++)
                {
                        FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode)getChildAt(i);
                        // Tristate children count as chosen, so a partly selected sub-table and
                        // its own entries are reported.
                        if (fieldDefinitionNode.getState() != TristateCheckBox.State.Unselected)
                        {
                                // Entries are keyed by this node's value table name, not the
                                // child's; a chosen nested sub-table child is added under this
                                // table, and the recursion puts its own children under its table
                                // name.
                                Set<FieldDefinition> fieldDefinitions = result.get(fieldDefinition.getValueTableName());
                                if (fieldDefinitions == null)
                                {
                                        fieldDefinitions = new HashSet<>();
                                        result.put(fieldDefinition.getValueTableName(), fieldDefinitions);
                                }
                                fieldDefinitions.add(fieldDefinitionNode.fieldDefinition);
                                fieldDefinitionNode.getSelectedChildren(result);
                        }
                }
        }

        public void loadFromList(FieldList fieldList)
        {
                String subTableName = fieldDefinition.getValueTableName();
                // A leaf child becomes Selected exactly when its GUID is in the list's set for
                // this node's table.
                Set<GUID> fields = fieldList.getFields(subTableName);
                int count = getChildCount();
                for (int i = 0; i < count; i++)
                {
                        FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode)getChildAt(i);
                        // Sub-table children hold no GUID in the list; they are reset, then filled
                        // from their own table's entry, and validateState derives their final
                        // state from their children.
                        if (fieldDefinitionNode.fieldDefinition.getFieldType() == 10)
                        {
                                // When selected, we don't initially select all children
                                fieldDefinitionNode.setState(TristateCheckBox.State.Unselected, false);
                                fieldDefinitionNode.loadFromList(fieldList);
                        }
                        else
                                fieldDefinitionNode.setState(fields.contains(fieldDefinitionNode.fieldDefinition.getFieldUID()) ?
                                                             TristateCheckBox.State.Selected :
                                                             TristateCheckBox.State.Unselected, false);
                }
        }

        public void saveToList(FieldList fieldList)
        {
                String subTableName = fieldDefinition.getValueTableName();
                Set<GUID> fields = new HashSet<>();
                int count = getChildCount();
                for (int i = 0; i < count; i++)
                {
                        FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode)getChildAt(i);
                        // Sub-table children write their own table entries and add no GUID here.
                        if (fieldDefinitionNode.fieldDefinition.getFieldType() == 10)
                                fieldDefinitionNode.saveToList(fieldList);
                        else if (fieldDefinitionNode.getState() == TristateCheckBox.State.Selected)
                                fields.add(fieldDefinitionNode.fieldDefinition.getFieldUID());
                }
                // Replaces this table's entry with the collected set, so an empty set is still
                // written when no leaf is Selected.
                fieldList.setFields(subTableName, fields);
        }
}
