/*
 * Orders field definitions so that tables (type 10) sort before all other fields, then by name
 * within each group using the default-locale collator.
 */
package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import com.norridex.cumulus.FieldDefinition;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders field definitions by name, with table fields first.
 *
 */
class TableFirstComparator implements Comparator<FieldDefinition> {

	private Collator coll = Collator.getInstance();

	TableFirstComparator() {
		// At SECONDARY strength, accent differences count but case does not, so "name" and "Name"
		// compare as 0.
		coll.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(FieldDefinition o1, FieldDefinition o2) {
		int type1 = o1.getFieldType();
		int type2 = o2.getFieldType();

		// field type 10 is a table field
		if (type1 != 10 && type2 != 10) {
			return coll.compare(o1.getName(), o2.getName());
		}

		// For example, a table named "Z" against a non-table named "A" returns -1, so the table
		// sorts first whatever the names.
		if (type1 != type2) {
			if (type1 == 10) {
				return -1;
			}
			return +1;
		}

		return coll.compare(o1.getName(), o2.getName());
	}
}
