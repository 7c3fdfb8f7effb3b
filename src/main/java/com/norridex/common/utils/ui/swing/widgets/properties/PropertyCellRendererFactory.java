/*
 * Chooses a table cell renderer for a value class. Each registered renderer is shared by all cells
 * whose type resolves to it.
 */
package com.norridex.common.utils.ui.swing.widgets.properties;

import com.norridex.common.utils.ui.swing.renderers.BooleanRenderer;
import com.norridex.common.utils.ui.swing.renderers.ColorRenderer;
import com.norridex.common.utils.ui.swing.renderers.InsetsRenderer;

import java.awt.Color;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("rawtypes")
public class PropertyCellRendererFactory
{
	protected Map<Class,TableCellRenderer> rendererMap = new HashMap<Class,TableCellRenderer>();
    
    public PropertyCellRendererFactory() 
    {
    	registerDefaultRenderers();
    }
    
    public TableCellRenderer getTableCellRenderer( Class type )
    {
        // Tries the exact class first. For example, Integer has no entry, so the lookup walks to
        // Number and then to Object, which yields the default renderer registered for Object.
        TableCellRenderer renderer = rendererMap.get( type );
        
        // walk up the class hierarchy until a registered renderer is found
        while( renderer == null && type != null )
        {
            type = type.getSuperclass();
            renderer = rendererMap.get( type );
        }
        
        // Reached when the chain ends without a match, for example for interface or primitive
        // types, whose getSuperclass is null. A new renderer is created on each such call.
        if( renderer == null ) renderer = new DefaultTableCellRenderer();
        
        return renderer;
    }
    
    public void registerTableCellRenderer( Class type, TableCellRenderer tableRenderer )
    {
    	rendererMap.put( type, tableRenderer );
    }
    
    private void registerDefaultRenderers()
    {
        rendererMap.put( Object.class, new DefaultTableCellRenderer() );
        rendererMap.put( Boolean.class, new BooleanRenderer() );
        rendererMap.put( Insets.class, new InsetsRenderer() );
        rendererMap.put( Color.class, new ColorRenderer() );
    }
}
