/*
 * Installs drag-and-drop handlers on query-editor input widgets, so that dropping a record or
 * category item onto a widget copies that item's value for one field into it. Each install method
 * builds an anonymous InternalDropHandler that reads the field from the dropped Item and writes it
 * into the captured widget. It wraps that handler in GenericItemDropHandler and registers it with
 * RecordsDnD or CategoriesDnD, chosen by whether the collection's table name starts with
 * "AssetRecords". GenericItemDropHandler turns the dropped identifier into an Item by looking it
 * up in the application's current collection window. The category tree variant instead accepts
 * both records and categories through ItemsDnD, and it selects categories rather than copying a
 * field value.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.utils;

import com.norridex.common.utils.ui.swing.dnd.CategoriesDnD;
import com.norridex.common.utils.ui.swing.dnd.ItemDropHandler;
import com.norridex.common.utils.ui.swing.dnd.ItemsDnD;
import com.norridex.common.utils.ui.swing.dnd.RecordsDnD;
import com.norridex.common.utils.ui.swing.widgets.FormattedDateOnlyEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.DoubleFieldValue;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.IntegerFieldValue;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValuesEditor.LongFieldValue;
import com.norridex.common.utils.ui.swing.widgets.FormattedTimeOnlyEditor;
import com.norridex.common.utils.ui.swing.widgets.categorytree.CategoryTreePanel;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.LabelPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.RatingPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.StringEnumPanel;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Holds only static install methods; each call attaches new DnD objects to the given widget and
 * keeps no state in this class.
 */
public class DnDHelper {


    //=========================================================================
    //
    //  Helper class
    //
    //=========================================================================


    private interface InternalDropHandler{
        /**
         * Receives the dropped item after GenericItemDropHandler has resolved it from its
         * identifier; it is called only with a non-null item.
         */
        public void drop( Item item );
    }
   /**
    * Adapts the identifier-based ItemDropHandler callback to InternalDropHandler: it finds the
    * Item behind a dropped ItemIdentifier and passes it on, so each install method only has to
    * handle a resolved Item.
    */
   private static class GenericItemDropHandler implements ItemDropHandler {
       /**
        * Set once in the constructor and reused for every drop on the widget this handler is
        * installed on.
        */
       private InternalDropHandler internalDropHandler;

       public GenericItemDropHandler( InternalDropHandler internalDropHandler  ) {
           this.internalDropHandler = internalDropHandler;
       }

       /**
        * The method that is called by one of the drop handlers when a drop has
        * occured.
        */
        public void drop( boolean isCategories, Set<ItemIdentifier> droppedIDs ) {

            // An empty drop is ignored, and the widget keeps its current content.
            if ( !droppedIDs.isEmpty() ) {
                // Only one identifier is used, even when several items were dragged; which one
                // comes first depends on the iteration order of the Set the DnD class supplies.
                ItemIdentifier iid = droppedIDs.iterator().next();
                // The window is read at drop time, not at install time, so the lookup follows
                // whichever collection window is current when the user drops.
                CollectionWindow w = Application.getInstance().getCurrentCollectionWindow();
                Object oItem = null;
                // Any exception thrown during the lookup, or inside the internal handler, is
                // caught and dropped, so a failed drop leaves the widget as it was and reports
                // nothing.
                try {
                    if ( !isCategories ) {
                        // the records pane
                        MultiItemPane p = (MultiItemPane)w.getPane( w.getLastFocusedRecordItemPaneID() );
                        // If no record pane is found under the last focused pane ID, oItem stays
                        // null and no drop is delivered.
                        if ( p != null ) {
                            // The identifier is resolved against the pane's live collection, so
                            // the item must still be present there when the drop arrives.
                            oItem = p.getMultiItemCollection().getItemByID( iid );
                        }
                    } else {
                        // the categories pane
                        CategoriesPane p = (CategoriesPane)w.getPane( CollectionWindow.PANE_ID_CATEGORIES );
                        // Only the category tab selected at drop time is searched; an ID that is
                        // not in that tab's collection gives no item, and nothing happens.
                        oItem = p.getMultiCategoryItemCollection( p.getSelectedMasterCategoryTab() ).getCategoryItemByID( iid );
                    }
                    // A lookup that finds nothing ends the drop silently instead of passing null
                    // on.
                    if ( oItem != null ) {
                        // The cast works because both branches look up in item collections; the
                        // handler then decides for itself which Item subtype it needs.
                        internalDropHandler.drop( (Item)oItem );
                    }
                } catch(Exception e) {
                }
            }
        }
   }


    //=========================================================================
    //
    //  drop handlers
    //
    //=========================================================================


    public static void installDndHandlerString( final JTextField f, final FieldDefinition fd, MultiItemCollection mic ) {
        // Picks the drag source this widget accepts: a table name such as "AssetRecords..." gives
        // RecordsDnD, and any other table gives CategoriesDnD, so the widget accepts only the item
        // kind its field belongs to.
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        // The anonymous handler captures f and fd, which is why both are final; every drop reads
        // the same field into the same text field.
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                // The canonical field UID is looked up on each drop, so the same definition
                // matches the field in whichever item is dropped.
                GUID fuid = fd.getCanonicalFieldUID();
                // An item without a value for this field leaves the text unchanged rather than
                // clearing it.
                if ( item.hasValue( fuid ) ) {
                    String val = item.getStringValue( fuid );
                    f.setText(val);
                }
            }
        } );
        // Creating the DnD object is enough to register it on the component; its reference is not
        // kept.
        if ( recordsField ) {
            new RecordsDnD( f, dh );
        } else {
            new CategoriesDnD( f, dh );
        }
    }

    /**
     * Works like the string variant, but copies the item's date value into a date chooser.
     */
    public static void installDndHandlerDate( final FormattedDateChooser c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValue( item.getDateValue( fuid ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            // The chooser and its inner text field each get a DnD registration that shares the one
            // handler, so a drop on either part of the widget is caught.
            new RecordsDnD( c.getTextField(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getTextField(), dh );
        }
    }

    /**
     * Copies a date-only value into a single-value editor, registering on both the editor
     * component and its inner editor.
     */
    public static void installDndHandlerDateOnly( final FormattedDateOnlyEditor c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    DateOnlyFieldValue dv = item.getDateOnlyValue( fuid );
                    c.setValue(dv);
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * The multi-value form of the date-only handler: a drop replaces the whole value list instead
     * of adding to it.
     */
    public static void installDndHandlerDateOnlyValues( final FormattedFieldValuesEditor<DateOnlyFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    DateOnlyFieldValue dv = item.getDateOnlyValue( fuid );
                    // The list has exactly one element, so after a drop the editor holds only the
                    // dropped item's date, whatever it held before.
                    c.setValues( Arrays.asList( dv ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Copies a data-size value straight into the editor, since the item already returns it as a
     * DataSizeFieldValue.
     */
    public static void installDndHandlerDataSize( final FormattedFieldValueEditor<DataSizeFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    DataSizeFieldValue dv = item.getDataSizeValue( fuid );
                    c.setValue(dv);
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Multi-value data-size variant; the editor's list is replaced by the one dropped value.
     */
    public static void installDndHandlerDataSizeValues( final FormattedFieldValuesEditor<DataSizeFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    DataSizeFieldValue dv = item.getDataSizeValue( fuid );
                    c.setValues( Arrays.asList( dv ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Integer fields come from the item as a primitive int, so the value is wrapped before it is
     * handed to the typed editor.
     */
    public static void installDndHandlerInteger( final FormattedFieldValueEditor<IntegerFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    // For example, a dropped item whose field holds 42 sets the editor to new
                    // IntegerFieldValue(42).
                    c.setValue( new IntegerFieldValue( item.getIntValue(fuid) ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Multi-value integer variant; the wrapped value becomes the only entry of the editor's list.
     */
    public static void installDndHandlerIntegerValues( final FormattedFieldValuesEditor<IntegerFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValues( Arrays.asList( new IntegerFieldValue( item.getIntValue( fuid ) ) ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Copies a length value that the item already returns in the editor's value type, so no
     * wrapping is needed.
     */
    public static void installDndHandlerLengthInInch( final FormattedFieldValueEditor<LengthInInchFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    LengthInInchFieldValue dv = item.getLengthInInchValue( fuid );
                    c.setValue(dv);
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Multi-value length variant; any lengths already in the editor are replaced by the single
     * dropped one.
     */
    public static void installDndHandlerLengthInInchValues( final FormattedFieldValuesEditor<LengthInInchFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    LengthInInchFieldValue dv = item.getLengthInInchValue( fuid );
                    c.setValues( Arrays.asList( dv ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Same pattern as the integer handler, but the primitive long read from the item is wrapped in
     * LongFieldValue.
     */
    public static void installDndHandlerLong( final FormattedFieldValueEditor<LongFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValue( new LongFieldValue( item.getLongValue(fuid) ));
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Multi-value long variant; a drop leaves a one-element list holding the wrapped long.
     */
    public static void installDndHandlerLongValues( final FormattedFieldValuesEditor<LongFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValues( Arrays.asList( new LongFieldValue( item.getLongValue( fuid ) ) ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * The primitive double read from the item is wrapped in DoubleFieldValue to match the editor's
     * generic type.
     */
    public static void installDndHandlerDouble( final FormattedFieldValueEditor<DoubleFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValue( new DoubleFieldValue( item.getDoubleValue(fuid) ));
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Multi-value double variant; the wrapped value replaces the editor's whole list.
     */
    public static void installDndHandlerDoubleValues( final FormattedFieldValuesEditor<DoubleFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValues( Arrays.asList( new DoubleFieldValue( item.getDoubleValue( fuid ) ) ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Resolution values pass through unchanged, because the item returns a ResolutionFieldValue
     * directly.
     */
    public static void installDndHandlerResolution( final FormattedFieldValueEditor<ResolutionFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValue(item.getResolutionValue(fuid));
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Multi-value resolution variant; the editor ends up holding just the dropped resolution.
     */
    public static void installDndHandlerResolutionValues( final FormattedFieldValuesEditor<ResolutionFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValues( Arrays.asList( item.getResolutionValue( fuid ) ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Copies a time-only value into the editor, registering on the widget and on its inner editor
     * like the other formatted editors.
     */
    public static void installDndHandlerTimeOnly( final FormattedTimeOnlyEditor c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValue(item.getTimeOnlyValue(fuid));
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }

    /**
     * Multi-value time-only variant; the drop replaces the list with a single time value.
     */
    public static void installDndHandlerTimeOnlyValues( final FormattedFieldValuesEditor<TimeOnlyFieldValue> c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID fuid = fd.getCanonicalFieldUID();
                if ( item.hasValue( fuid ) ) {
                    c.setValues( Arrays.asList( item.getTimeOnlyValue( fuid ) ) );
                }
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
            new RecordsDnD( c.getEditor(), dh );
        } else {
            new CategoriesDnD( c, dh );
            new CategoriesDnD( c.getEditor(), dh );
        }
    }


    //=========================================================================
    //
    //  category drop handlers
    //
    //=========================================================================


    public static void installDndHandlerCategories( final CategoryTreePanel c, MultiItemCollection mic ) {
        // Unlike the other handlers, this one reads no single field; it turns the dropped item
        // into a category selection in the tree.
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item oItem ) {

                // A record selects all categories assigned to it, and a category selects only
                // itself; any other Item subtype changes nothing.
                if ( oItem instanceof RecordItem ) {

                    // display the assigned categories
                    RecordItem recordItem = ( RecordItem )oItem;

                    // select categories that are assigned to the asset
                    CategoriesFieldValue cfv = recordItem.getCategoriesValue();

                    // clear the current selection
                    c.clearSelectedCategories();

                    // show assigned categories
                    if ( cfv.hasValue() ) {
                        // Builds a catalog-to-category-IDs map: a record in catalog 3 with
                        // categories {10, 12} gives {3 -> {10, 12}}, which the tree then selects
                        // and expands.
                        java.util.Map<Integer, Set<Integer>> m = new HashMap<Integer, Set<Integer>>();
                        Set<Integer> s = cfv.getIDs();
                        m.put( oItem.getCatalogID(), s );
                        // When the record has no categories, this call is skipped, so the
                        // selection stays empty after the clear above.
                        c.setSelectedExpandedCategories( m, true, true );
                    }

                } else if ( oItem instanceof CategoryItem ) {

                    // clear the current selection
                     c.clearSelectedCategories();

                    // select precisely this one category
                    ItemIdentifier iid = new ItemIdentifier( oItem.getCatalogID(), oItem.getID() );
                    // Builds the same catalog-to-IDs map shape as the record branch, but from the
                    // one dropped category's identifier.
                    java.util.Map<Integer, Set<Integer>> m = CollectionUtilities.toCatalogSpecificIDs( Arrays.asList( iid ) );
                    c.setSelectedExpandedCategories( m, true, true );

                }
            }
        } );
        // data flavors
        Set<DataFlavor> hs = new HashSet<DataFlavor>();
        // Both flavors are registered, so the tree accepts records and categories alike, instead
        // of choosing one by table name as the other installs do.
        hs.add( ItemsDnD.cumulusRecordsFlavor );
        hs.add( ItemsDnD.cumulusCategoriesFlavor );
        // finally, install the dnd handler
        new ItemsDnD( c, hs, dh );
    }


    //=========================================================================
    //
    //  enums
    //
    //=========================================================================


    public static void installDndHandlerStringEnum( final CheckableList c, final FieldDefinition fd, MultiItemCollection mic ) {
        // Checks in the list the enum entries that the dropped item holds for this field; the same
        // table-name test picks the drag source.
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID guid = fd.getCanonicalFieldUID();
                // The value is read without checking item.hasValue first; an item without a value
                // is handled by the fv.hasValue test below.
                StringEnumFieldValue fv = item.getStringEnumValue( guid );
                // Starts empty, so an item with no value for this field unchecks every entry in
                // the list.
                Set<CheckableItem> s = new HashSet<CheckableItem>();
                if ( fv.hasValue() ) {
                    Set<Integer> ss = fv.getIDs();
                    CheckableModel m = ( CheckableModel ) c.getModel();
                    int nItems = m.getSize();
                    // Each model entry is matched by ID against the item's IDs: with IDs {2, 5}
                    // and entries with IDs 1 to 5, only the entries with IDs 2 and 5 end up
                    // checked.
                    for ( int i = 0; i < nItems; i++ ) {
                        // Each model element is cast to StringEnumPanel's item type; a
                        // ClassCastException here would be swallowed by GenericItemDropHandler,
                        // leaving the selection unchanged.
                        StringEnumPanel.CheckableStringEnumItem ii = (StringEnumPanel.CheckableStringEnumItem) m.getElementAt(i);
                        if ( ss.contains( ii.getID() ) ) {
                            s.add( ii );
                        }
                    }
                }
                // Replaces the whole selection, so entries that were checked before the drop but
                // are not in the item's value become unchecked.
                c.setSelectedItems( s );
                // Reinstalls the UI delegates of the list and its children and repaints them, so
                // the changed check states show at once.
                SwingUtilities.updateComponentTreeUI( c );
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
        } else {
            new CategoriesDnD( c, dh );
        }
    }

    /**
     * Matches the string-enum handler step for step, except that the list entries are RatingPanel
     * items; the rating is read as a string-enum value.
     */
    public static void installDndHandlerRating( final CheckableList c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID guid = fd.getCanonicalFieldUID();
                StringEnumFieldValue fv = item.getStringEnumValue( guid );
                Set<CheckableItem> s = new HashSet<CheckableItem>();
                if ( fv.hasValue() ) {
                    Set<Integer> ss = fv.getIDs();
                    CheckableModel m = ( CheckableModel ) c.getModel();
                    int nItems = m.getSize();
                    for ( int i = 0; i < nItems; i++ ) {
                        // The cast expects the model to hold only
                        // RatingPanel.CheckableStringEnumItem entries; IDs are compared just as in
                        // the string-enum handler.
                        RatingPanel.CheckableStringEnumItem ii = (RatingPanel.CheckableStringEnumItem) m.getElementAt(i);
                        if ( ss.contains( ii.getID() ) ) {
                            s.add( ii );
                        }
                    }
                }
                // As in the other list handlers, the computed set replaces the existing selection,
                // and it is empty when the item has no rating.
                c.setSelectedItems( s );
                SwingUtilities.updateComponentTreeUI( c );
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
        } else {
            new CategoriesDnD( c, dh );
        }
    }

    /**
     * Same selection logic applied to a label list; the label value is read through
     * getStringEnumValue, and entries are matched by their IDs.
     */
    public static void installDndHandlerLabel( final CheckableList c, final FieldDefinition fd, MultiItemCollection mic ) {
        final boolean recordsField = mic.getTableName().startsWith( "AssetRecords" );
        ItemDropHandler dh = new GenericItemDropHandler( new InternalDropHandler() {
            public void drop( Item item ) {
                GUID guid = fd.getCanonicalFieldUID();
                StringEnumFieldValue fv = item.getStringEnumValue( guid );
                Set<CheckableItem> s = new HashSet<CheckableItem>();
                if ( fv.hasValue() ) {
                    Set<Integer> ss = fv.getIDs();
                    CheckableModel m = ( CheckableModel ) c.getModel();
                    int nItems = m.getSize();
                    for ( int i = 0; i < nItems; i++ ) {
                        // The model must hold only LabelPanel.CheckableLabelItem entries; with
                        // label IDs {7} and entries 1 to 8, only the entry with ID 7 is checked.
                        LabelPanel.CheckableLabelItem ii = (LabelPanel.CheckableLabelItem) m.getElementAt(i);
                        if ( ss.contains( ii.getID() ) ) {
                            s.add( ii );
                        }
                    }
                }
                // Replaces the prior check state, so dropping an item without labels clears every
                // label in the list.
                c.setSelectedItems( s );
                SwingUtilities.updateComponentTreeUI( c );
            }
        } );
        if ( recordsField ) {
            new RecordsDnD( c, dh );
        } else {
            new CategoriesDnD( c, dh );
        }
    }



}
