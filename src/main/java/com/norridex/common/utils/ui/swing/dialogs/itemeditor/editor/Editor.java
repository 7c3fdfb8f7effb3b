package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * In the implementations here, getEditorComponent creates the component. It must run before
 * updateEditorComponent, saveEditorComponent or requestFocusInWindow, because those use that
 * component.
 */
public interface Editor {
    /**
     * @param fieldLayout      Optional field layout used for swing component size constraints
     * @return Editor component instance for item detail view
     */
    JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener updateEnabledListener);

    /**
     * @return Number of pixels to shift editor label to better match its field's value
     */
    int getFieldNameTopOffset();

    /**
     * @return Extra space insets for the editor component
     */
    Insets getAdditionalEditorInsets();

    /**
     * @return GBL value to use for the 'fill' parameter of the editor component's constraints
     */
    int getEditorFillMode();

    /**
     * @return Table renderer component used to render this field's value
     */
    TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout);

    /**
     * @param readOnly        Whether the editor must not allow editing the value
     */
    void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly);

    /**
     * Implementations here write only when the value changed since the last updateEditorComponent
     * and the field is editable. Otherwise the item is left untouched.
     */
    void saveEditorComponent(FieldDefinition fieldDefinition, Item item);

    void requestFocusInWindow();
}
