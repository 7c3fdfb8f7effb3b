/*
 * Source of properties whose values the table model reads and writes.
 */
package com.norridex.common.utils.ui.swing.widgets.properties;

import java.util.List;

public interface PropertiesInstance
{
	Object	getValue(Property prop);
	void	setValue(Property prop,Object obj);
	List<Property>	getProperties();
}
