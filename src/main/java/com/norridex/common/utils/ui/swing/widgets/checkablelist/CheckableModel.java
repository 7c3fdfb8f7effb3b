/*
 * A list model backed by an ArrayList of CheckableItem that fires the matching interval events on
 * add and clear, so an attached JList refreshes.
 */
package com.norridex.common.utils.ui.swing.widgets.checkablelist;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class CheckableModel extends AbstractListModel
{
	protected List<CheckableItem> dataStore = new ArrayList<CheckableItem>();

	public void addCheckableItem(CheckableItem indexableItem)
	{
		dataStore.add(indexableItem);
		// The new item is always last, so the added interval is just its index.
		int index = dataStore.size()-1;
		this.fireIntervalAdded(this, index, index);
	}

	public int getSize()
	{
		return dataStore.size();
	}

	public Object getElementAt(int index)
	{
		return dataStore.get(index);
	}
	
	public void clear()
	{
		int size = dataStore.size();
		// Clearing an empty model fires nothing; otherwise one removal event spans 0 to size-1,
		// with size read before the list is emptied.
		if (size > 0)
		{
			dataStore.clear();
			this.fireIntervalRemoved(this, 0, size-1);
		}
	}
}
