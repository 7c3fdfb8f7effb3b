/*
 * Default renderer that AddFieldDialog falls back to when given none. It labels a field entry as
 * its name in the Cumulus language, followed by a space and the type text from FieldTypesHelper in
 * square brackets.
 */
package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.cumulus.ejp.webalbum.WebAlbumApplication;

public class DefaultFieldRendererProvider implements FieldRendererProvider {

	FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(DefaultFieldRendererProvider.class.getClassLoader());
	
	public String getFieldInfo(FieldDescriptor fieldDescriptor) {
		return fieldDescriptor.getFieldName(WebAlbumApplication.CUMULUS_LANGUAGE_ID) + " [" + 
			fieldTypesHelper.getDisplayFieldType(fieldDescriptor.getFieldType(), fieldDescriptor.getValueInterpretation()) + "]";
	}

}
