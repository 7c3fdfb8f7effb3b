/*
 * Replaces the USER and ROLE constants of UserRolesListEntry.Type with labels from the "javautils"
 * bundle. DefaultTableCellRenderer then draws that text. Any other value, null included, gives an
 * empty cell.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows whether an entry of the list of users and roles is a user or a role.
 */
class EntryTypeCellRenderer extends DefaultTableCellRenderer {
	/**
	 * The bundle helper is looked up once and shared by all instances.
	 */
	private final static BundleHelper bundleHelper = BundleHelper.getInstance(EntryTypeCellRenderer.class.getClassLoader(), "javautils");

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String text = "";
		if (value == UserRolesListEntry.Type.USER) {
			text = bundleHelper.getStringFromBundle("com.norridex.tablemodel.listofusersandroles.type.user.label");
		} else if (value == UserRolesListEntry.Type.ROLE) {
			text = bundleHelper.getStringFromBundle("com.norridex.tablemodel.listofusersandroles.type.role.label");
		}
		// The label is passed in place of the value, so the default renderer still applies
		// selection and focus styling.
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
