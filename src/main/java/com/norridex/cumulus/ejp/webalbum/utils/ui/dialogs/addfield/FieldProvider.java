/*
 * Supplies the fields that AddFieldDialog reads once, while building its registries.
 */
package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield;

import java.util.List;

public interface FieldProvider {

	public abstract List<FieldDescriptor> getAvailableFields();

}
