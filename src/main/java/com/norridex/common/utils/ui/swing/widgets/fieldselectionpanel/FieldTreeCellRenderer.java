/*
 * Renders each field node as a tristate checkbox showing the field name and the node's current
 * state; any other tree value appears as an unlabelled, unchecked box.
 */
package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;

class FieldTreeCellRenderer extends TristateCheckBox.TristateTreeCellRenderer
{
        protected void updateTristate(TristateCheckBox tristateCheckBox, Object value)
        {
                if (value instanceof FieldDefinitionNode)
                {
                        FieldDefinitionNode fieldNode = (FieldDefinitionNode)value;
                        tristateCheckBox.setText(value.toString());
                        tristateCheckBox.setState(fieldNode.getState());
                }
                else
                {
                        tristateCheckBox.setText("");
                        tristateCheckBox.setState(TristateCheckBox.State.Unselected);
                }
        }
}
