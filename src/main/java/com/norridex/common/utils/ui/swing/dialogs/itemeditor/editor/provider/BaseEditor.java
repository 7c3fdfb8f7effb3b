/*
 * Supplies layout defaults for the field editors: no label offset, no extra insets (null) and
 * horizontal fill, leaving value handling to subclasses.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public abstract class BaseEditor implements Editor {
    @Override
    public int getFieldNameTopOffset() { return 0; }

    @Override
    public Insets getAdditionalEditorInsets() { return null; }

    @Override
    public int getEditorFillMode() { return GridBagConstraints.HORIZONTAL; }
}
