package com.norridex.common.utils.ui.swing.tables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import com.norridex.cumulus.constants.SortDirection;

/**
 * Header renderer of a sortable table. It shows the sort arrows of the TableSorter's primary
 * (single arrow) and secondary (double arrow) sort column, a filter icon on filtered columns, and
 * on the active column (the one under the mouse, or whose popup is open) the popup arrow at the
 * right edge.
 */
public class SortHeaderRenderer extends JPanel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	private JLabel label = new JLabel();
	private JLabel actionLabel = new JLabel();
	private int activeColumn = -1;
	private boolean popupVisible;
	private Set<Integer> filteredColumns = new HashSet<Integer>();
	private Icon popupIcon = new SortArrowIcon(SortArrowIcon.Direction.DESCENDING);
	private Icon filterIcon = new FilterIcon();

	public SortHeaderRenderer() {
		super(new BorderLayout());
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		label.setIconTextGap(6);
		actionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(label, BorderLayout.CENTER);
		add(actionLabel, BorderLayout.EAST);
	}

	/**
	 * Marks the view column as active, -1 for none. While a popup is visible the active column
	 * stays as it is.
	 */
	public void setActive(int viewColumn, boolean popupVisible) {
		if (!popupVisible || !this.popupVisible)
			activeColumn = viewColumn;
		this.popupVisible = popupVisible;
	}

	/**
	 * The view columns that are filtered.
	 */
	public void setFilteredColumns(Set<Integer> filteredColumns) {
		this.filteredColumns = new HashSet<Integer>(filteredColumns);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			label.setFont(header.getFont());
			label.setForeground(header.getForeground());
			setBackground(header.getBackground());
		}
		label.setText(value == null ? "" : value.toString());
		label.setIcon(null);
		TableModel model = table == null ? null : table.getModel();
		if (model instanceof TableSorter) {
			TableSorter sorter = (TableSorter) model;
			int modelColumn = table.convertColumnIndexToModel(column);
			TableSorter.SortDescriptor primary = sorter.getPrimarySortDescriptor();
			TableSorter.SortDescriptor secondary = sorter.m_secondarySort;
			if (primary != null && primary.getColumn() == modelColumn)
				label.setIcon(new SortArrowIcon(primary.getSortDirection() == SortDirection.ASCENDING ? SortArrowIcon.Direction.ASCENDING : SortArrowIcon.Direction.DESCENDING));
			else if (secondary != null && secondary.getColumn() == modelColumn)
				label.setIcon(new SortArrowIcon(secondary.getSortDirection() == SortDirection.ASCENDING ? SortArrowIcon.Direction.DOUBLE_ASCENDING : SortArrowIcon.Direction.DOUBLE_DESCENDING));
		}
		if (column == activeColumn)
			actionLabel.setIcon(popupIcon);
		else if (filteredColumns.contains(column))
			actionLabel.setIcon(filterIcon);
		else
			actionLabel.setIcon(null);
		actionLabel.setPreferredSize(new java.awt.Dimension(16, 0));
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
