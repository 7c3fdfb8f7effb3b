package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield;

/**
 * Gives the text the AddFieldDialog shows for a field.
 */
public interface FieldRendererProvider {

	public String getFieldInfo(FieldDescriptor fieldDescriptor);

}
