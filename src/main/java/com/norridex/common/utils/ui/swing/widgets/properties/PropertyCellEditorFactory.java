/*
 * Maps value classes to java.beans property editors and wraps the editor it finds in a
 * CellEditorAdapter so it can serve as a table cell editor. The constructor fills the map with
 * editors for String, Boolean, Insets, Color and the boxed numeric types. Callers can add entries
 * or replace them.
 */
package com.norridex.common.utils.ui.swing.widgets.properties;

import com.norridex.common.utils.ui.swing.editors.BooleanEditor;
import com.norridex.common.utils.ui.swing.editors.CellEditorAdapter;
import com.norridex.common.utils.ui.swing.editors.ColorEditor;
import com.norridex.common.utils.ui.swing.editors.DoubleEditor;
import com.norridex.common.utils.ui.swing.editors.FloatEditor;
import com.norridex.common.utils.ui.swing.editors.InsetsEditor;
import com.norridex.common.utils.ui.swing.editors.IntegerEditor;
import com.norridex.common.utils.ui.swing.editors.LongEditor;
import com.norridex.common.utils.ui.swing.editors.ShortEditor;
import com.norridex.common.utils.ui.swing.editors.StringEditor;

import java.awt.Color;
import java.awt.Insets;
import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellEditor;

public class PropertyCellEditorFactory
{
	protected Map<Class,PropertyEditor> editorMap = new HashMap<Class,PropertyEditor>();
	
    public PropertyCellEditorFactory()
    {
    	registerDefaultEditors();
    }
    
    /**
     * Looks up only the exact class, without walking superclasses, and then tries Object.class.
     * The defaults register no Object entry, so an unregistered type yields null unless a caller
     * registers Object. Each call creates a new adapter around the shared editor instance.
     */
    public TableCellEditor getTableCellEditor( Class type )
    {
        PropertyEditor editor = editorMap.get( type );
        if( editor == null )
        {
        	editor = editorMap.get( Object.class );
        }
        return editor != null ? new CellEditorAdapter(editor) : null;
    }
    
    public void registerTableCellEditor( Class type, PropertyEditor tableCellEditor )
    {
    	editorMap.put( type, tableCellEditor );
    }
    
    public void registerDefaultEditors()
    {
        // Clearing first discards custom registrations, so calling this again resets the map to
        // the defaults.
        editorMap.clear();
        
        registerTableCellEditor( String.class, new StringEditor() );
        registerTableCellEditor( Double.class, new DoubleEditor() );
        registerTableCellEditor( Boolean.class, new BooleanEditor() );
        registerTableCellEditor( Integer.class, new IntegerEditor() );
        registerTableCellEditor( Float.class, new FloatEditor() );
        registerTableCellEditor( Long.class, new LongEditor() );
        registerTableCellEditor( Short.class, new ShortEditor() );
        registerTableCellEditor( Insets.class, new InsetsEditor() );
		registerTableCellEditor( Color.class, new ColorEditor() );
    }
}
