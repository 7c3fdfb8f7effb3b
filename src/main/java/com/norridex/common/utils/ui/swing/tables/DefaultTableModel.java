package com.norridex.common.utils.ui.swing.tables;

import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.utils.Str;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is kind of a slimmed version of the JAVA class DefaultTableModel. It can deal with
 * rows of any type. It leaves only 2 abstract methods that must be overridden.
 *
 * This model supports removing and adding columns. Also, the programmer can define which columns
 * are permanent and can not be removed.
 *
 * Editing anything in a row, moving a row up or down, adding a row or removing it and so on
 * will automatically notify the table view.
 *
 * Sorting and filtering are done by external classes. Subclasses may provide custom sorting
 * through hasCustomSorting() and setSorting().
 *
 * @see com.norridex.common.utils.ui.swing.tables.TableSorter
 * @see com.norridex.common.utils.ui.swing.tables.TableRenderingHints
 */
public abstract class DefaultTableModel<T> extends AbstractTableModel {
   protected List<String> columnNames = null;
   protected List<Integer> columnsCurrentlyVisibleDefault;
   protected List<Integer> columnsCurrentlyVisible;
   protected Set<Integer> columnsAlwaysVisible;
   /**
    * Holds the actual data that were handed into the model. If you need an array of the elements,
    * you can obtain an array with getElements().toArray()
    */
   public List<T> rowData = null;
   protected String prefsKey = null;
   protected String prefsKeyColumnOrder = null;

   private ActionTable.ActionTableColumnModel tableColumnModel = null;

   private boolean ignoreColumnOrderingChanges = false;


   /**
    * Call this constructor to create a table model whose column names are given by the first
    * parameter. The row count for this model is set to 0.
    * All columns are initially visible.
    *
    * @param colNames names of the columns to display
    */
   public DefaultTableModel(String[] colNames) {
      this(colNames, null, null, null, null);
   }


   /**
    * Call this constructor to create a table model whose column names are given by the first
    * parameter. The row count for this model is set to be the size of the second parameter.
    * All columns are initially visible.
    *
    * @param colNames names of the columns to display
    * @param data     the row data. No data are copied, the given list is used by the model.
    */
   public DefaultTableModel(String[] colNames, List<T> data) {
      this(colNames, null, null, data, null);
   }


   /**
    * Call this constructor to create a table model whose column names are given by the first
    * parameter. The row count for this model is set to be the size of the data parameter.
    *
    * @param colNames                  names of the columns to display
    * @param columnsCurrentlyVisible   indexes of the currently visible columns, all of them
    *                                  have to be smaller than the length of {@code columnNames}. {@code NULL} will result in all columns
    *                                  being initially visible.
    * @param columnsAlwaysVisible      indexes of columns that will always be visible. {@code NULL} will result in all
    *                                  columns being always visible.
    * @param data                      the row data. No data are copied, the given list is used by the model.
    * @param formColumnPreferencesKey defines a key for user preferences. This means that all changes to
    *                                  the column arrangement are reflected by this model and will be
    *                                  stored away for the next time the model is instantiated
    */
   public DefaultTableModel(String[] colNames, Integer[] columnsCurrentlyVisible, Integer[] columnsAlwaysVisible, List<T> data,
                            String formColumnPreferencesKey) {
      super();
      // Model column indexes are positions in this list. Every stored preference string refers to
      // them, so reordering colNames changes the meaning of saved preferences.
      columnNames = new ArrayList<>(Arrays.asList(colNames));
      columnsCurrentlyVisibleDefault = new ArrayList<>();
      this.columnsCurrentlyVisible = new ArrayList<>();
      this.columnsAlwaysVisible = new HashSet<>();
      // initParamArray sorts the passed array in place, so the caller's array comes back sorted.
      // The lists below get their own copies.
      Collections.addAll(columnsCurrentlyVisibleDefault, initParamArray(colNames, columnsCurrentlyVisible));
      Collections.addAll(this.columnsCurrentlyVisible, initParamArray(colNames, columnsCurrentlyVisible));
      Collections.addAll(this.columnsAlwaysVisible, initParamArray(colNames, columnsAlwaysVisible));
      rowData = data != null ? data : new ArrayList<>();
      if (!Str.isEmpty(formColumnPreferencesKey)) {
         // Preferences.MAX_KEY_LENGTH is 80, so only the last 79 characters are kept, leaving room
         // for the one-character prefix of the second key. A 100-character key becomes
         // substring(21), which is 79 characters, and the order key becomes 80.
         prefsKey = formColumnPreferencesKey.substring(Math.max(0, formColumnPreferencesKey.length() - Preferences.MAX_KEY_LENGTH + 1));
         // add extra prefix for the second preference key
         prefsKeyColumnOrder = '_' + formColumnPreferencesKey.substring(Math.max(0, formColumnPreferencesKey.length() - Preferences.MAX_KEY_LENGTH + 1));
         // The stored visible set replaces the one from the constructor, but
         // columnsCurrentlyVisibleDefault keeps the constructor's value for resetColumns.
         loadVisibleColumnsFromPreferences(initParamArray(colNames, columnsAlwaysVisible));
      }
   }


   /**
    * Restores the visible set given at construction and stores it under prefsKey. The stored
    * column order is left as it is.
    */
   public void resetColumns() {
      columnsCurrentlyVisible = new ArrayList<>(columnsCurrentlyVisibleDefault);
      saveVisibleColumnsFromPreferences();
      fireTableStructureChanged();
   }


   /**
    * The column order is only tracked when a preference key was given and the table uses an
    * ActionTableColumnModel. Otherwise this method does nothing.
    */
   public void setTable(JTable table) {
      if (!Str.isEmpty(prefsKeyColumnOrder)) {
         TableColumnModel tableColumnModel = table.getColumnModel();
         if (tableColumnModel instanceof ActionTable.ActionTableColumnModel) {
            this.tableColumnModel = (ActionTable.ActionTableColumnModel)tableColumnModel;
            // The stored order is applied before the listener is attached, so applying it does not
            // immediately write it back.
            reloadColumnOrdering();
            this.tableColumnModel.addColumnModelListener(new TableColumnModelListener() {
               @Override
               public void columnAdded(TableColumnModelEvent e) {
                  saveColumnOrdering();
               }


               @Override
               public void columnRemoved(TableColumnModelEvent e) {
                  saveColumnOrdering();
               }


               @Override
               public void columnMoved(TableColumnModelEvent e) {
                  // An event with equal from and to indexes changes no order, so no preference
                  // write is needed.
                  if (e.getFromIndex() != e.getToIndex()) {
                     saveColumnOrdering();
                  }
               }


               @Override
               public void columnMarginChanged(ChangeEvent e) { }


               @Override
               public void columnSelectionChanged(ListSelectionEvent e) { }
            });
         }
      }
   }


   public String getPrefsKey() {
      return prefsKey;
   }


   /**
    * The stored order is a colon-separated list of model indexes, e.g. "0:3:2". Tokens that are
    * not numbers, not visible, or repeated are dropped.
    */
   public void reloadColumnOrdering() {
      if (tableColumnModel != null) {
         Preferences preferences = Preferences.userNodeForPackage(getClass());
         String lastColumnOrder = preferences.get(prefsKeyColumnOrder, "");
         if (!Str.isEmpty(lastColumnOrder)) {
            List<Integer> columns = new ArrayList<>();
            StringTokenizer tokenizer = new StringTokenizer(lastColumnOrder, ":");
            while (tokenizer.hasMoreTokens()) {
               try {
                  Integer index = Integer.valueOf(tokenizer.nextToken());
                  if (columnsCurrentlyVisible.contains(index) && !columns.contains(index)) {
                     columns.add(index);
                  }
               } catch (NumberFormatException e) { }
            }
            // A count mismatch means the stored order no longer fits the visible set, so the
            // current table order overwrites it.
            if (columns.size() != columnsCurrentlyVisible.size()) {
               saveColumnOrdering();
            } else {
               // The flag stops the listener's saveColumnOrdering from storing the intermediate
               // states while setColumns rebuilds the columns.
               ignoreColumnOrderingChanges = true;
               tableColumnModel.setColumns(this, columns);
               ignoreColumnOrderingChanges = false;
            }
         } else {
            // no ordering saved yet
            saveColumnOrdering();
         }
      }
   }


   /**
    * Columns are matched to model indexes by identifier text. An identifier that is not a column
    * name is stored as -1, which reloadColumnOrdering later drops.
    */
   public void saveColumnOrdering() {
      // Does nothing until setTable has attached a column model, and nothing while the columns are
      // being rebuilt by this model.
      if (tableColumnModel != null && !ignoreColumnOrderingChanges) {
         int[] columns = new int[tableColumnModel.getColumnCount()];
         Enumeration<TableColumn> tableColumnEnumeration = tableColumnModel.getColumns();
         int i=0;
         while (tableColumnEnumeration.hasMoreElements() && i<columns.length) {
            TableColumn tableColumn = tableColumnEnumeration.nextElement();
            columns[i++] = columnNames.indexOf(tableColumn.getIdentifier().toString());
         }
         StringBuilder builder = new StringBuilder();
         for (Integer c : columns) {
            if (builder.length() > 0) {
               builder.append(':');
            }
            builder.append(c);
         }
         Preferences preferences = Preferences.userNodeForPackage(getClass());
         preferences.put(prefsKeyColumnOrder, builder.toString());
         try {
            preferences.flush();
         } catch (BackingStoreException e) {
            e.printStackTrace();
         }
      }
   }


   /**
    * A new column is being added. This has to be added to the current list of column ordering preferences.
    *
    * @param insertionPoint position in the stored ordering where the column is inserted
    * @param idx            model index of the added column
    */
   private void addColumnToOrdering(int insertionPoint, Integer idx) {
      if (tableColumnModel != null) {
         Preferences preferences = Preferences.userNodeForPackage(getClass());
         String lastColumnOrder = preferences.get(prefsKeyColumnOrder, "");
         List<Integer> columns = new ArrayList<>();
         StringTokenizer tokenizer = new StringTokenizer(lastColumnOrder, ":");
         while (tokenizer.hasMoreTokens()) {
            try {
               columns.add(Integer.valueOf(tokenizer.nextToken()));
            } catch (NumberFormatException e) { }
         }
         // insertionPoint is the number of visible columns that precede the new one in model
         // order, as computed by setColumnVisible.
         columns.add(insertionPoint, idx);
         StringBuilder builder = new StringBuilder();
         for (Integer c : columns) {
            if (builder.length() > 0) {
               builder.append(':');
            }
            builder.append(c);
         }
         preferences.put(prefsKeyColumnOrder, builder.toString());
         try {
            preferences.flush();
         } catch (BackingStoreException e) {
            e.printStackTrace();
         }
      }
   }


   /**
    * A column is being removed. This has to be removed from the current list of column ordering preferences.
    *
    * @param idx model index of the removed column
    */
   private void removeColumnFromOrdering(Integer idx) {
      if (tableColumnModel != null) {
         Preferences preferences = Preferences.userNodeForPackage(getClass());
         String lastColumnOrder = preferences.get(prefsKeyColumnOrder, "");
         List<Integer> columns = new ArrayList<>();
         StringTokenizer tokenizer = new StringTokenizer(lastColumnOrder, ":");
         while (tokenizer.hasMoreTokens()) {
            try {
               columns.add(Integer.valueOf(tokenizer.nextToken()));
            } catch (NumberFormatException e) { }
         }
         // idx is an Integer, so this is List.remove(Object). It removes the value idx, not the
         // entry at position idx.
         columns.remove(idx);
         StringBuilder builder = new StringBuilder();
         for (Integer c : columns) {
            if (builder.length() > 0) {
               builder.append(':');
            }
            builder.append(c);
         }
         preferences.put(prefsKeyColumnOrder, builder.toString());
         try {
            preferences.flush();
         } catch (BackingStoreException e) {
            e.printStackTrace();
         }
      }
   }


   /**
    * An empty or missing stored value keeps the constructor's visible set.
    */
   private void loadVisibleColumnsFromPreferences(Integer[] columnsAlwaysVisible) {
      Preferences preferences = Preferences.userNodeForPackage(getClass());
      String lastlyVisibleColumns = preferences.get(prefsKey, "");
      if (!Str.isEmpty(lastlyVisibleColumns)) {
         boolean neededPatching = false;
         StringTokenizer tokenizer = new StringTokenizer(lastlyVisibleColumns, ":");
         ArrayList<Integer> foundVisibleColumns = new ArrayList<>();
         while (tokenizer.hasMoreTokens()) {
            try {
               int columnIndex = Integer.parseInt(tokenizer.nextToken());
               // Stored indexes at or beyond the current column count are dropped, e.g. after the
               // column list got shorter.
               if (columnIndex<columnNames.size()) {
                  foundVisibleColumns.add(columnIndex);
               }
            } catch (NumberFormatException e) { }
         }
         // Always-visible columns are added back even if the stored set lacks them. The list is
         // sorted only in that case, so an unpatched stored set keeps its stored sequence.
         for (Integer idAlways : columnsAlwaysVisible) {
            if (!foundVisibleColumns.contains(idAlways)) {
               foundVisibleColumns.add(idAlways);
               neededPatching = true;
            }
         }
         if (neededPatching) {
            Collections.sort(foundVisibleColumns);
         }
         columnsCurrentlyVisible = foundVisibleColumns;
      }
   }


   private void saveVisibleColumnsFromPreferences() {
      if (Str.isEmpty(prefsKey)) {
         return;
      }
      Preferences preferences = Preferences.userNodeForPackage(getClass());
      StringBuilder builder = new StringBuilder();
      for (Integer c : columnsCurrentlyVisible) {
         if (builder.length() > 0) {
            builder.append(':');
         }
         builder.append(c);
      }
      preferences.put(prefsKey, builder.toString());
      try {
         preferences.flush();
      } catch (BackingStoreException e) {
         e.printStackTrace();
      }
   }


   /**
    * Returns the given index list sorted, or the indexes of all columns if it is {@code null}.
    */
   protected Integer[] initParamArray(String[] colNames, Integer[] idListToInitialize) {
      // A null list means every column: 0 to colNames.length - 1.
      if (idListToInitialize == null) {
         idListToInitialize = new Integer[colNames.length];
         for (int i=0; i<colNames.length; i++) {
            idListToInitialize[i] = i;
         }
      }
      Arrays.sort(idListToInitialize);
      return idListToInitialize;
   }


   /**
    * An always-visible column is never shown or hidden by this method.
    */
   public void setColumnVisible(String name, boolean visible) {
      Integer idx = columnNames.indexOf(name);
      if (!columnsAlwaysVisible.contains(idx)) {
         boolean changed;
         if (visible) {
            // i counts the visible columns that come before name in model order, so the insert
            // keeps model order. With visible [0,2,4], showing column 3 gives i = 2 and the list
            // [0,2,3,4].
            int loopIndex = 0;
            int i = 0;
            for (String columnName : columnNames) {
               if (columnName.equals(name)) {
                  break;
               }
               if (columnsCurrentlyVisible.contains(loopIndex)) {
                  i++;
               }
               loopIndex++;
            }
            changed = !columnsCurrentlyVisible.contains(idx);
            if (changed) {
               columnsCurrentlyVisible.add(i, idx);
               addColumnToOrdering(i, idx);
            }
         } else {
            // Again List.remove(Object): this removes the value idx, not a position.
            changed = columnsCurrentlyVisible.remove(idx);
            removeColumnFromOrdering(idx);
         }
         if (changed) {
            saveVisibleColumnsFromPreferences();
            Collections.sort(columnsCurrentlyVisible);
            // Rebuilding the structure recreates the table columns in model order. The flag keeps
            // that from overwriting the stored order, which reloadColumnOrdering then applies.
            ignoreColumnOrderingChanges = true;
            fireTableStructureChanged();
            ignoreColumnOrderingChanges = false;
            reloadColumnOrdering();
         }
      }
   }


   /**
    * This returns the internal list itself, not a copy.
    */
   public List<String> getAvailableColumnNames() {
      return columnNames;
   }


   public Set<String> getVisibleColumnNames() {
      Set<String> result = new HashSet<>(columnsCurrentlyVisible.size());
      for (Integer integer : columnsCurrentlyVisible) {
         result.add(columnNames.get(integer));
      }
      return result;
   }


   public Set<String> getAlwaysVisibleColumnNames() {
      Set<String> result = new HashSet<>(columnsAlwaysVisible.size());
      for (Integer integer : columnsAlwaysVisible) {
         result.add(columnNames.get(integer));
      }
      return result;
   }


   /** @see javax.swing.table.TableModel#getColumnName(int) */
   public String getColumnName(int col) {
      return columnNames.get(getIndexForVisibleColumn(col));
   }


   /** @see javax.swing.table.TableModel#getColumnCount() */
   public int getColumnCount() {
      return columnsCurrentlyVisible.size();
   }


   /**
    * Moves a certain row up one position.
    *
    * @param row the row that should be moved up
    * @return true to indicate that the row could be moved
    */
   public boolean moveUp(int row) {
      if (row > 0) {
         T toMove = rowData.get(row);
         rowData.set(row, rowData.get(row - 1));
         rowData.set(row - 1, toMove);
         // The row count is unchanged, so both swapped rows are reported as updated rather than
         // deleted and inserted.
         fireTableRowsUpdated(row - 1, row);
         return true;
      }
      return false;
   }


   @SuppressWarnings("unchecked")
   public boolean moveToRow(int row, int target) {
      if (row > -1 && target > -1 && target <= rowData.size()) {
         T toMove = rowData.remove(row);
         Object[] core = rowData.toArray();
         target = Math.min(target, core.length);
         Object[] move = new Object[core.length + 1];
         // The same list instance is refilled, so a list passed to the constructor sees the new
         // order.
         List<T> rowData = this.rowData;
         rowData.clear();
         System.arraycopy(core, 0, move, 0, target);
         move[target] = toMove;
         System.arraycopy(core, target, move, target + 1, core.length - target);
         rowData.addAll(Arrays.asList((T[])move));
         fireTableRowsUpdated(0, rowData.size());
         return true;
      }
      return false;
   }


   /**
    * Moves a certain row down one position.
    *
    * @param row the row that should be moved down
    * @return true to indicate that the row could be moved
    */
   public boolean moveDown(int row) {
      if (row > -1 && row < rowData.size() - 1) {
         T toMove = rowData.get(row);
         rowData.set(row, rowData.get(row + 1));
         rowData.set(row + 1, toMove);
         fireTableRowsUpdated(row, row + 1);
         return true;
      }
      return false;
   }


   /** @see javax.swing.table.TableModel#getRowCount() */
   public int getRowCount() {
      return rowData.size();
   }


   /** @see javax.swing.table.TableModel#getValueAt(int, int) */
   public Object getValueAt(int row, int col) {
      if (row >= 0 && row < rowData.size()) {
         T obj = rowData.get(row);
         int column = getIndexForVisibleColumn(col);
         // A visible position with no model column yields an empty string. A row out of range
         // yields null.
         return column > -1 ? getValueAtInternal(obj, column) : "";
      }
      return null;
   }


   protected abstract Object getValueAtInternal(T obj, int column);


   /** Note that this implementation is final and cannot be altered. Subclasses override getColumnClassInternal instead. */
   @SuppressWarnings("unchecked")
   public final Class getColumnClass(int col) {
      return getColumnClassInternal(getIndexForVisibleColumn(col));
   }

   /**
    * Maps a visible column position to its model index. With visible [0,2,4], column 1 maps to 2.
    * Any out-of-range position gives -1.
    */
   protected int getIndexForVisibleColumn(int col) {
      int i;
      try {
         i = columnsCurrentlyVisible.get(col).intValue();
      } catch (Exception e) {
         i = -1;
      }
      return i;
   }


   @SuppressWarnings("unchecked")
   protected abstract Class getColumnClassInternal(int column);


   /** Note that this implementation is final and cannot be altered. Subclasses override isCellEditableInternal instead. */
   public final boolean isCellEditable(int row, int col) {
      return isCellEditableInternal(row, getIndexForVisibleColumn(col));
   }


   protected boolean isCellEditableInternal(int row, int col) {
      return false;
   }


   public void setValueAt(Object value, int row, int col) {
      T obj = rowData.get(row);

      setValueAtInternal(obj, value, getIndexForVisibleColumn(col));
      // Listeners are notified with the visible position col, not the model index.
      fireTableCellUpdated(row, col); // Fire a changed event - otherwise the table doesn't notice data changes!
   }

   public void setValueAtInternal(T obj, Object value, int col) {
   }


   public void addElement(T element) {
      List<T> rowData = this.rowData;
      rowData.add(element);
      fireTableRowsInserted(rowData.size() - 1, rowData.size() - 1);
   }


   public void addElements(Collection<T> coll) {
      int length = coll.size();
      if (length > 0) {
         int first = rowData.size();
         rowData.addAll(coll);
         fireTableRowsInserted(first, first + (length - 1));
      }
   }


   @SuppressWarnings("unchecked")
   public void insertElement(T element, int pos) {
      if (pos > -1 && pos <= rowData.size()) {
         Object[] data = rowData.toArray();
         Object[] newData = new Object[data.length + 1];
         System.arraycopy(data, 0, newData, 0, pos);
         newData[pos] = element;
         System.arraycopy(data, pos, newData, pos + 1, data.length - pos);
         rowData = new ArrayList<>(newData.length);
         // From here on rowData is a new list, separate from any list passed to the constructor.
         rowData.addAll(Arrays.asList((T[])newData));
         fireTableRowsInserted(pos, pos);
      }
   }


   public void changeElement(int row, T data) {
      if (row >= 0 && row < rowData.size()) {
         List<T> rowData = this.rowData;
         rowData.set(row, data);
         fireTableRowsUpdated(row, row);
      }
   }


   public void removeElement(int row) {
      if (row >= 0 && row < rowData.size()) {
         List<T> rowData = this.rowData;
         rowData.remove(row);
         fireTableRowsDeleted(row, row);
      }
   }


   public void removeElement(T rowElement) {
      int index = rowData.indexOf(rowElement);
      List<T> rowData = this.rowData;
      rowData.remove(rowElement);
      fireTableRowsDeleted(index, index);
   }


   /**
    * This is a copy. Changing it does not affect the model or notify the table.
    */
   public List<T> getElements() {
      return new ArrayList<>(rowData);
   }


   public T getElement(int row) {
      if (row >= 0 && row < rowData.size()) {
         return rowData.get(row);
      } else {
         return null;
      }
   }


   public void removeElements(Collection<T> userRemoved) {
      List<T> rowData = this.rowData;
      rowData.removeAll(userRemoved);
      fireTableDataChanged();
   }


   public int findPosition(T entry) {
      return rowData.indexOf(entry);
   }


   /**
    * clear table contents
    */
   public void clear() {
      rowData.clear();
      fireTableDataChanged();
   }

   public final boolean isFilterableColumn(int column) {
      return isFilterableColumnInternal(getIndexForVisibleColumn(column));
   }


   protected boolean isFilterableColumnInternal(int column) {
      return true;
   }


   public final Map<String, Set<Integer>> getFilterPopupValueMap(int column) {
      return getFilterPopupValueMapInternal(getIndexForVisibleColumn(column));
   }


   /**
    * column is a model index here. Keys are the values' toString texts, ordered by the default
    * locale's Collator. Strings the collator compares as equal share one entry. Row indexes are
    * model rows, and null values are left out.
    */
   public Map<String, Set<Integer>> getFilterPopupValueMapInternal(int column) {
      int rows = rowData.size();
      Map<String, Set<Integer>> valueMapToRowIndices = new TreeMap<>(Collator.getInstance());
      for (int i=0; i<rows; i++) {
         T element = getElement(i);
         Object value = getValueAtInternal(element, column);
         if (value != null) {
            String foundString = value.toString();
            Set<Integer> rowSet = valueMapToRowIndices.get(foundString);
            if (rowSet == null) {
               rowSet = new HashSet<>();
               valueMapToRowIndices.put(foundString, rowSet);
            }
            rowSet.add(i);
         }
      }
      return valueMapToRowIndices;
   }

   /**
    * @param row            the row to check
    * @param filteredValues accepted values per visible column index; a {@code null} set does not filter
    * @return true if the row's values are accepted in every filtered column
    */
   public final boolean passesFilter(int row, Map<Integer, Set<String>> filteredValues) {
      // Map keys are visible column positions and are mapped to model indexes. A row whose value
      // in a filtered column is null never passes.
      T element = getElement(row);
      for (Map.Entry<Integer, Set<String>> entry : filteredValues.entrySet()) {
         int column = entry.getKey();
         Set<String> values = entry.getValue();
         if (values != null && !passesFilterInternal(element, getIndexForVisibleColumn(column), values)) {
            return false;
         }
      }
      return true;
   }


   protected boolean passesFilterInternal(T element, int column, Set<String> filteredValues) {
      Object value = getValueAtInternal(element, column);
      return value != null && filteredValues.contains(value.toString());
   }


   /**
    * The array holds the resize weights of the visible columns, taken from the table rendering hints.
    *
    * @return the weights, or null if no rendering hints or weights are available
    * @see javax.swing.JTable#doLayout()
    * @see javax.swing.JTable#setAutoResizeMode(int)
    */
   public double[] getColumnsResizeWeight() {
      double[] result = null;
      TableRenderingHints hints = getTableRenderingHints();
      if (hints != null) {
         double[] resizeWeights = hints.getColumnsResizeWeight();
         if (resizeWeights != null) {
            // The hint weights are indexed by model column, and the result is indexed by visible
            // position. With weights for 5 columns and visible [0,2,4], the result is {w0, w2,
            // w4}.
            int numEntries = Math.min(columnsCurrentlyVisible.size(), resizeWeights.length);
            result = new double[numEntries];
            int i = 0;
            for (int visibleIndex = 0; visibleIndex < numEntries; visibleIndex++) {
               result[i++] = resizeWeights[columnsCurrentlyVisible.get(visibleIndex)];
            }
         }
      }
      return result;
   }


   /**
    * Keeps only the renderer/editors whose column name is currently visible. Returns null when
    * there are no hints or no renderer/editors.
    */
   public Set<TableRendererEditor> getTableRendererEditors() {
      Set<TableRendererEditor> result = null;
      TableRenderingHints hints = getTableRenderingHints();
      if (hints != null) {
         TableRendererEditor[] rendererEditors = hints.getTableRendererEditors();
         if (rendererEditors != null) {
            Set<TableRendererEditor> list = new HashSet<>();
            for (TableRendererEditor rendererEditor : rendererEditors) {
               String colName = rendererEditor.getColumnName();
               int indexForColumn = columnNames.indexOf(colName);
               if (columnsCurrentlyVisible.contains(indexForColumn)) {
                  list.add(rendererEditor);
               }
            }
            result = list;
         }
      }
      return result;
   }


   protected TableRenderingHints getTableRenderingHints() {
      return null;
   }


   public int getDefaultSortingColumn() {
      return 0;
   }


   public boolean hasCustomSorting() {
      return false;
   }


   public void setSorting(TableSorter.SortDescriptor primarySortDescriptor, TableSorter.SortDescriptor secondarySortDescriptor) {

   }
}
