/*
 * Keeps a RecordFieldList in the same order as the rows of an action table. Each move first
 * applies the matching list operation to every selected entry, then lets DefaultMover move the
 * table rows. An entry the list can't find is logged and skipped, and the remaining entries and
 * the table move still run.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.DefaultMover;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.utils.JPack;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Moves the selected rows of a record field table and the same fields in the record field list,
 * so both keep one order.
 */
public class RecordFieldListTableMover extends DefaultMover<RecordFieldListTableModelEntry>
{
	private static final Logger log = Logging.getLogger(RecordFieldListTableMover.class);

	private RecordFieldList recordFieldList;

	public RecordFieldListTableMover(RecordFieldList recordFieldList)
	{
		this.recordFieldList = recordFieldList;
	}

	public void moveUp(ActionTable<RecordFieldListTableModelEntry> table, DefaultTableModel<RecordFieldListTableModelEntry> defaultTableModel)
	{
		for (RecordFieldListTableModelEntry entry : table.getSelectedEntries())
		{
			try
			{
				recordFieldList.moveUp(entry.getRecordField());
			}
			catch (JPack.NoSuchElementException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		// The table rows move only after all list moves are done.
		super.moveUp(table, defaultTableModel);
	}

	public void moveDown(ActionTable<RecordFieldListTableModelEntry> table, DefaultTableModel<RecordFieldListTableModelEntry> defaultTableModel)
	{
		// The lowest selected entry moves first, so neighbouring selected entries do not swap.
		List<RecordFieldListTableModelEntry> selectedEntries = table.getSelectedEntries();
		Collections.reverse(selectedEntries);
		for (RecordFieldListTableModelEntry entry : selectedEntries)
		{
			try
			{
				recordFieldList.moveDown(entry.getRecordField());
			}
			catch (JPack.NoSuchElementException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		super.moveDown(table, defaultTableModel);
	}

	public void moveUpToBeginning(ActionTable<RecordFieldListTableModelEntry> table, DefaultTableModel<RecordFieldListTableModelEntry> defaultTableModel)
	{
		List<RecordFieldListTableModelEntry> selectedEntries = table.getSelectedEntries();
		// Moving each entry to the top in reverse order keeps the selected entries in their old
		// order. With A B C D and B, D selected, D goes first (D A B C), then B (B D A C).
		Collections.reverse(selectedEntries);
		for (RecordFieldListTableModelEntry entry : selectedEntries)
		{
			try
			{
				recordFieldList.moveUpToTop(entry.getRecordField());
			}
			catch (JPack.NoSuchElementException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		super.moveUpToBeginning(table, defaultTableModel);
	}

	public void moveDownToEnd(ActionTable<RecordFieldListTableModelEntry> table, DefaultTableModel<RecordFieldListTableModelEntry> defaultTableModel)
	{
		// Forward order does the same for the end. With A B C D and A, C selected, A goes last (B
		// C D A), then C (B D A C).
		for (RecordFieldListTableModelEntry entry : table.getSelectedEntries())
		{
			try
			{
				recordFieldList.moveDownToEnd(entry.getRecordField());
			}
			catch (JPack.NoSuchElementException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		super.moveDownToEnd(table, defaultTableModel);
	}
}
