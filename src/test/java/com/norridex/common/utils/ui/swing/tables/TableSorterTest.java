/*
 * Checks a table sorter that shows a table model's rows in sorted and filtered view order. Each
 * test builds a small two-column model, wraps it in a sorter and compares the view-to-data row
 * mapping with an expected list. The cases cover primary and secondary sort columns and switching
 * between them, hiding and showing data rows across later inserts and deletes, and hiding and
 * showing a model column.
 */
package com.norridex.common.utils.ui.swing.tables;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import com.norridex.common.utils.ui.swing.tables.TableSorter.SortDescriptor;
import com.norridex.cumulus.constants.SortDirection;

public class TableSorterTest {

	/** rows of (name, size) */
	private static DefaultTableModel<Object[]> model(Object... cells) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < cells.length; i += 2) {
			rows.add(new Object[] { cells[i], cells[i + 1] });
		}
		return new DefaultTableModel<Object[]>(new String[] { "Name", "Size" }, rows) {
			protected Object getValueAtInternal(Object[] row, int column) {
				return row[column];
			}

			protected Class getColumnClassInternal(int column) {
				return column == 0 ? String.class : Integer.class;
			}
		};
	}

	/** the data rows in view order */
	private static List<Integer> view(TableSorter sorter) {
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < sorter.getRowCount(); i++) {
			rows.add(sorter.viewRowToDataRow(i));
		}
		return rows;
	}

	@Test
	public void ordersByPrimaryThenSecondaryAndFlipsTheSameColumn() {
		// Rows are 0 (b,2), 1 (a,2), 2 (c,1), 3 (a,1); with no descriptor set the view is by name
		// ascending, and the two "a" rows keep data order 1, 3.
		TableSorter sorter = new TableSorter(model("b", 2, "a", 2, "c", 1, "a", 1));
		assertEquals(Arrays.asList(1, 3, 0, 2), view(sorter));
		sorter.setSecondarySortDescriptor(new SortDescriptor(1, SortDirection.DESCENDING));
		assertEquals(Arrays.asList(1, 3, 0, 2), view(sorter));
		sorter.setSecondarySortDescriptor(new SortDescriptor(1, SortDirection.ASCENDING));
		// Ascending size as secondary puts (a,1), data row 3, before (a,2), data row 1, so view
		// row 0 reads "a" and 1.
		assertEquals(Arrays.asList(3, 1, 0, 2), view(sorter));
		assertEquals("a", sorter.getValueAt(0, 0));
		assertEquals(1, sorter.getValueAt(0, 1));

		// the same primary column again: descending, the secondary still applies
		sorter.swappedSort(0, true);
		// Names descending give c, b and then the two "a" rows, which the secondary still orders
		// by ascending size: 2, 0, 3, 1.
		assertEquals(Arrays.asList(2, 0, 3, 1), view(sorter));
		// a new primary column starts ascending
		sorter.swappedSort(1, true);
		assertEquals(SortDirection.ASCENDING, sorter.getPrimarySortDescriptor().getSortDirection());
		// Going by the expected orders, false makes the column the secondary one: size ascending
		// stays primary and names break ties, giving 3, 2, 1, 0; a second call on the same
		// secondary column flips it to descending, giving 2, 3, 0, 1.
		sorter.swappedSort(0, false);
		assertEquals(Arrays.asList(3, 2, 1, 0), view(sorter));
		sorter.swappedSort(0, false);
		assertEquals(Arrays.asList(2, 3, 0, 1), view(sorter));
	}

	@Test
	public void filtersKeepInsertsHiddenUntilShownAndResetShowsAll() {
		DefaultTableModel<Object[]> model = model("b", 2, "a", 2, "c", 1, "a", 1);
		TableSorter sorter = new TableSorter(model);
		// Hiding data rows 1 and 2 leaves (a,1) and (b,2) in name order, so view row 1 reads from
		// data row 0.
		sorter.filterDataRows(new HashSet<Integer>(Arrays.asList(1, 2)));
		assertEquals(Arrays.asList(3, 0), view(sorter));
		assertEquals("b", sorter.getValueAt(1, 0));

		// The new data row 4 stays hidden while a filter is set, so the view is unchanged.
		model.addElement(new Object[] { "aa", 5 });
		assertEquals(Arrays.asList(3, 0), view(sorter));
		// Showing rows 4 and 2 merges them into name order (a, aa, b, c); row 1 stays hidden.
		sorter.unfilterDataRows(new HashSet<Integer>(Arrays.asList(4, 2)));
		assertEquals(Arrays.asList(3, 4, 0, 2), view(sorter));

		// deleting a shown row renumbers the shown and the hidden rows after it
		model.removeElement(0);
		// Removing data row 0 shifts every later index down by one: the shown rows 3, 4, 2 become
		// 2, 3, 1, and hidden row 1 becomes 0.
		assertEquals(Arrays.asList(2, 3, 1), view(sorter));
		sorter.resetFilter();
		// After the reset every row shows, the two "a" rows in data order 0, 2, and a row added
		// afterwards is shown at once.
		assertEquals(Arrays.asList(0, 2, 3, 1), view(sorter));
		model.addElement(new Object[] { "d", 0 });
		assertEquals(Arrays.asList(0, 2, 3, 1, 4), view(sorter));
	}

	@Test
	public void sortsDecimalsByTheirFraction() {
		// The size cells are Doubles although the column reports Integer; the view is sorted on
		// column 1, since names would give 0, 1, and 1.2 before 1.5 shows the fractional part
		// counts.
		TableSorter sorter = new TableSorter(model("a", 1.5, "b", 1.2), 1);
		assertEquals(Arrays.asList(1, 0), view(sorter));
	}

	@Test
	public void columnControlWorksWithoutAPreferenceKey() {
		// Only the column names and an Integer array are given here; the rows and the last two
		// arguments are null.
		DefaultTableModel<Object[]> model = new DefaultTableModel<Object[]>(new String[] { "Name", "Size" }, null,
				new Integer[] { 0 }, null, null) {
			protected Object getValueAtInternal(Object[] row, int column) {
				return row[column];
			}

			protected Class getColumnClassInternal(int column) {
				return String.class;
			}
		};
		model.setColumnVisible("Size", false);
		assertEquals(1, model.getColumnCount());
		model.setColumnVisible("Size", true);
		// Showing an already visible column a second time does not add it again, so the count is 2
		// and not 3.
		model.setColumnVisible("Size", true);
		assertEquals(2, model.getColumnCount());
	}
}
