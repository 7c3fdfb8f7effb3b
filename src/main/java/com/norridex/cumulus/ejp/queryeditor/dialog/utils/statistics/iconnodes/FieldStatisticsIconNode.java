/*
 * Defines a tree node for one field value, whose children are the sub-values returned by querying
 * the collection with that value; the children are created lazily and cached by index. Each node
 * carries a tristate check state. setState pushes a new state down to the children already
 * created, then asks the parent to recompute itself from its children, up to the top.
 * getSelectedChildren returns the topmost fully selected created nodes and descends through partly
 * selected ones.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox.State;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.TreeNode;

@SuppressWarnings("rawtypes")
public class FieldStatisticsIconNode<T extends FieldData> extends IconNode {

	protected TristateCheckBox.State state = State.Unselected;
	protected FieldStatisticsIconNode parent;
	protected MultiItemCollection multiItemCollection;
	protected T fieldData;
	
	protected List<T> itemFieldStatistics;
	
	/**
	 * A cache of child nodes keyed by index, filled only by getChildAt. State propagation and
	 * getSelectedChildren see only the children that have been requested.
	 */
	protected Map<Integer, FieldStatisticsIconNode<T>> alreadyCreatedSubNodes = new TreeMap<Integer, FieldStatisticsIconNode<T>>();
	public FieldStatisticsIconNode(FieldStatisticsIconNode<T> parent,
			MultiItemCollection multiItemCollection, T fieldData,
			TristateCheckBox.State state) {
		this.parent = parent;
		this.multiItemCollection = multiItemCollection;
		this.fieldData = fieldData;
		this.state = state;
		if(multiItemCollection != null) {
			// Sub-values are fetched here, so building a node runs a query; without a collection
			// the node has no children.
			itemFieldStatistics = (List<T>) (List) multiItemCollection.getItemFieldStatistics(fieldData);
		}
	}

	@Override
	public boolean isLeaf() {
		// A node without data is never a leaf; a node with data is a leaf only when its value is
		// not expandable.
		return fieldData != null && !fieldData.getIsExpandable();
	}

	public TristateCheckBox.State getState() {
		return state;
	}

	/**
	 * Sets the state for this node and all of its already created children.
	 * Also updates the parents state, unless <code>inheritedFromParent</code> is set.
	 * 
	 * @param state
	 * @param inheritedFromParent
	 */
	protected void setState(TristateCheckBox.State state, boolean inheritedFromParent) {
		this.state = state;
		int count = getChildCount();
		FieldStatisticsIconNode childNode;
		for(int i = 0; i < count; ++i) {
			// Children not yet created are skipped; they still get the new state when created,
			// because createChildNode passes this node's state.
			childNode = alreadyCreatedSubNodes.get(i);
			if(childNode != null)
				childNode.setState(state, true);
		}
		if(parent != null && !inheritedFromParent)
			parent.validateState();
	}

	private void validateState() {
		TristateCheckBox.State resultingState = null;
		int count = getChildCount();
		FieldStatisticsIconNode childNode;
		TristateCheckBox.State childstate;
		// Folds the children's states into one: the shared state if all match, otherwise Tristate.
		// Going through getChildAt here creates and caches any child not yet built.
		for(int i = 0; i < count; ++i) {
			childNode = (FieldStatisticsIconNode)getChildAt(i);
			childstate = childNode.getState();
			if(resultingState == null)
				resultingState = childstate;
			else if(resultingState != childstate) {
				resultingState = State.Tristate;
				break;
			}
		}
		// A Selected node takes its children's combined state. An Unselected or Tristate node
		// cannot become Selected here, e.g. all children Selected yields Tristate.
		switch(state) {
		case Selected: state = resultingState; break;
		case Unselected:
		case Tristate: state = (resultingState == State.Selected ? State.Tristate : resultingState); break;
		}
		if(parent != null)
			parent.validateState();
	}

	/**
	 * Unselected becomes Selected, and Selected or Tristate becomes Unselected; the change then
	 * spreads to created children and up through the parents.
	 */
	public void nextState() {
		setState(
				state == State.Unselected ?
					State.Selected :
						state == State.Selected ?
								State.Unselected : State.Unselected,
								false);
	}

	/**
	 * Selected nodes are returned whole, without their children, and Tristate nodes are searched
	 * recursively. Results follow child index because the cache is a TreeMap.
	 */
	public List<? extends FieldStatisticsIconNode<T>> getSelectedChildren() {
		List<FieldStatisticsIconNode<T>> result = new ArrayList<FieldStatisticsIconNode<T>>();

		for(FieldStatisticsIconNode<T> fieldStatisticsIconNode : alreadyCreatedSubNodes.values())
			if(fieldStatisticsIconNode.getState() == State.Selected)
				result.add(fieldStatisticsIconNode);
			else if(fieldStatisticsIconNode.getState() == State.Tristate)
				result.addAll(fieldStatisticsIconNode.getSelectedChildren());
		return result;
	}

	/**
	 * @return the fieldData
	 */
	public T getFieldData() {
		return fieldData;
	}

	/**
	 * Creates a child on first request and returns the cached instance afterwards, so its state
	 * survives repaints and re-expansion.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public TreeNode getChildAt(int index) {
		FieldStatisticsIconNode<T> fieldStatisticsIconNode;
		if(alreadyCreatedSubNodes.containsKey(index))
			fieldStatisticsIconNode = alreadyCreatedSubNodes.get(index);
		else {
			fieldStatisticsIconNode = createChildNode(index);
			alreadyCreatedSubNodes.put(index, fieldStatisticsIconNode);
		}
		return fieldStatisticsIconNode;
	}

	@Override
	public int getChildCount() {
		// Counts the fetched sub-values, not the created nodes, so the tree can list every child
		// before any of them exists.
		return itemFieldStatistics == null ? 0 : itemFieldStatistics.size();
	}
	
	protected FieldStatisticsIconNode<T> createChildNode(int index) {
		return new FieldStatisticsIconNode<T>(this, multiItemCollection, itemFieldStatistics.get(index), state);
	}

	public String toString() {
		return fieldData != null ? fieldData.getDisplayString() : "";
	}

}
