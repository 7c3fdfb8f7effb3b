package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;

/*
 * A field descriptor which is based on a Cumulus field definition and thus has no
 * module information; it returns the "unknown module" label as module name and a
 * pseudo GUID as module UID. Use it to add a field definition from somewhere else
 * to an AddFieldDialog fields list.
 */
public class FieldDefinitionFieldDescriptor implements FieldDescriptor {

	/**
	 * A single GUID shared by every instance. As a result, all such descriptors share one module
	 * UID and collapse into a single module entry in AddFieldDialog's module registry and sorted
	 * module lists.
	 */
	private static final GUID pseudoGUID = new GUID();
	
	private FieldDefinition fieldDefinition;
	private BundleHelper bundleHelper;
	
	public FieldDefinitionFieldDescriptor(FieldDefinition fieldDefinition) {
		this.fieldDefinition = fieldDefinition;
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
	}

	public String getFieldName() {
		return fieldDefinition.getName();
	}

	public String getFieldName(int language) {
		return fieldDefinition.getName(language);
	}

	public String getFieldUID() {
		return fieldDefinition.getFieldUID().toString();
	}

	public String getModuleName() {
		return bundleHelper.getStringFromBundle(
				"prefs.dialog.utils.addfielddialog.fielddescriptor.unknownmodule.label", false);
	}

	/**
	 * The language is ignored; both variants return the same "unknown module" label.
	 */
	public String getModuleName(int language) {
		return bundleHelper.getStringFromBundle(
				"prefs.dialog.utils.addfielddialog.fielddescriptor.unknownmodule.label", false);
	}

	public String getModuleUID() {
		return pseudoGUID.toString();
	}

	public int getFieldType() {
		return fieldDefinition.getFieldType();
	}
	
	public int getValueInterpretation() {
		return fieldDefinition.getValueInterpretation();
	}

}
