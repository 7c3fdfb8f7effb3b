/*
 * Collects the field definitions from the layouts of all catalogs in a MultiItemCollection and
 * adds one child node per definition. Tables come first, then names in collator order. The rest of
 * the class moves checkbox state between those children and other forms. getSelectedChildren
 * groups the checked fields by layout table name. loadFromList and saveToList exchange state with
 * a FieldList keyed by field GUID, and table fields hand off to their own node.
 */
package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.widgets.TristateCheckBox;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.prefs.FieldList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Root node of the field definition tree.
 *
 */
class RootNode extends IconNode {
	RootNode(MultiItemCollection multiItemCollection) {
		// The TreeSet uses the comparator both to order and to drop duplicates. A definition that
		// compares as 0 to one already added is skipped: both tables or both non-tables, with
		// collator-equal names. So a field found in several catalogs gives only one node.
		Set<FieldDefinition> foundChildren = new TreeSet<>(new TableFirstComparator());
		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
		for (Integer catalogID: catalogIDs) {
			Layout layout = multiItemCollection.getItemCollection(catalogID).getLayout();
			for (FieldDefinition fieldDefinition: layout) {
				foundChildren.add(fieldDefinition);
			}
		}
		for (FieldDefinition fieldDefinition: foundChildren) {
			add(new FieldDefinitionNode(null, fieldDefinition));
		}
	}

	public Map<String, Set<FieldDefinition>> getSelectedChildren() {
		Map<String, Set<FieldDefinition>> result = new HashMap<>();
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode) getChildAt(i);
			// Any state other than Unselected counts, so a partly checked node is still included.
			if (fieldDefinitionNode.getState() != TristateCheckBox.State.Unselected) {
				FieldDefinition fieldDefinition = fieldDefinitionNode.getFieldDefinition();
				String tableName = fieldDefinition.getLayout().getTableName();
				// One set is created per table name the first time it is met; later fields of the
				// same table are added to that set.
				Set<FieldDefinition> fieldDefinitions = result.get(tableName);
				if (fieldDefinitions == null) {
					fieldDefinitions = new HashSet<>();
					result.put(tableName, fieldDefinitions);
				}
				fieldDefinitions.add(fieldDefinition);
				// The shared map is passed down so the node can add its own selections to the same
				// result.
				fieldDefinitionNode.getSelectedChildren(result);
			}
		}
		return result;
	}

	/**
	 * Load settings from a FieldList instance.
	 * @param fieldList			list of field definitions.
	 */
	public void loadFromList(FieldList fieldList) {
		Set<GUID> fields = fieldList.getFields();
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode) getChildAt(i);
			FieldDefinition fieldDefinition = fieldDefinitionNode.getFieldDefinition();
			// field type 10 is a table field
			if (fieldDefinition.getFieldType() == 10) {
				fieldDefinitionNode.setState(TristateCheckBox.State.Unselected, false);
				fieldDefinitionNode.loadFromList(fieldList);
			} else {
				// A non-table node becomes Selected only if its GUID is in the list; loading never
				// gives a partial state.
				fieldDefinitionNode.setState(fields.contains(fieldDefinition.getFieldUID()) ? TristateCheckBox.State.Selected : TristateCheckBox.State.Unselected, false);
			}
		}
	}

	/**
	 * Save settings to a FieldList instance.
	 * @param fieldList			list of field definitions.
	 */
	public void saveToList(FieldList fieldList) {
		// Only top-level non-table GUIDs are gathered here. Table nodes write their part in the
		// loop, before setFields runs after it. A non-table node in any state other than Selected
		// is not saved.
		Set<GUID> fields = new HashSet<>();
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			FieldDefinitionNode fieldDefinitionNode = (FieldDefinitionNode) getChildAt(i);
			FieldDefinition fieldDefinition = fieldDefinitionNode.getFieldDefinition();
			// field type 10 is a table field
			if (fieldDefinition.getFieldType() == 10) {
				fieldDefinitionNode.saveToList(fieldList);
			} else if (fieldDefinitionNode.getState() == TristateCheckBox.State.Selected) {
				fields.add(fieldDefinition.getFieldUID());
			}
		}
		fieldList.setFields(fields);
	}
}
