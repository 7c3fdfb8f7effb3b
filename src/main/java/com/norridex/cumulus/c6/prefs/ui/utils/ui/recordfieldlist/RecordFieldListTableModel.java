package com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.Configuration;

import java.util.List;

/**
 * Table model for record fields and their fonts. The column titles depend on the
 * PrefsUseAdvancedFieldView setting.
 */
public class RecordFieldListTableModel extends DefaultTableModel<RecordFieldListTableModelEntry> {

    /*==================================================================*
     *  S T A T I C   F I E L D S 
     *==================================================================*/

    /**
     * The bundle helper to retrieve strings from the properties file.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RecordFieldListTableModel.class.getClassLoader(), "preferences");

    /*==================================================================*
     *  F I E L D S 
     *==================================================================*/
    public static final String TABLE_COL_FIELD_NAME = 
        bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.fieldname.label");
    public static final String TABLE_COL_FIELD_TYPE = 
        bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.fieldtype.label");
    public static final String TABLE_COL_FIELD_GUID = 
        bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.fieldguid.label");
    public static final String TABLE_COL_FONT_NAME = 
        bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.font.label");
    public static final String TABLE_COL_FONT_SIZE = 
        bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.fontsize.label");
    public static final String TABLE_COL_FONT_WIN = 
        bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.font.win.label");
    public static final String TABLE_COL_FONT_MAC = 
        bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldshowninlist.table.font.mac.label");
    
    /**
     * Read from the same setting as the constructor's column choice, so the values returned below
     * line up with the titles; both reads must keep using the same key.
     */
    private boolean showAllPlatforms = Configuration.getBooleanValue("PrefsUseAdvancedFieldView");

    /*==================================================================*
     *  C O N S T R U C T O R S 
     *==================================================================*/

    /**
     * @param key a key that uniquely identifies the table model and that is used to
     *            store the table layout.
     */
	@SuppressWarnings("autoboxing")
	public RecordFieldListTableModel(List<RecordFieldListTableModelEntry> lineListEntries, String key) {
        // Columns.
    	super(Configuration.getBooleanValue("PrefsUseAdvancedFieldView")
    		   ? new String[]{TABLE_COL_FIELD_NAME, TABLE_COL_FIELD_TYPE, TABLE_COL_FONT_WIN, TABLE_COL_FONT_MAC, TABLE_COL_FIELD_GUID}
    		   : new String[]{TABLE_COL_FIELD_NAME, TABLE_COL_FIELD_TYPE, TABLE_COL_FONT_NAME, TABLE_COL_FONT_SIZE, TABLE_COL_FIELD_GUID},
          new Integer[]{0, 1, 2, 3},
          new Integer[]{0},
          lineListEntries,
          key);
    }

    /*==================================================================*
     *  P U B L I C  &  P R O T E C T E D  M E T H O D S 
     *==================================================================*/

    /**
     * @see com.norridex.common.utils.ui.swing.tables.DefaultTableModel#getValueAtInternal(java.lang.Object, int)
     */
    @Override
    public Object getValueAtInternal(RecordFieldListTableModelEntry entry, int col) {

        RecordField recordField = entry.getRecordField();
        // Column 0: field name preserving the separator layout.
        // Column 1: field type if applicable.
        // Column 2: font name, or Windows font name and size.
        // Column 3: font size, or Mac font name and size.
        // Column 4: field guid.
        
        switch (col) {
        case 0:
            // Separators show their own name for Preferences.CUMULUS_LANGUAGE_ID rather than the
            // entry's name.
            return recordField.isSeparator() 
                   ? recordField.getFieldName(Preferences.CUMULUS_LANGUAGE_ID) 
                   : entry.getFieldName();
        case 1:
        	// Separators have no type, so the cell is left empty.
        	return recordField.isSeparator() ? "" : entry.getFieldType();
        case 2:
        	// In the advanced view, columns 2 and 3 show the Windows and Mac fonts as "name -
        	// size", for example "Arial - 12". In the standard view they show the font name and
        	// the size of the shared font.
        	FontDetail font = showAllPlatforms ? recordField.getFontWin() : recordField.getFont();
        	return showAllPlatforms ? font.getName() + " - " + font.getSize(): font.getName();
        case 3:
        	font = showAllPlatforms ? recordField.getFontMac() :  recordField.getFont();
        	// The size is returned as a String, which matches the String class reported for column
        	// 3.
        	return showAllPlatforms ? font.getName() + " - " + font.getSize() : String.valueOf(recordField.getFont().getSize());
        case 4:
            return recordField.getUID();
        // Indexes outside 0 to 4 show an empty cell.
        default:
            return "";
        }
    }

    /**
     * All five columns hold strings. Any other index reports Object.
     */
    public Class getColumnClassInternal(int columnIndex) {
    	
	    // Column 0: Field name.
	    // Column 1: Field type.
	    // Column 2: Font.
	    // Column 3: Size.
	    // Column 4: Field guid.
	    
	    switch (columnIndex) {
	        case 0: 
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	            return String.class;
	        default: 
	            return Object.class;
        }
    }

    public TableRenderingHints getTableRenderingHints() {

        return new TableRenderingHints() {

            public TableRendererEditor[] getTableRendererEditors() {
                // This renderer is tied to the font size column title, which appears only in the
                // standard column set.
                return new TableRendererEditor[]{
                    new TableRendererEditor(TABLE_COL_FONT_SIZE, new NumberCellRenderer())
                };
            }

            public double[] getColumnsResizeWeight() {
            	// There is one weight per column, five in all. The GUID column never takes extra
            	// width, and in the standard view neither does the size column.
            	return showAllPlatforms ? new double[]{1, 1, 1, 1, 0} : new double[]{1, 1, 1, 0, 0};
            }
        };
    }
}
