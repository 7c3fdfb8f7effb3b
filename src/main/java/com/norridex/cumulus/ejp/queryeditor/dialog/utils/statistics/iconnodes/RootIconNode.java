/*
 * Serves as the hidden root of the statistics tree, with an explicit child list: optionally a
 * previous-picks node first, then value nodes appended as statistics arrive. getSelectedChildren
 * never returns the previous-picks node itself and always looks inside it. Value nodes follow the
 * usual rule: return them if selected, descend if tristate.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox.State;
import com.norridex.cumulus.db.statistics.FieldData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

public class RootIconNode<T extends FieldData> extends IconNode {

	private List<FieldStatisticsIconNode<T>> itemFieldStatistics;
	/**
	 * The list is stored as given, so the caller's list and addFieldStatisticsIconNode both change
	 * what the tree shows.
	 */
	public RootIconNode(List<FieldStatisticsIconNode<T>> itemFieldStatistics) {
		this.itemFieldStatistics = itemFieldStatistics;
	}

	public List<? extends FieldStatisticsIconNode<T>> getSelectedChildren() {
		List<FieldStatisticsIconNode<T>> result = new ArrayList<FieldStatisticsIconNode<T>>();

		for(FieldStatisticsIconNode<T> fieldStatisticsIconNode : itemFieldStatistics) {
			TristateCheckBox.State state = fieldStatisticsIconNode.getState();
			// Example: a Selected previous-picks node is not added itself; the result of its
			// getSelectedChildren is added instead.
			boolean isPreviouslySelectedRootNode = (fieldStatisticsIconNode instanceof PreviousSelectedIconNode);
			if(state == State.Selected && !isPreviouslySelectedRootNode)
				result.add(fieldStatisticsIconNode);
			else if(state == State.Tristate || isPreviouslySelectedRootNode)
				result.addAll(fieldStatisticsIconNode.getSelectedChildren());
		}
		return result;
	}

	@Override
	public int getChildCount() {
		return itemFieldStatistics.size();
	}

	@Override
	public TreeNode getChildAt(int index) {
		return itemFieldStatistics.get(index);
	}

	/**
	 * The caller must reload the tree model afterwards for the new row to appear.
	 */
	public void addFieldStatisticsIconNode(FieldStatisticsIconNode<T> fieldStatisticsIconNode) {
		itemFieldStatistics.add(fieldStatisticsIconNode);
	}
}
