/*
 * Describes one property row: an id, a display name, a value type used to pick its renderer and
 * editor, and a read-only flag that blocks editing.
 */
package com.norridex.common.utils.ui.swing.widgets.properties;

public class Property
{
	private int		id;
	
    protected String 	displayName;
    protected Class     type;
    
    protected boolean	isReadOnly;
    
    /**
     * The type parameter comes before the name.
     */
    public Property( int uid, Class type, String name, boolean isReadOnly ) 
    {
        this.id 		= uid;
        this.displayName 	= name;
        this.isReadOnly = isReadOnly;
        this.type = type; 
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public boolean isReadOnly()
    {
        return isReadOnly;
    }
    
    public Class getType()
    {
        return type;
    }
}
