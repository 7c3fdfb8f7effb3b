package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;

import java.util.Map;
import java.util.Set;

/**
 * Checks the values of an item in the item editor.
 */
public interface Validator {
	/**
	 * @return the invalid fields with their error messages; empty when all are valid
	 */
	public Map<GUID, String> isValid(Item item, Set<GUID> fieldsToCheck);
}
