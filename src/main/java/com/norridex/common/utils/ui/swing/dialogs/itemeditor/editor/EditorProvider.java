package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

/**
 * Creates the editor for one kind of field.
 */
public interface EditorProvider {
	public Editor createEditor();
}
