package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield;

/**
 * A field offered by the AddFieldDialog, with the module it belongs to. The field and module
 * UIDs are the dialog's registry keys.
 */
public interface FieldDescriptor {

	public String getFieldName();

	public String getFieldName(int language);

	public String getFieldUID();

	public String getModuleName();

	public String getModuleName(int language);

	public String getModuleUID();

	public int getFieldType();

	public int getValueInterpretation();

}
