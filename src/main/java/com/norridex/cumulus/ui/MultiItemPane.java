package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Pane showing the items of a MultiItemCollection. Identifiers cross the native boundary as flat
 * int arrays of (catalog ID, item ID) pairs. Iterating visits the selected items.
 */
public class MultiItemPane extends Pane implements Iterable<Item> {

	MultiItemPane(long iThis, GUID id) {
		super(iThis, id);
	}

	public MultiItemCollection getMultiItemCollection() {
		return getMultiItemCollection1();
	}
	private native MultiItemCollection getMultiItemCollection1();

	public int getSelectedItemCount() {
		return getSelectedItemCount1();
	}
	private native int getSelectedItemCount1();

	/**
	 * Returns up to count selected items, starting at index start of the selection.
	 */
	public List<ItemIdentifier> getSelection(int start, int count) {
		int[] ints = getSelection1(start, count);
		List<ItemIdentifier> result = new ArrayList<ItemIdentifier>(ints.length / 2);
		for (int i = 0; i < ints.length; i += 2) {
			result.add(new ItemIdentifier(ints[i], ints[i + 1]));
		}
		return result;
	}
	private native int[] getSelection1(int start, int count);

	public void setSelection(Collection<ItemIdentifier> selection) {
		int[] ints = new int[2 * selection.size()];
		int idx = 0;
		for (ItemIdentifier identifier : selection) {
			ints[idx++] = identifier.getCatalogID();
			ints[idx++] = identifier.getItemID();
		}
		setSelection1(ints);
	}
	private native void setSelection1(int[] selection);

	/**
	 * The name of the record view set the pane shows.
	 */
	public String getViewSet() {
		return getViewSet1();
	}
	private native String getViewSet1();

	/**
	 * The view of the view set the pane shows.
	 */
	public ViewMode getViewMode() {
		return new ViewMode(getViewMode1());
	}
	private native String getViewMode1();

	/**
	 * Iterates the selected items. Each next() fetches a single entry by index from the native
	 * selection; the iterator is read-only.
	 */
	public Iterator<Item> iterator() {
		return new Iterator<Item>() {
			private MultiItemCollection multiItemCollection = getMultiItemCollection();
			private int startIdx = 0;

			public boolean hasNext() {
				return (startIdx < getSelectedItemCount());
			}

			public Item next() {
				ItemIdentifier identifier = getSelection(startIdx, 1).get(0);
				startIdx++;
				return multiItemCollection.getItemByID(identifier);
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * A view of a view set, named by its label.
	 */
	public static class ViewMode {
		private String label;

		ViewMode(String label) {
			this.label = label;
		}

		public String getViewModeLabel() {
			return label;
		}
	}
}
