/*
 * Builds the editor for subtable fields: the subtable's rows are shown as a sortable, searchable
 * table of sub-items, with edit, create and delete actions. getEditorComponent must run first,
 * because it builds the column list, the table model and the action descriptors. The columns are
 * the fields of the record view set's details view that also exist in the subtable's layout.
 * updateEditorComponent then points the model at the current field and enables the actions by
 * permission. The rows, sorting, creation and deletion are all handled by the ItemEditor, through
 * the subtable's field UID, so the model keeps no rows of its own.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorRegistry;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.tables.TableSorter;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.SortFieldDescriptor;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordFieldOptions;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * EditorProvider for Subtables
 */
public class TableEditorProvider implements EditorProvider {
	
	/**
	 * One resource bundle serves the three action labels and the ActionTable's own texts.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(TableEditorProvider.class.getClassLoader(), "javautils");
	
    @Override
    public Editor createEditor() {
        return new TableEditor();
    }
    
    /**
     * A table name that is exactly "AssetRecords" takes the view set's main record view list; any
     * longer name with that prefix takes the view list of a view set table created under that
     * name. Either way, the details view's field list is returned, and any other table name gives
     * null.
     */
    private RecordFieldList getFieldUIDs(CumulusSession cumulusSession, String recordViewSetName, String tableName) {
    	if(tableName.startsWith("AssetRecords")) {
            RecordViewList recordList = null;
            RecordViewSet recordViewSet = cumulusSession.getPreferences().getRecordViewSet(recordViewSetName);
    		if (tableName.length() == "AssetRecords".length()) {
                recordList = recordViewSet.getRecordViewList();
    		}
    		else {
                recordList = recordViewSet.getRecordViewSetTableList().createRecordViewSetTable(tableName, tableName).getRecordViewList();
    		}
            // Only the details view decides which fields become columns and in what order.
            RecordFieldOptions recordFieldOptions = recordList.createRecordView("com.norridex.recordviewsets.views.DetailsView", 0).getRecordFieldOptions();
			return recordFieldOptions.getRecordFieldList();
    	}

    	return null;
    }
    
    /**
     * Editor for subtable values.
     */
    private class TableEditor extends BaseEditor 
    {
        /**
         * Kept for the actions, which send every change straight to the item editor.
         */
        private ItemEditor itemEditor;
        public ActionTable<Item> actionTable;
        public SubTableModel subTableModel;

        /**
         * These three are kept so updateEditorComponent can switch them on or off by permission on
         * each update.
         */
        private ActionDescriptorWithEnabling editActionDescriptor;
        private ActionDescriptorWithEnabling createActionDescriptor;
        private ActionDescriptorWithEnabling deleteActionDescriptor;

        @Override
        public JComponent getEditorComponent(FieldDefinition fieldDef, String viewSet, RecordField recordField,
                ItemEditor itemEditor, ChangeListener l) {

            this.itemEditor = itemEditor;
            
            // The columns come from the details view of the view set, limited to the fields of the subtable layout.
            RecordFieldList recordFieldList = getFieldUIDs(fieldDef.getCumulusSession(), viewSet, fieldDef.getValueTableName());
            List<GUID> fieldUIDs = recordFieldList.getRecordFieldUIDs();
            Layout subLayout = null;
            try {
				subLayout = fieldDef.getLayout().getCatalog().getLayout(fieldDef.getValueTableName());
				// Drops the view fields that the subtable layout lacks, keeping the view's order;
				// getFieldDefinition below then only gets UIDs it knows.
				fieldUIDs.retainAll(subLayout.getFieldUIDs());
			} catch (CumulusException e) {
				// A layout lookup that fails leaves no columns to build, so it is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
            // The names run parallel to fieldUIDs: entry i titles column i.
            List<String> names = new ArrayList<>(fieldUIDs.size());
            for(GUID fieldUID : fieldUIDs) {
            	names.add(subLayout.getFieldDefinition(fieldUID).getName());
            }
            
            // The model gets the same UID list and names, so column index i means the same field
            // in the model, the renderers and the sorting.
            subTableModel = new SubTableModel(itemEditor, subLayout, fieldUIDs, names, recordFieldList);

            ArrayList<ActionDescriptor> actions = new ArrayList<>();
            Action editAction = new EditAction();
            // Edit needs exactly one selected row; create needs none; delete needs a selection and
            // accepts several rows.
            editActionDescriptor = new ActionDescriptorWithEnabling(editAction, true, false);
            createActionDescriptor = new ActionDescriptorWithEnabling(new CreateAction(), false, false);
            deleteActionDescriptor = new ActionDescriptorWithEnabling(new DeleteAction(), true, true);
            actions.add(editActionDescriptor);
            actions.add(createActionDescriptor);
            actions.add(deleteActionDescriptor);

            // Double-clicking a row triggers the edit action, which is passed here as the default
            // action.
            actionTable = new ActionTable<Item>(subTableModel, ActionTable.MODE_SORTABLE | ActionTable.MODE_SEARCH_BAR | ActionTable.MODE_SKIP_OPTIMIZE_TABLE_SIZE, actions, editAction, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
            // This 2-pixel bottom border shows up in tableInsets.bottom below, so it counts in the
            // height.
            actionTable.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));

        	// The record field's line count is used as the number of visible rows, not text lines.
        	int lines = recordField.getTextNumberOfLines();
            JTable jtable = actionTable.getTable();
            // The cast relies on the table sitting inside a viewport inside a JScrollPane, the
            // usual Swing scroll pane structure.
            JScrollPane pane = ((JScrollPane)jtable.getParent().getParent());

	        // measure row height
	    	TableRendererEditor[] rendererEditors = subTableModel.getTableRenderingHints().getTableRendererEditors();
            // Rows grow to fit the tallest column renderer that is a component, so no cell gets
            // clipped.
            int rowHeight = jtable.getRowHeight();
            for(TableRendererEditor rendererEditor : rendererEditors) {
            	TableCellRenderer renderer = rendererEditor.getRenderer();
            	if(renderer instanceof JComponent)
            		rowHeight = Math.max(rowHeight, ((Component)renderer).getPreferredSize().height);
            }
            int headerHeight = jtable.getTableHeader().getPreferredSize().height;
            int scrollbarSize = pane.getHorizontalScrollBar().getPreferredSize().height;
            Insets paneInsets = pane.getInsets();
            Insets tableInsets = actionTable.getInsets();
            // Example: header 20, scrollbar 15, table insets 0 + 2, 5 lines of 18, pane insets 1 +
            // 1 give 20 + 15 + 2 + 90 + 2 = 129 pixels.
            int wantedHeight = headerHeight + scrollbarSize + tableInsets.top + tableInsets.bottom 
            		+ lines * rowHeight + paneInsets.top + paneInsets.bottom;

            // The width is unbounded so the table stretches across the form, while the equal
            // preferred and maximum height fix it at the measured number of rows.
            pane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
            pane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
            pane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
            pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

            return actionTable;
        }

        @Override
        public void updateEditorComponent(FieldDefinition fieldDef, RecordField record, Item item, boolean thumbnail) {
            
            // The field UID picks out which subtable of the edited item the model reads.
            GUID fieldUID = fieldDef.getFieldUID();
            
            // This fires a data change, so the table reloads its rows for the new item.
            subTableModel.setFieldUID(fieldUID);

            UserContext userContext = item.getCumulusSession().getUserContext();

            // Enable only if not read-only and the user has the permission for the item
            editActionDescriptor.setEnabled(!thumbnail && userContext.hasPermission("$ModifyItem", item));
            createActionDescriptor.setEnabled(!thumbnail && userContext.hasPermission("$CreateItem", item));
            deleteActionDescriptor.setEnabled(!thumbnail && userContext.hasPermission("$DeleteItem", item));

            // Makes the table re-check isActive, so the new enabled states show at once.
            actionTable.revalidateActions();

        }

        @Override
        public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDef, String name, RecordField recordField) {
            // Subtable columns get no renderer when shown inside another table.
            return null;
        }

        /**
         * Nothing is stored on save, because edits, creations and deletions already went to the
         * item editor when the actions ran.
         */
        @Override
        public void saveEditorComponent(FieldDefinition fieldDef, Item item) {
        }

        @Override
        public void requestFocusInWindow() {
            actionTable.getTable().requestFocusInWindow();
        }

        /** Edit Action */
        private class EditAction extends AbstractAction {

            public EditAction() {
                super(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.subtable.actions.edit"));
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Hands the selected sub-item to the item editor; with no item editor set, the
                // click does nothing.
                if(itemEditor != null)
                    itemEditor.setItem(actionTable.getSelectedEntry());
            }
        };

        /** Create Action */
        private class CreateAction extends AbstractAction {

            public CreateAction() {
                super(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.subtable.actions.new"));
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The item editor creates the new row in the subtable that the model currently
                // shows.
                itemEditor.createItem(subTableModel.fieldUID);
            }
        };

        /** Delete Action */
        private class DeleteAction extends AbstractAction {

            public DeleteAction() {
                super(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.subtable.actions.delete"));
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Every selected row is deleted one at a time through the item editor, then one
                // data change refreshes the table.
                List<Item> selectedRows = actionTable.getSelectedEntries();
                for (Item entry : selectedRows) {
                    itemEditor.deleteItem(subTableModel.fieldUID, entry);
                }
                subTableModel.fireTableDataChanged();
            }
        };

        /** An ActionDescriptorWithEnabling, so items can disable actions. */
        private class ActionDescriptorWithEnabling extends ActionDescriptor {

            /**
             * Starts enabled, so an action is active before the first update.
             */
            private boolean isEnabled = true;

            public ActionDescriptorWithEnabling(Action action, boolean mustHaveSelection, boolean canHaveMultipleSelections) {
                super(action, mustHaveSelection, canHaveMultipleSelections);
            }

            public void setEnabled(boolean b) {
                isEnabled = b;
            }

            @Override
            public boolean isActive(int[] selectedRows) {
                // An action is active only if the selection suits it and the permission flag
                // allows it.
                return super.isActive(selectedRows) && isEnabled;
            }
        };
    }
    
    /**
     * TableModel for the subtable.
     */
    private static class SubTableModel extends DefaultTableModel<Item> {

        private ItemEditor itemEditor;
        private Layout layout;
        private List<GUID> recordFieldUIDs;
        private TableRendererEditor[] rendererEditors;

        /**
         * Stays null until setFieldUID runs, and every row lookup depends on it.
         */
        private GUID fieldUID;

        public SubTableModel(ItemEditor itemEditor, Layout layout, List<GUID> recordFieldUIDs, List<String> names, RecordFieldList recordFieldList) {
            
            // The column names fix the model's column count, matching recordFieldUIDs.
            super(names.toArray(new String[names.size()]));

            this.itemEditor = itemEditor;
            this.layout = layout;
            this.recordFieldUIDs = recordFieldUIDs;

            // Each column's renderer is taken from the editor that the registry offers for that
            // field's type and value interpretation, so cells look as they do elsewhere.
            rendererEditors = new TableRendererEditor[recordFieldUIDs.size()];
            EditorRegistry registry = EditorRegistry.getInstance();
            for (int i = 0; i < recordFieldUIDs.size(); i++) {
                GUID recordFieldUID = recordFieldUIDs.get(i);
                // The view's record field, looked up by the UID's string, carries the display
                // options passed to the renderer.
                RecordField recordField = recordFieldList.getRecordField(recordFieldUID.toString());
                FieldDefinition fieldDef = layout.getFieldDefinition(recordFieldUID);
                EditorProvider provider = registry.getEditorProvider(fieldDef.getFieldType(), fieldDef.getValueInterpretation());
                Editor subEditor = provider.createEditor();
                TableCellRenderer rend = subEditor.getTableCellRenderer(fieldDef, "", recordField);
                rendererEditors[i] = new TableRendererEditor(names.get(i), rend);
            }
        }

        public void setFieldUID(GUID fieldUID) {
            this.fieldUID = fieldUID;
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            // The row count is read live from the item editor, so creates and deletes show after a
            // data change without copying rows.
            return itemEditor.getRowCount(fieldUID);
        }

        @Override
        protected Class getColumnClassInternal(int col) {

            GUID recordFieldUID = recordFieldUIDs.get(col);
            FieldDefinition fieldDef = layout.getFieldDefinition(recordFieldUID);
            int fieldType = fieldDef.getFieldType();
            int valueInterpr = fieldDef.getValueInterpretation();

            switch (fieldType)
            {
            case Cumulus.FieldTypeString:
                switch (valueInterpr) {
                case 10: // user UID
                    return UserUIDFieldValue.class;
                default:
                    return String.class;
                }

            case Cumulus.FieldTypeDouble:
                switch (valueInterpr) {
                case 2: // resolution
                case 3: // length in inch
                    // Resolution and inch-length columns say String here, even though their cells
                    // hold the item's own resolution and length values.
                    return String.class; // will be handled by renderer anyway
                default:
                    return Double.class;
                }

            case Cumulus.FieldTypeLong:
                switch (valueInterpr) {
                case 4: // data size
                    return DataSizeFieldValue.class;
                default:
                    return Long.class;
                }

            case Cumulus.FieldTypeInteger:
                switch (valueInterpr) {
                case 5: // date only
                    return DateOnlyFieldValue.class;
                case 6: // time only
                    return TimeOnlyFieldValue.class;
                case 4: // data size
                    return DataSizeFieldValue.class;
                default:
                    return Integer.class;
                }

            case Cumulus.FieldTypePicture:
                return String.class;

            case Cumulus.FieldTypeEnum:
                switch (valueInterpr) {
                // Interpretation 8 of an enum gives a LabelFieldValue, the same as
                // getValueAtInternal returns for it.
                case 8:
                    return LabelFieldValue.class;
                case 9: // rating
                    return RatingFieldValue.class;
                default:
                    return StringEnumFieldValue.class;
                }

            case Cumulus.FieldTypeBool:
                return Boolean.class;

            case Cumulus.FieldTypeDate:
                return Date.class;

            case Cumulus.FieldTypeBinary:
            case Cumulus.FieldTypeAudio:
                return String.class;
            }

            // Any field type not listed falls back to String.
            return String.class;
        }

        @Override
        public Item getElement(int row) {
            // Each call asks the item editor again for the item at that row of the current
            // subtable.
            return itemEditor.getTableItem(fieldUID, row);
        }

        @Override
        public Object getValueAt(int row, int col) {
            Item entry = getElement(row);
            if (entry != null) {
                // Turns the visible column into a model column index; if that gives -1, the column
                // number is used as it is.
                int index = getIndexForVisibleColumn(col);
                if (index > -1) {
                    return getValueAtInternal(entry, index);
                }
                return getValueAtInternal(entry, col);
            }
            // When there is no item for the row, the cell is empty text, not null.
            return "";
        }

        @Override
        protected Object getValueAtInternal(Item entry, int col) {

            GUID recordFieldUID = recordFieldUIDs.get(col);

            // A field with no value on the sub-item gives null, whatever its type.
            if (entry.hasValue(recordFieldUID)) {
            	
	            FieldDefinition fieldDef = layout.getFieldDefinition(recordFieldUID);
	            int fieldType = fieldDef.getFieldType();
	            int valueInterpr = fieldDef.getValueInterpretation();
	
	            switch (fieldType)
	            {
	            case Cumulus.FieldTypeDouble:
	                switch (valueInterpr) {
	                case 2: // resolution
	                    return entry.getResolutionValue(recordFieldUID);
	                case 3: // length in inch
	                    return entry.getLengthInInchValue(recordFieldUID);
	                default:
	                    return entry.getDoubleValue(recordFieldUID);
	                }
	
	            case Cumulus.FieldTypeLong:
	                switch (valueInterpr) {
	                case 4: // data size
	                    return entry.getDataSizeValue(recordFieldUID);
	                default:
	                    return entry.getLongValue(recordFieldUID);
	                }
	
	            case Cumulus.FieldTypeInteger:
	                switch (valueInterpr) {
	                case 4: // data size
	                    return entry.getDataSizeValue(recordFieldUID);
	                case 5: // date only
	                    return entry.getDateOnlyValue(recordFieldUID);
	                case 6: // time only
	                    return entry.getTimeOnlyValue(recordFieldUID);
	                default:
	                    return entry.getIntValue(recordFieldUID);
	                }
	
	            case Cumulus.FieldTypeBool:
	                return entry.hasValue(recordFieldUID) ? entry.getBooleanValue(recordFieldUID) : false;
	
	            case Cumulus.FieldTypeDate:
	                return entry.hasValue(recordFieldUID) ? entry.getDateValue(recordFieldUID) : null;
	
	            case Cumulus.FieldTypeEnum:
	                switch (valueInterpr) {
	                case 8:
	                    return entry.getLabelValue(recordFieldUID);
	                case 9: // rating
	                    return entry.getRatingValue(recordFieldUID);
	                default:
	                    return entry.getStringEnumValue(recordFieldUID);
	                }
	
	            case Cumulus.FieldTypeString:
	                switch (valueInterpr) {
	                case 10: // user UID
	                    // User UID cells hold the value's display text, not the value object.
	                    return entry.getUserUIDValue(recordFieldUID).getDisplayString();
	                default:
	                    return entry.getStringValue(recordFieldUID);
	                }
	
	            case Cumulus.FieldTypeAudio:
	            case Cumulus.FieldTypePicture:
	            case Cumulus.FieldTypeBinary:
	                // Audio, picture and binary fields have no cell value and fall through to
	                // null.
	                break;
	            }
            }

            return null;
        }

        @Override
        protected TableRenderingHints getTableRenderingHints() {
            return new TableRenderingHints() {

                @Override
                public double[] getColumnsResizeWeight() {
                    // A null weight array is returned for column resizing.
                    return null;
                }

                @Override
                public TableRendererEditor[] getTableRendererEditors() {
                    // Returns the renderers built in the constructor; getEditorComponent also uses
                    // them to measure the row height.
                    return rendererEditors;
                }
            };
        }

        @Override
        public int getDefaultSortingColumn() {
            // -1 means no column is sorted when the table opens.
            return -1;
        }

        @Override
        protected boolean isFilterableColumnInternal(int col) {
            // No column is filterable.
            return false;
        }
        
        @Override 
        public boolean hasCustomSorting() {
            // Returning true marks sorting as custom; setSorting below passes the sort choice to
            // the item editor, not sorting rows here.
            return true;
        }

        @Override
        public void setSorting(TableSorter.SortDescriptor sortDescriptor1, TableSorter.SortDescriptor sortDescriptor2) {
            // Only sort-indexed fields are passed on, and the second key is used only when the
            // first one is. Example: sorting by an indexed column 0 and then a non-indexed column
            // 2 sends a single descriptor; if column 0 is not indexed, the list sent is empty.
            List<SortFieldDescriptor> sortingDescriptors = new ArrayList<>();
            if (sortDescriptor1 != null) {
                FieldDefinition fieldDef1 = layout.getFieldDefinition(recordFieldUIDs.get(sortDescriptor1.getColumn()));
                if (fieldDef1.isSortIndexed()) {
                    // Sort Index
                    sortingDescriptors.add(new SortFieldDescriptor(fieldDef1.getFieldUID(), sortDescriptor1.getSortDirection()));

                    // check second sort order
                    if (sortDescriptor2 != null) {
                        FieldDefinition fieldDef2 = layout.getFieldDefinition(recordFieldUIDs.get(sortDescriptor2.getColumn()));
                        if (fieldDef2.isSortIndexed()) {
                            sortingDescriptors.add(new SortFieldDescriptor(fieldDef2.getFieldUID(), sortDescriptor2.getSortDirection()));
                        }
                    }
                }
            }
            // The list is sent even when it is empty.
            itemEditor.setSubTableSorting(fieldUID, sortingDescriptors);
        }
    }

}
