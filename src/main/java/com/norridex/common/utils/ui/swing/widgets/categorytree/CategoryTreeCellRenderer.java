/*
 * Renders category tree rows as tristate check boxes showing a CategoryItemNode's text and state;
 * any other value, such as the hidden root, renders with empty text and unselected.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;

class CategoryTreeCellRenderer extends TristateCheckBox.TristateTreeCellRenderer
{
	@Override
    protected void updateTristate(TristateCheckBox tristateCheckBox, Object value)
    {
        if (value instanceof CategoryItemNode)
		{
            CategoryItemNode setIconNode = (CategoryItemNode) value;
        	tristateCheckBox.setText(value.toString());
			tristateCheckBox.setState(setIconNode.getState());
		}
		else
		{
			tristateCheckBox.setText("");
			tristateCheckBox.setState(TristateCheckBox.State.Unselected);
		}

    }
}
