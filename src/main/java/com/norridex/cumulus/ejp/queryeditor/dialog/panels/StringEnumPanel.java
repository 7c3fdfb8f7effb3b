/*
 * Builds a Swing panel that edits a string-enum query condition. Three exclusive radio buttons
 * pick the match mode: has value, has no value, or a combo-qualified contains/doesn't contain. A
 * checkable list of the field's enum elements supplies the ID list. The constructor stores the
 * dialog, field definition, item collection and condition, then initComponents reads the
 * condition's current mode and IDs for the initial state. Listeners write every later change
 * straight back into that condition object. Element availability comes from the collection's field
 * statistics, and checkConfiguration hands validation to the condition itself.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.StringEnumFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.prefs.QueryConditionStringEnum;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class implements the UI of the StringEnum condition.
 */
@SuppressWarnings("serial")
public class StringEnumPanel extends BasePanel
{
    // the bundle helper object
    private static final          BundleHelper bundleHelper = BundleHelper.getInstance(StringEnumPanel.class.getClassLoader(), "queryeditor");

    /**
     * Member data
     */
    // the query editor dialog
    private QueryEditorDialog           queryEditorDialog;
    // the field definition object
    private FieldDefinition             fieldDefinition;
    // the query StringEnum condition object to edit
    private QueryConditionStringEnum    queryConditionStringEnum;
    // the item collection object
    private MultiItemCollection         multiItemCollection;

    /**
     * Constructor
     */
    public StringEnumPanel( final QueryEditorDialog queryEditorDialog, final FieldDefinition fieldDefinition, final MultiItemCollection multiItemCollection, final QueryConditionStringEnum queryConditionStringEnum )
    {
        // init member data
        this.queryEditorDialog        = queryEditorDialog;
        // These fields must be assigned before initComponents runs, because it reads the condition
        // at once, and the listeners and the inner item class read these fields later.
        this.fieldDefinition          = fieldDefinition;
        this.queryConditionStringEnum = queryConditionStringEnum;
        this.multiItemCollection      = multiItemCollection;

        // init the UI
        initComponents();
    }

    /**
     * init the UI components
     */
    private void initComponents()
    {
        // set the layout
        setLayout( new GridBagLayout() );

        JScrollPane     iScrollPane;
        JComboBox       iMatchModeCombo;
        JRadioButton    iMatchRadio;
        final JLabel    label;

        // Counts GridBag rows: has-value is row 0 and has-no-value row 1. The match radio, combo
        // and label share row 2, so only the label increments. The list takes row 3.
        int             iRow = 0;
        final QueryConditionStringEnum.MatchMode matchMode;
        {
            // Read once, only to set the initial selection of the radios and the combo; later
            // changes flow the other way, from the UI into the condition.
            matchMode = queryConditionStringEnum.getMatchMode();
        }

        // Has value radio button
        final JRadioButton radioHasValue;
        {
            final String            title = bundleHelper.getStringFromBundle( "queryeditor.panel.radiohasvalue" );
            // Starts selected only when the stored mode is HAS_VALUE, so at most one of the three
            // radios begins selected.
            radioHasValue = new JRadioButton( title, matchMode == QueryConditionStringEnum.MatchMode.HAS_VALUE );
            add( radioHasValue, new GridBagConstraints( 0, iRow++, 3, 1, 0, 0, GridBagConstraints.WEST , GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        }

        // has no value radion button
        final JRadioButton radioHasNoValue;
        {
            final String            title = bundleHelper.getStringFromBundle( "queryeditor.panel.radiohasnovalue" );
            radioHasNoValue = new JRadioButton( title, matchMode == QueryConditionStringEnum.MatchMode.HAS_NO_VALUE );
            add( radioHasNoValue, new GridBagConstraints( 0, iRow++, 3, 1, 0, 0, GridBagConstraints.WEST , GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        }

        // match values combo
        {
            // create and add the radio button
            iMatchRadio = new JRadioButton( "", QueryConditionStringEnum.MatchMode.CONTAINS == matchMode || QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN == matchMode );
            // Has no text of its own; the combo and the label after it serve as its caption. It
            // starts selected for either CONTAINS or DOESNT_CONTAIN.
            add( iMatchRadio, new GridBagConstraints( 0, iRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            // create and add the combo
            final Object[] matchModes =
            {
                bundleHelper.getStringFromBundle( "queryeditor.panel.matchmode.contains" ),
                bundleHelper.getStringFromBundle( "queryeditor.panel.matchmode.doesnottcontain" ),
            };
            // Item order matters: index 0 stands for CONTAINS and index 1 for DOESNT_CONTAIN, both
            // here and in the item listener below.
            iMatchModeCombo = new JComboBox<Object>( matchModes );
            // Any mode other than DOESNT_CONTAIN shows index 0. For example, HAS_VALUE leaves the
            // combo showing "contains" as the default choice.
            iMatchModeCombo.setSelectedIndex( QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN == matchMode ? 1 : 0 );
            add( iMatchModeCombo, new GridBagConstraints( 1, iRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            // create and add the label
            {
                final String            title = bundleHelper.getStringFromBundle( "queryeditor.panel.stringenum.matchmode.label" );
                label = new JLabel( title );
                // The increment here ends the shared match row; the left inset of 5 separates the
                // label from the combo.
                add( label, new GridBagConstraints( 2, iRow++, 1, 1, 0, 0, GridBagConstraints.WEST , GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
            }
        }

        // create the enum list
        Set<Integer>         existingEnumIDs;
        final CheckableList    elementsList;
        {
            final CheckableModel    model;
            model = new CheckableModel();

            // build a list of Integer objects (the IDs of the existing elements in the enum)
            final List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();

            // build a different list of Integer objects (the IDs of the selected elements in the enum)
            final List<Integer> selectedEnums = queryConditionStringEnum.getEnumIDListValues();

            // build a set with all used element IDs: the other items appear disabled
            List<FieldData>         fieldData;
            {
                // Requests statistics for this field's UID. The current-collection flag is set
                // only when the dialog limits statistics to the current collection.
                final StringEnumFieldData fieldRangeData = new StringEnumFieldData( fieldDefinition.getFieldUID() );
                if ( queryEditorDialog.isStatisticsOnCollectionOnly() )
                fieldRangeData.setCurrentCollection( true );

                fieldData = multiItemCollection.getItemFieldStatistics( fieldRangeData );
            }

            // collect the enum IDs from the item field statistics
            existingEnumIDs = new HashSet<Integer>();
            // Only non-expandable StringEnumFieldData entries count. The code takes getMinValue as
            // the element ID, and the HashSet drops duplicate IDs.
            for ( final FieldData fieldData2 : fieldData )
            {
                if ( fieldData2 instanceof StringEnumFieldData )
                {
                    final StringEnumFieldData stringEnumFieldData = (StringEnumFieldData) fieldData2;
                    if ( !stringEnumFieldData.getIsExpandable() )
                    {
                        existingEnumIDs.add( stringEnumFieldData.getMinValue() );
                    }
                }
            }

            // add the enum elements as checkable items to the model (omitting elements that are neither selected nor used)
            for ( final Integer enumID : enumIDs )
            {
                final CheckableStringEnumItem item;
                // An item is kept if it is checked in the condition or found in the statistics.
                // Example: enum IDs [3,5,7], selected [5], existing {3}. Then 3 is shown available
                // and unchecked, 5 is shown checked but unavailable, and 7 is left out.
                item = new CheckableStringEnumItem( enumID, selectedEnums.contains( enumID ), existingEnumIDs.contains( enumID ) );

                if ( item.isActive() || item.isAvailable() )
                model.addCheckableItem( item );
            }

            // create and add the list
            elementsList = new CheckableList( model, true );

            // support Drag'n'Drop
            DnDHelper.installDndHandlerStringEnum( elementsList, fieldDefinition, multiItemCollection );

            // use a special cell renderer
            elementsList.setCellRenderer( new CheckableList.DefaultIndexableLanguageRenderer( elementsList )
            {
                // Casts each value to CheckableStringEnumItem, so the model must hold only such
                // items, as the loop above ensures.
                @Override
                public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
                {
                    final CheckableStringEnumItem   enumItem;
                    enumItem = (CheckableStringEnumItem) value;

                    final AbstractButton button;
                    button = (AbstractButton) super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

                    // Unavailable items keep their text but use the disabled foreground colour. On
                    // a selected row they use the selection foreground instead, so the text stays
                    // readable against the highlight.
                    if ( !enumItem.isAvailable() )
                    {
                        button.setText( button.getText() );
                        button.setForeground( isSelected ? list.getSelectionForeground() :UIManager.getColor( "Label.disabledForeground" ) );
                    }

                    return button;
                }
            } );

            // create and add the scroll pane
            iScrollPane = new JScrollPane( elementsList );
            // The weights of 1.0 in both directions give the list all spare space. The left inset
            // of 25 indents it under the radio buttons.
            add( iScrollPane, new GridBagConstraints( 0, iRow++, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 25, 0, 5 ), 0, 0 ) );
            {
                // add a change listener to be informed about changes of the selected enum elements
                final ChangeListener changeListener;
                // On every change this rebuilds the whole ID list from the checked items, in model
                // order, and replaces the condition's list. Items left out of the model can never
                // appear in it.
                changeListener = new ChangeListener()
                {
                    public void stateChanged( final ChangeEvent e )
                    {
                        final CheckableModel    model2;
                        model2 = (CheckableModel) elementsList.getModel();

                        // build a new value list from the checked items
                        final int               modelSize;
                        modelSize = model2.getSize();

                        final List<Integer>        valueSet;

                        // Sized to the model, the most items that can be checked.
                        valueSet = new ArrayList<Integer>( modelSize );
                        {
                            for ( int ii=0; ii<modelSize; ++ii )
                            {
                                final CheckableStringEnumItem item;
                                item = (CheckableStringEnumItem) model2.getElementAt( ii );

                                if ( item.isActive() )
                                {
                                    valueSet.add( item.getID() );
                                }
                            }
                        }

                        // update the QueryCondition object
                        queryConditionStringEnum.setEnumIDListValues( valueSet );
                    }
                };

                // add the listener to the list
                elementsList.addChangeListener( changeListener );
            }
        }

        // create a button group to group the radio buttons
        {
            // Grouping makes the three radios mutually exclusive. The single match radio covers
            // both contains modes, whose choice lives in the combo.
            final ButtonGroup   group;
            group = new ButtonGroup();
            group.add( radioHasNoValue );
            group.add( radioHasValue   );
            group.add( iMatchRadio     );
        }

        {
            // Listen to the change of selection of the radio buttons
            final ItemListener  itemListener;
            // One listener serves all three radios and the combo. A change in any of them
            // recomputes the mode from the current state of all four.
            itemListener = new ItemListener()
            {
                public void itemStateChanged( ItemEvent e )
                {
                    // Runs on both SELECTED and DESELECTED events, so the list is enabled exactly
                    // while the match radio is selected.
                    elementsList.setEnabled( iMatchRadio.isSelected() );

                    // A group switch fires DESELECTED for the old button and SELECTED for the new
                    // one. Acting only on SELECTED writes the mode once per switch.
                    if ( e.getStateChange() == ItemEvent.SELECTED )
                    {
                        final QueryConditionStringEnum.MatchMode matchMode;
                        // The radios take precedence. Example: if has-value is selected and the
                        // combo is changed to index 1, the mode stays HAS_VALUE. The combo decides
                        // only when neither of the first two radios is selected.
                        matchMode = radioHasValue  .isSelected() ? QueryConditionStringEnum.MatchMode.HAS_VALUE    :
                                    radioHasNoValue.isSelected() ? QueryConditionStringEnum.MatchMode.HAS_NO_VALUE :
                                    iMatchModeCombo.getSelectedIndex() == 1 ? QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN :
                                    QueryConditionStringEnum.MatchMode.CONTAINS;

                        queryConditionStringEnum.setMatchMode( matchMode );
                    }
                }
            };

            // add the item listener to all radio buttons and the combo
            radioHasValue.addItemListener( itemListener );
            radioHasNoValue.addItemListener( itemListener );
            iMatchRadio.addItemListener( itemListener );
            iMatchModeCombo.addItemListener( itemListener );

            // set the initial enabled state of the list
            elementsList.setEnabled( iMatchRadio.isSelected() );
        }

        // activate the inner radio button if the label or combo was clicked
        {
            final MouseListener     mouseListener;
            // Clicking the caption label selects the match radio, which in turn fires the item
            // listener and enables the list.
            mouseListener = new MouseAdapter()
            {
                public void mouseClicked( final MouseEvent e )
                {
                    // Only a left click counts; other buttons leave the selection unchanged.
                    if ( SwingUtilities.isLeftMouseButton( e ) )
                       iMatchRadio.setSelected( true );
                }
            };

            // add the listener to the label
            label.addMouseListener( mouseListener );
        }

        {
            final PopupMenuListener     listener;
            // Opening the combo's popup selects the match radio first, so choosing contains or
            // doesn't contain also switches the mode to that group.
            listener = new PopupMenuListener()
            {
                public void popupMenuWillBecomeVisible( PopupMenuEvent e )
                {
                    iMatchRadio.setSelected( true );
                }

                // Closing or cancelling the popup needs no action, since the combo's item events
                // already update the mode.
                public void popupMenuWillBecomeInvisible( PopupMenuEvent e ){}
                public void popupMenuCanceled( PopupMenuEvent e ){}
            };

            // add the listener to the combo
            iMatchModeCombo.addPopupMenuListener( listener );
        }

        // add a title border
        {
            // The titled border frames the whole panel under a heading taken from the bundle.
            final String title = bundleHelper.getStringFromBundle( "queryeditor.panel.stringenum.subtitle" );
            final Border    border;
            border = BorderFactory.createTitledBorder( title );
            setBorder( border );
        }
    }

    /**
     * A non-static inner class, so getLabel can read the enclosing panel's fieldDefinition. The
     * list shows the element name, not the ID.
     */
    public class CheckableStringEnumItem implements CheckableItem
    {
        private boolean                 available;
        private boolean                 active;
        /**
         * The -1 default is always overwritten, since the only constructor assigns enumID.
         */
        private int                     enumID = -1;

        public CheckableStringEnumItem( final int enumID, final boolean active, final boolean available )
        {
            this.enumID    = enumID;
            this.active    = active;
            this.available = available;
        }

        public int getID()
        {
            return enumID;
        }

        public boolean isActive()
        {
            return active;
        }

        /**
         * Keeps the checked state that the change listener reads through isActive when it rebuilds
         * the ID list.
         */
        public void setActive( final boolean value )
        {
            this.active = value;
        }

        public String getLabel()
        {
            return fieldDefinition.getStringEnumName( enumID );
        }

        public boolean isAvailable()
        {
            return available;
        }

        /**
         * Returns the same flag as isAvailable, so an element missing from the statistics reports
         * itself as disabled.
         */
        public boolean isEnabled()
        {
            return available;
        }

        public String getToolTipText()
        {
            // A tooltip is given only for unavailable elements; available ones return null.
            return available ? null : bundleHelper.getStringFromBundle( "queryeditor.panel.statistics.no.longer.available" );
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Check if the query condition setup by this panel does not violate the basic
    // syntax rules imposed by the functional query language.
    @Override
    public void checkConfiguration() throws InvalidStateException
    {
        // Delegates to the condition with a null argument. Any InvalidStateException from it
        // passes straight to the caller.
        queryConditionStringEnum.checkConfiguration( null );
    }
}
