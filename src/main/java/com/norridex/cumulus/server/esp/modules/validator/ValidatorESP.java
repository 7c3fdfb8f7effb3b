package com.norridex.cumulus.server.esp.modules.validator;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * A field validator of the server. The client loads its class from the server, offers it for the
 * fields it supports and asks it to check an item's value.
 */
public interface ValidatorESP
{
	GUID getID();

	String getName(Locale locale);

	String getUserInterfaceCheckboxText(Locale locale);

	boolean supportsField(GUID fieldUID, int fieldType, int valueInterpretation);

	boolean hasConfigurator();

	ValidatorConfigurator createConfigurator(JPack configuration);

	/**
	 * Returns the message to show for an invalid value, or null or an empty string when it is valid.
	 */
	String validate(Locale locale, Item item, FieldDefinition fieldDefinition, JPack configuration);
}
