/*
 * Resolves field definitions for a table, and field UIDs from a short numeric ID or a name;
 * ConditionTableModel uses the table-plus-UID lookup for every cell.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;

public interface FieldDefinitionProvider
{
	public FieldDefinition getFieldDefinition(String tableName, GUID fieldUID);

	public FieldDefinition getFieldDefinition(String tableName);

	public GUID getFieldUIDByShortID(String tableName, int fieldShortID);

	public GUID getFieldUIDByName(String fieldName);

	public boolean isCategories();
}
