/*
 * Shows properties in a two-column table backed by PropertiesTableModel, with display names in
 * column 0 and values in column 1. Each table owns its two factories, and they choose the value
 * column's renderer and editor per row from that row property's type.
 */
package com.norridex.common.utils.ui.swing.widgets.properties;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertiesTable extends JTable
{
		
	protected PropertyCellEditorFactory			cellEditorFactory = new PropertyCellEditorFactory();
    protected PropertyCellRendererFactory		cellRendererFactory = new PropertyCellRendererFactory();
    protected DefaultTableCellRenderer			propertDisplayNameCellRenderer = new DefaultTableCellRenderer();
    
    public PropertiesTable( PropertiesTableModel tableModel )
    {
        super( tableModel );
    }
    
    public PropertiesTableModel getPropertiesTableModel()
    {
        return (PropertiesTableModel)dataModel;
    }
    
    public final PropertyCellEditorFactory getCellEditorFactory()
    {
        return cellEditorFactory;
    }
    
    public final PropertyCellRendererFactory getCellRendererFactory()
    {
        return cellRendererFactory;
    }
    
    /**
     * Column 0 always uses one shared plain renderer. Other columns ask the renderer factory by
     * the property's type, and that factory always returns some renderer.
     */
    public TableCellRenderer getCellRenderer( int row, int column )
    {
        if( column == 0  ) 
        	return propertDisplayNameCellRenderer;
        else 
        {
            Property property = getPropertiesTableModel().getProperty(row);
            Class cellType = property.getType();
            return getCellRendererFactory().getTableCellRenderer( cellType );
        }
    }

    /**
     * Returns null for the name column and for read-only properties. Otherwise the editor factory
     * still returns null when neither the exact type nor Object has a registered editor.
     */
    public TableCellEditor getCellEditor( int row, int column )
    {
        if( column == 0 ) return null;
        else 
        {
            Property property = getPropertiesTableModel().getProperty(row);
            if( property != null && !property.isReadOnly() ) 
            {
				Class type = property.getType();
                return getCellEditorFactory().getTableCellEditor( type );
	  		}
        }
        return null;
    }
}
