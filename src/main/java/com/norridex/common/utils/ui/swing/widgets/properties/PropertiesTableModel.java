/*
 * Table model that makes each property a row, with its display name in column 0 and its value in
 * column 1. Values are read from and written to the current PropertiesInstance, and the column
 * titles come from a resource bundle. Until setProperties supplies an instance, every value is
 * null and no cell is editable.
 */
package com.norridex.common.utils.ui.swing.widgets.properties;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PropertiesTableModel extends AbstractTableModel
{
	static BundleHelper bundleHelper = BundleHelper.getInstance(PropertiesTableModel.class.getClassLoader(),"javautils");
	
	protected String columnNames[] = null;
	
    protected List<Property>			properties;
    protected PropertiesInstance		instance;
    
    public PropertiesTableModel( java.util.List<Property> properties )
    {
    	columnNames =	new String[]
    	              	{
							bundleHelper.getStringFromBundle("com.norridex.ui.propertiestable.columns.property"),
							bundleHelper.getStringFromBundle("com.norridex.ui.propertiestable.columns.value")
    	              	};
        // Copies the given list, so later changes to the caller's list do not change the rows.
        this.properties = new ArrayList<Property>( properties );
    }
    
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
    public int getRowCount()
    {
        return properties.size();
    }
    
    public int getColumnCount()
    {
        return columnNames.length;
    }
    
    public Object getValueAt( int row, int col )
    {
        if( col == 0 )
        {
            return properties.get(row).getDisplayName();
        }
        else
        {
            if( instance != null )
                return instance.getValue( properties.get(row) );
            else return null;
        }
    }
    
    public Class getColumnClass( int col )
    {
        if( col == 0 ) return String.class;
        else return Object.class;
    }
    
    public boolean isCellEditable( int row, int col )
    {
        return instance != null && col == 1 && !properties.get(row).isReadOnly();
    }
    
    /**
     * Uses instance without a null check, so it expects isCellEditable to have allowed the edit.
     * The update event makes the table repaint the cell.
     */
    public void setValueAt( Object value, int row, int col )
    {
       instance.setValue(properties.get(row),value);
       fireTableCellUpdated(row,col);
    }
    
    Property getProperty( int row )
    {
        return properties.get( row );
    }
    
    /**
     * Keeps the instance's own list rather than a copy. The full data-change event lets the table
     * pick up a new row count and refresh every cell.
     */
    public void	setProperties( PropertiesInstance instance )
    {
    	this.instance = instance;
    	
        this.properties = instance.getProperties();
        this.fireTableDataChanged();
    }
    
    public PropertiesInstance getPropertiesInstance()
    {
    	return instance;
    }
}
