package com.norridex.common.utils.ui.swing.tables;

import com.norridex.common.utils.log.Logging;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import com.norridex.cumulus.constants.SortDirection;

/*
 * A sorter for TableModels. The sorter has a model and itself implements
 * TableModel. TableSorter does not store or copy the data in the model,
 * instead it maintains a vector of row indices (view2pos) which it keeps the
 * same size as the number of rows in its model. When the model changes it
 * notifies the sorter so that the index vector can be updated. As requests
 * are made of the sorter (like getValueAt(row, col)) it redirects them
 * to its model via the index vector.
 *
 * In other words: view2pos maps a view position to the data row shown there.
 * getValueAt(x) and setValueAt(value, x) convert the view row x to its data row
 * before accessing the model.
 *
 * Rows can be filtered: filtered data rows are left out of view2pos. While a filter is set, rows
 * the model inserts stay hidden unless unfilterDataRows shows them. A secondary sort descriptor
 * orders rows that the primary one finds equal. A model with custom sorting gets the descriptors
 * through setSorting and orders its rows itself.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
	private static final Logger log = Logging.getLogger(TableSorter.class);
	
	protected DefaultTableModel m_dataModel;
	protected int m_sortCol; 
	protected boolean m_sortAsc;
	protected Vector view2pos; 
	protected Collator localeCollator;
	protected SortDescriptor m_secondarySort;
	protected Set<Integer> m_filteredRows = new HashSet<Integer>();
	protected boolean m_filtered;
	
	public TableSorter(DefaultTableModel model)
	{
		// String order follows the default locale as it was at construction.
		localeCollator = Collator.getInstance(Locale.getDefault());
		m_dataModel = model;
		reInitSorter();
		// The listener is added only after view2pos is built, so model events find the index
		// vector in place.
		m_dataModel.addTableModelListener(this);
		m_sortAsc = true; //sort first column ascending by default
		m_sortCol = 0;
		sort(0,true);
	}

	/**
	 * Constructor TableSorter.
	 * @param model
	 * @param p_SortColumn column to sort ascending initially, or a negative value for no initial sort
	 */
	public TableSorter(DefaultTableModel model, int p_SortColumn)
	{
		localeCollator = Collator.getInstance(Locale.getDefault());
		m_dataModel = model;
		reInitSorter();
		m_dataModel.addTableModelListener(this);
		m_sortAsc = true;
		m_sortCol = p_SortColumn;
		if(m_sortCol > -1)
			sort(m_sortCol , true);
	}	
		
	public boolean getSortAsc()
	{								
		return m_sortAsc;
	}
	
	public int getSortColumn()
	{								
		return m_sortCol;
	}

	public TableModel getModel()
	{
	    
	    return m_dataModel;
	}

	/**
	 * Sorts by the column, as primary or secondary sort. Sorting the same column again flips the
	 * direction; a new column always starts ascending.
	 */
	public void swappedSort(int column, boolean primary)
	{
		SortDescriptor current = primary ? getPrimarySortDescriptor() : m_secondarySort;
		SortDirection direction = SortDirection.ASCENDING;
		if(current != null && current.getColumn() == column && current.getSortDirection() == SortDirection.ASCENDING)
			direction = SortDirection.DESCENDING;
		if(primary)
			setPrimarySortDescriptor(new SortDescriptor(column, direction));
		else
			setSecondarySortDescriptor(new SortDescriptor(column, direction));
	}
	
	public void sort(int column, boolean ascending)
	{
		m_sortCol = column;
		m_sortAsc = ascending;
		resort();
	}
	
	public void resort()
	{
		if(m_dataModel.hasCustomSorting())
			m_dataModel.setSorting(getPrimarySortDescriptor(), m_secondarySort);
		else
			sortView();
	}

	private void sortView()
	{
		if(m_sortCol > -1)
			Collections.sort(view2pos, new ColumnComperator(m_sortCol, m_sortAsc,
					m_secondarySort == null ? null : new ColumnComperator(m_secondarySort.getColumn(), m_secondarySort.getSortDirection() == SortDirection.ASCENDING, null)));
	}

	/**
	 * The primary sort, or null if the rows are not sorted.
	 */
	public SortDescriptor getPrimarySortDescriptor()
	{
		return m_sortCol < 0 ? null : new SortDescriptor(m_sortCol, m_sortAsc ? SortDirection.ASCENDING : SortDirection.DESCENDING);
	}

	/**
	 * Sets the primary sort and sorts; a secondary sort on the same column is dropped.
	 */
	public void setPrimarySortDescriptor(SortDescriptor sortDescriptor)
	{
		if(m_secondarySort != null && sortDescriptor != null && m_secondarySort.getColumn() == sortDescriptor.getColumn())
			m_secondarySort = null;
		if(sortDescriptor == null)
			sort(-1, true);
		else
			sort(sortDescriptor.getColumn(), sortDescriptor.getSortDirection() == SortDirection.ASCENDING);
	}

	public void setSecondarySortDescriptor(SortDescriptor sortDescriptor)
	{
		m_secondarySort = sortDescriptor;
		resort();
	}

	/**
	 * Hides the data rows (in addition to those already hidden).
	 */
	public void filterDataRows(Set<Integer> dataRows)
	{
		m_filtered = true;
		m_filteredRows.addAll(dataRows);
		view2pos.removeAll(dataRows);
		fireTableDataChanged();
	}

	/**
	 * Shows hidden data rows again, in sort order.
	 */
	public void unfilterDataRows(Set<Integer> dataRows)
	{
		m_filteredRows.removeAll(dataRows);
		for (Integer row : dataRows)
		{
			if(row.intValue() < m_dataModel.getRowCount() && !view2pos.contains(row))
				view2pos.add(row);
		}
		sortView();
		fireTableDataChanged();
	}

	/**
	 * Shows all rows.
	 */
	public void resetFilter()
	{
		m_filtered = false;
		m_filteredRows.clear();
		reInitSorter();
		sortView();
		fireTableDataChanged();
	}

	public void reInitSorter()
	{
		view2pos = new Vector();
		for (int i = 0; i < m_dataModel.getRowCount(); i++)
		{
			if(!m_filteredRows.contains(i))
				view2pos.addElement(new Integer(i));
		}
	}
	
	// take the view-order and recieve the data-order
	public int viewRowToDataRow(int viewIndex)
	{
		// An out-of-range view row gives -1 instead of throwing.
		if(viewIndex<0 || viewIndex>=view2pos.size())
			return -1;
		int dataIndex = ((Integer)view2pos.elementAt(viewIndex)).intValue();
		return dataIndex;
	}

//	take the data-order and recieve the view-order
	public int dataRowToViewRow(int dataIndex)
	{
		// Linear scan over the view; returns -1 when no view row shows dataIndex.
		int retval = -1;
		int count = view2pos.size();
		for (int viewIndex = 0; viewIndex < count; viewIndex++)
		{
			int index = ((Integer)view2pos.elementAt(viewIndex)).intValue();
			if(index == dataIndex)
			{
				retval = viewIndex;
				break;
			}
		}
		
		return retval;
	}

	/**
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column)
	{
	    return m_dataModel.getValueAt(viewRowToDataRow(row), column);
	}

	/**
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
	 */
	public void setValueAt(Object value, int row, int column)
	{
	    m_dataModel.setValueAt(value, viewRowToDataRow(row), column);
	}
	
	/**
	 * Returns the count of the rows shown (filtered rows left out).
	 * @return int
	 */
	public int getRowCount()
	{
	    return m_dataModel == null ? 0: view2pos.size();
	}

	/**
	 * Returns the column count.
	 * @return int
	 */
	public int getColumnCount()
	{
	    return m_dataModel == null ? 0: m_dataModel.getColumnCount();
	}
	
	public String getColumnName(int column)
	{
	    return m_dataModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
	    return m_dataModel.getColumnClass(column);
	}	
	
	public boolean isCellEditable(int row, int column)
	{
	    return m_dataModel.isCellEditable(viewRowToDataRow(row), column);
	}	
	
	public void tableChanged(TableModelEvent e)
	{
		// all added rows must be appended as the last rows of the table
		switch (e.getType())
		{
			case TableModelEvent.DELETE :
				// remove rows from the view/pos list
				for (int row = e.getFirstRow(); row <= e.getLastRow(); row++)
				{
					view2pos.remove(new Integer(row));
					m_filteredRows.remove(row);
				}
				
				// reorder rows in the view/pos list
				int rowDiff = e.getLastRow() + 1 - e.getFirstRow();
				for (int i = 0; i < view2pos.size(); i++)
				{
					int oldDataPos = ((Integer) view2pos.get(i)).intValue();
					if (oldDataPos > e.getLastRow())
						view2pos.set(i, new Integer(oldDataPos - rowDiff));
				}
				Set<Integer> filteredRows = new HashSet<Integer>();
				for (Integer row : m_filteredRows)
					filteredRows.add(row.intValue() > e.getLastRow() ? row.intValue() - rowDiff : row.intValue());
				m_filteredRows = filteredRows;
				
				// reset the change-event
				e = new TableModelEvent(this);
				
				fireTableChanged(e);
				break;
				
			case TableModelEvent.INSERT :

				// append added rows to the view/pos list; while filtering, rows not yet shown by
				// unfilterDataRows stay hidden
				int firstViewRow = view2pos.size();
				for (int row = e.getFirstRow(); row <= e.getLastRow(); row++)
				{
					if(view2pos.contains(row))
						continue;
					if(m_filtered)
						m_filteredRows.add(row);
					else
						view2pos.add(new Integer(row));
				}

				// notify only the inserted range, without resorting
				e = new TableModelEvent(this, firstViewRow, view2pos.size() - 1, TableModelEvent.ALL_COLUMNS, e.getType());				
				if(view2pos.size() > firstViewRow)
					fireTableChanged(e);
				break;
				
			case TableModelEvent.UPDATE :
				// resort the table
			default :
				// Updates and any other event type rebuild the identity mapping and sort it again,
				// so the current column and direction survive a data change.
				reInitSorter();
				sortView();
				
				// A first row of -1 is the header row, which signals a structure change.
				if (e.getFirstRow() == -1)
					fireTableStructureChanged();
				else
					fireTableChanged(new TableModelEvent(this));
				break;
		}
	}
	
	/**
	 * Orders view2pos entries, which are data row numbers, by the model's value in one column.
	 */
	private class ColumnComperator implements Comparator
	{
		private int m_sortColumn;
		private boolean m_sortAsc; 
		private ColumnComperator m_next;

		public ColumnComperator(int sortColumn, boolean sortAsc, ColumnComperator next)
		{
			m_sortColumn = sortColumn;
			m_sortAsc = sortAsc;
			m_next = next;
		}
	
		public int compare(Object ro1, Object ro2)
		{
			int result = 0;
			if(ro1 instanceof java.lang.Integer && ro2 instanceof java.lang.Integer)
			{
			    int dataRow1 = ((Integer)ro1).intValue();
				int dataRow2 = ((Integer)ro2).intValue();		
				
				Class columnClass = m_dataModel.getColumnClass(m_sortColumn);
				Object cellData1 = getCellData(dataRow1, m_sortColumn);
				Object cellData2 = getCellData(dataRow2, m_sortColumn);
				
				
				//first check for null values in the column
				if (cellData1 == null && cellData2 == null)
				    result = 0;
				else if (cellData1 == null)
				    result = -1;
				else if(cellData2 == null)
				    result = 1;
				
				//check for normal comparable columns ....
				else if(columnClass.equals(String.class))
				{
					String s1 = (String)cellData1;
					String s2 = (String)cellData2;
					result = localeCollator.compare(s1,s2);
				}			
				else if(Number.class.isAssignableFrom(columnClass))
				{
					long l1 = ((Number)cellData1).longValue();
					long l2 = ((Number)cellData2).longValue();
					result = Double.compare(((Number)cellData1).doubleValue(), ((Number)cellData2).doubleValue());
					if (result == 0 && l1 != l2)
					    result = l1 > l2? 1:-1;
				}
				else if(columnClass.equals(Date.class))
				{			
					Date d1 = (Date)cellData1;
					Date d2 = (Date)cellData2;
					result = d1.compareTo(d2);
				}
				else if(columnClass.equals(Boolean.class))
				{
					boolean b1 = ((Boolean)cellData1).booleanValue();
					boolean b2 = ((Boolean)cellData2).booleanValue();
					if (b1 == b2)
					    result = 0;
					else result = b1? 1: -1;
				}
				// Unhandled column classes and non-Integer elements compare as 0. Collections.sort
				// is stable, so such rows keep their previous relative order.
				if(!m_sortAsc)
					result = -result;
				if(result == 0 && m_next != null)
					result = m_next.compare(ro1, ro2);
			}
			return result;
		}
	
		public boolean equals(Object obj)
		{
			if(obj instanceof ColumnComperator)
			{
				ColumnComperator comp = (ColumnComperator) obj;
				return (comp.m_sortAsc == this.m_sortAsc) && (comp.m_sortColumn == m_sortColumn);
			}
			return false;
		}
	
		private Object getCellData(int row, int column)
		{
			return TableSorter.this.m_dataModel.getValueAt(row, column);
		}
	}

	/**
	 * A model column and the direction to sort it in.
	 */
	public static class SortDescriptor
	{
		private int column;
		private SortDirection sortDirection;

		public SortDescriptor(int column, SortDirection sortDirection)
		{
			this.column = column;
			this.sortDirection = sortDirection;
		}

		public int getColumn()
		{
			return column;
		}

		public SortDirection getSortDirection()
		{
			return sortDirection;
		}
	}
}
