package com.norridex.cumulus;

/**
 * The field definitions of a {@link Layout}, looked up by field UID or by short ID.
 */
public class FieldDefinitions
{
	private Layout layout;

	FieldDefinitions(Layout layout)
	{
		this.layout = layout;
	}

	public FieldDefinition getFieldDefinitionByID(GUID fieldUID) throws CumulusException
	{
		return layout.getFieldDefinition(fieldUID);
	}

	/**
	 * @throws CumulusException if the layout has no field with this short ID
	 */
	public FieldDefinition getFieldDefinitionByID(int shortID) throws CumulusException
	{
		GUID fieldUID = layout.findFieldUID(shortID);
		if (fieldUID == null)
		{
			throw new CumulusException("No field with short ID " + shortID + " in table " + layout.getTableName());
		}
		return layout.getFieldDefinition(fieldUID);
	}
}
