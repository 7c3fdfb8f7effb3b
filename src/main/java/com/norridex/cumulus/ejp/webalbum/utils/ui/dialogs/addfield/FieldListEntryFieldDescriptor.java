/*
 * Adapts a Cumulus FieldListEntry to FieldDescriptor by forwarding each call to the wrapped entry.
 * It turns the field UID and the module class UID into strings, so AddFieldDialog can key its
 * registries by them. getFieldListEntry hands back the wrapped entry for callers needing more than
 * the descriptor offers.
 */
package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield;

import com.norridex.cumulus.FieldListEntry;

public class FieldListEntryFieldDescriptor implements FieldDescriptor {

	private FieldListEntry fieldListEntry;
	
	public FieldListEntryFieldDescriptor(FieldListEntry fieldListEntry) {
		this.fieldListEntry = fieldListEntry;
	}

	public String getFieldName() {
		return fieldListEntry.getName();
	}

	public String getFieldName(int language) {
		return fieldListEntry.getName(language);
	}

	public String getFieldUID() {
		return fieldListEntry.getFieldUID().toString();
	}

	public String getModuleName() {
		return fieldListEntry.getModuleName();
	}

	public String getModuleName(int language) {
		return fieldListEntry.getModuleName(language);
	}

	public String getModuleUID() {
		return fieldListEntry.getModuleClassUID().toString();
	}

	public int getFieldType() {
		return fieldListEntry.getFieldType();
	}
	
	public int getValueInterpretation() {
		return fieldListEntry.getValueInterpretation();
	}
	
	public FieldListEntry getFieldListEntry() {
		return fieldListEntry;
	}
	
}
