package com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.Str;

import java.util.Map;

/**
 * One row of a record field table: the record field with the type and name of its global field
 * definition where there is one, else those stored with the record field.
 */
public class RecordFieldListTableModelEntry
{
	private static final FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(RecordFieldListTableModelEntry.class.getClassLoader(), "preferences");

	private RecordField recordField;
	private int type;
	private int valueInterpretation;
	private String fieldName;

	public RecordFieldListTableModelEntry(RecordField recordField, Map<String, FieldDefinition> guid2fieldDefinition)
	{
		this.recordField = recordField;
		FieldDefinition fieldDefinition = guid2fieldDefinition.get(recordField.getUID());
		if (fieldDefinition != null)
		{
			type = fieldDefinition.getFieldType();
			valueInterpretation = fieldDefinition.getValueInterpretation();
			fieldName = fieldDefinition.getName();
		}
		else
		{
			type = recordField.getType();
			valueInterpretation = recordField.getValueInterpretation();
			fieldName = recordField.getFieldName();
			// A field without a name is listed under its UID.
			if (Str.isEmpty(fieldName))
				fieldName = recordField.getUID();
		}
	}

	/**
	 * Uses only the record field's own data; this is the constructor used for separators.
	 */
	public RecordFieldListTableModelEntry(RecordField recordField)
	{
		this(recordField, java.util.Collections.<String, FieldDefinition>emptyMap());
	}

	public RecordField getRecordField()
	{
		return recordField;
	}

	public int getType()
	{
		return type;
	}

	public int getValueInterpretation()
	{
		return valueInterpretation;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	/**
	 * The display text of the field's type.
	 */
	public String getFieldType()
	{
		return fieldTypesHelper.getDisplayFieldType(type, valueInterpretation);
	}

	public String toString()
	{
		return fieldName;
	}
}
