package com.norridex.cumulus.ejp.queryeditor.dialog.utils.statistics.iconnodes;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox.State;
import com.norridex.cumulus.db.statistics.FieldData;

import java.util.List;

/**
 * First node of the statistics tree: holds the values the condition had when the editor opened,
 * all of them selected, so they stay part of the condition while the fresh statistics load.
 */
public class PreviousSelectedIconNode<T extends FieldData> extends FieldStatisticsIconNode<T> {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PreviousSelectedIconNode.class.getClassLoader(), "queryeditor");

	public PreviousSelectedIconNode(List<T> oldValues) {
		super(null, null, null, State.Selected);
		itemFieldStatistics = oldValues;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	public String toString() {
		return bundleHelper.getStringFromBundle("queryeditor.panel.statistics.previously.selected");
	}
}
