/*
 * Builds the Swing editor panel for a label (string enum) query condition and writes every user
 * choice straight into the shared QueryConditionLabel. Three grouped radio buttons pick "has
 * value", "has no value" or matching against listed values, and the combo box beside the last one
 * picks contains or doesn't contain. The checkable list holds enum IDs from the field definition,
 * filtered by what the condition already selects and by item field statistics from the
 * MultiItemCollection. The constructor runs initComponents once, and checkConfiguration passes
 * validation on to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItemImpl;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.LabelFieldData;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.prefs.QueryConditionLabel;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The panel keeps no result of its own: listeners edit the QueryConditionLabel passed in, so the
 * caller reads the edited condition after the dialog closes.
 */
public class LabelPanel extends BasePanel
{
   /**
    * One helper is shared by all instances and looks up texts in the "queryeditor" bundle through
    * this class's loader.
    */
   private static final BundleHelper bundleHelper = BundleHelper.getInstance(LabelPanel.class.getClassLoader(), "queryeditor");

   private QueryEditorDialog queryEditorDialog;
   private FieldDefinition fieldDefinition;
   /**
    * This is the object the listeners below change in place.
    */
   private QueryConditionLabel queryConditionLabel;
   private MultiItemCollection multiItemCollection;
   
   public LabelPanel(QueryEditorDialog queryEditorDialog,
      FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection,
      QueryConditionLabel queryConditionLabel)
   {
      this.queryEditorDialog = queryEditorDialog;
      this.fieldDefinition = fieldDefinition;
      this.queryConditionLabel = queryConditionLabel;
      this.multiItemCollection = multiItemCollection;

      // The fields must be assigned before this call, because building the UI reads all four.
      initComponents();
   }
   
   // create UI
   private void initComponents()
   {
      setLayout(new GridBagLayout());
      
      // Each row++ moves to the next grid row; the match row places its first two cells with row
      // unchanged and only steps on at the third cell, the label.
      int row = 0;
      QueryConditionLabel.MatchMode matchMode = queryConditionLabel.getMatchMode();
      
      JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
         (matchMode == QueryConditionLabel.MatchMode.HAS_VALUE));
      add(radioHasValue,
         new GridBagConstraints(0, row++, 3, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

      JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
         (matchMode == QueryConditionLabel.MatchMode.HAS_NO_VALUE));
      add(radioHasNoValue,
         new GridBagConstraints(0, row++, 3, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

      // This radio has no text because the combo box and label in the same row describe it; it
      // starts selected for either CONTAINS or DOESNT_CONTAIN.
      JRadioButton radioMatchValue = new JRadioButton("",
         ((QueryConditionLabel.MatchMode.CONTAINS == matchMode)
         || (QueryConditionLabel.MatchMode.DOESNT_CONTAIN == matchMode)));
      add(radioMatchValue,
         new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

      JComboBox matchModeComboBox = new JComboBox(new Object []
         {
            bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.contains"),
            bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.doesnottcontain")
         });
      // Index 1 stands for DOESNT_CONTAIN and index 0 for everything else, the same order the item
      // listener reads back. For a HAS_VALUE condition, the combo therefore still shows
      // "contains".
      matchModeComboBox.setSelectedIndex(
         (QueryConditionLabel.MatchMode.DOESNT_CONTAIN == matchMode)? 1 : 0);
      add(matchModeComboBox,
         new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

      JLabel comboLabel = new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.matchmode.label"));
      add(comboLabel,
         new GridBagConstraints(2, row++, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));

      CheckableModel checkableModel = new CheckableModel();
      
      // create list
      List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();
      // These are the IDs the condition already holds; they decide each item's initial checked
      // state.
      List<Integer> selectedEnums = queryConditionLabel.getEnumIDListValues();
      
      // get values in file
      LabelFieldData fieldRangeData =
         new LabelFieldData(fieldDefinition.getFieldUID());
      
      // When the dialog asks for it, the statistics query is limited to the current collection
      // instead of all items.
      if (queryEditorDialog.isStatisticsOnCollectionOnly())
      {
         fieldRangeData.setCurrentCollection(true);
      }
      
      List<FieldData> itemFieldStatistics = multiItemCollection.getItemFieldStatistics(fieldRangeData);

      Set<Integer> existingEnumIDs = new HashSet<Integer>();

      for (FieldData fieldData : itemFieldStatistics)
      {
         if (fieldData instanceof LabelFieldData)
         {
            LabelFieldData labelFieldData = (LabelFieldData)fieldData;

            // Only non-expandable entries are counted, and their minimum value is taken as an enum
            // ID present in the items.
            if (!labelFieldData.getIsExpandable())
            {
               existingEnumIDs.add(labelFieldData.getMinValue());
            }
         }
      }
      
      for (Integer enumID : enumIDs)
      {
         CheckableLabelItem checkableLabelItem = new CheckableLabelItem(enumID,
               selectedEnums.contains(enumID), existingEnumIDs.contains(enumID));
         
         // An item is listed if it is checked in the condition or present in the statistics.
         // Example: ID 7 selected but absent from the data stays, shown as unavailable; ID 9
         // neither selected nor present is dropped.
         if ((checkableLabelItem.isActive()) || (checkableLabelItem.isAvailable()))
         {
            checkableModel.addCheckableItem(checkableLabelItem);
         }
      }
      
      // create list
      final CheckableList stringEnumList = new CheckableList(checkableModel, true);
      // The list is usable only in match mode; the item listener keeps this in step later.
      stringEnumList.setEnabled(radioMatchValue.isSelected());
      DnDHelper.installDndHandlerLabel(stringEnumList, fieldDefinition, multiItemCollection);

      // Each change rebuilds the whole ID list from the model, in model order, and replaces the
      // condition's list, so unchecking an item removes its ID.
      ChangeListener changeListener = new ChangeListener()
      {
         public void stateChanged(ChangeEvent e)
         {
            CheckableModel checkableModel = (CheckableModel)stringEnumList.getModel();
            
            int size = checkableModel.getSize();
            List<Integer> valueSet = new ArrayList<Integer>(size);
            
            for (int i = 0; i < size; i++)
            {
               CheckableLabelItem checkableLabelItem = (CheckableLabelItem)checkableModel.getElementAt(i);

               if (checkableLabelItem.isActive())
               {
                  valueSet.add(checkableLabelItem.getID());
               }
            }
            
            queryConditionLabel.setEnumIDListValues(valueSet);
         }
      };

      // The renderer reuses one check box or radio button per list and restyles it for each cell.
      stringEnumList.setCellRenderer(new CheckableList.ColorIndexableRenderer(stringEnumList)
      {
         @Override
         public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean hasFocus)
         {
            CheckableLabelItem checkableLabelItem = (CheckableLabelItem)value;
            AbstractButton abstractButton;

            // The list's multiple-values flag decides between check box and radio button looks.
            if (checkableList.isMultipleValues())
            {
               abstractButton = checkBox;
            }
            else
            {
               abstractButton = radioButton;
            }

            abstractButton.setSelected(checkableLabelItem.isActive());
            abstractButton.setFont(list.getFont());
            abstractButton.setEnabled(list.isEnabled());
            // Available items get no text; unavailable ones show the bundle's "no longer
            // available" message.
            abstractButton.setText(checkableLabelItem.isAvailable() ? null :
               bundleHelper.getStringFromBundle("queryeditor.panel.statistics.no.longer.available"));

            if (useBorder)
            {
               if (isSelected)
               {
                  // Both matte borders are built lazily on first use from the inherited insets and
                  // the list colours, then reused for every later cell.
                  if (selectedBorder == null)
                  {
                     selectedBorder = BorderFactory.createMatteBorder(
                        border.top, border.left, border.bottom, border.right, list.getSelectionBackground());
                  }

                  abstractButton.setBorder(selectedBorder);
               }
               else
               {
                  if (unselectedBorder == null)
                  {
                     unselectedBorder = BorderFactory.createMatteBorder(
                        border.top, border.left, border.bottom, border.right, list.getBackground());
                  }

                  abstractButton.setBorder(unselectedBorder);
               }
            }

            // The background comes from ComponentHelper.readColor, given the item's label name,
            // the list background and the enabled state.
            abstractButton.setBackground(ComponentHelper.readColor(checkableLabelItem.getLabel(),
               list.getBackground(), checkableList.isEnabled()));
            abstractButton.setForeground((isSelected ? list.getSelectionForeground() : list.getForeground()));

            return abstractButton;
         }
      });
      
      // options list
      stringEnumList.addChangeListener(changeListener);
      
      // Only this row has non-zero weights and BOTH fill, so the list takes all extra space; the
      // left inset indents it under the radios.
      add(new JScrollPane(stringEnumList),
         new GridBagConstraints(0, row++, 3, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(5, 25, 0, 5), 0, 0));

      // register radio group
      ButtonGroup buttonGroup = new ButtonGroup();
      
      buttonGroup.add(radioHasNoValue);
      buttonGroup.add(radioHasValue);
      buttonGroup.add(radioMatchValue);
      
      // listen to events
      ItemListener listener = new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            // The list's enabled state is refreshed on every event, including deselection, so it
            // tracks the match radio at once.
            stringEnumList.setEnabled(radioMatchValue.isSelected());
            
            // A switch fires a DESELECTED event for the old radio or combo entry and then a
            // SELECTED one; only the SELECTED event writes the mode, so it is set once.
            if (e.getStateChange() == ItemEvent.DESELECTED)
            {
               return;
            }
            
            // The radios are checked first, and the combo index matters only in match mode.
            // Example: picking "doesn't contain" while "has value" is selected leaves HAS_VALUE.
            queryConditionLabel.setMatchMode(
               radioHasValue.isSelected()? QueryConditionLabel.MatchMode.HAS_VALUE
               : radioHasNoValue.isSelected()? QueryConditionLabel.MatchMode.HAS_NO_VALUE
               : (matchModeComboBox.getSelectedIndex() == 1)? QueryConditionLabel.MatchMode.DOESNT_CONTAIN
               : QueryConditionLabel.MatchMode.CONTAINS);
         }
      };

      radioHasValue.addItemListener(listener);
      radioHasNoValue.addItemListener(listener);
      radioMatchValue.addItemListener(listener);
      // The combo shares this listener so switching between contains and doesn't contain updates
      // the mode while matching.
      matchModeComboBox.addItemListener(listener);
      
      // label and combo
      comboLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            // Left-clicking the label selects the match radio, which fires the item listener, so
            // the mode and the list's enabled state update.
            if (SwingUtilities.isLeftMouseButton(e))
            {
               radioMatchValue.setSelected(true);
            }
         }
      });
      
      // combo
      matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
      {
         // Opening the combo popup selects the match radio first, so choosing a match mode also
         // switches to matching.
         public void popupMenuWillBecomeVisible(PopupMenuEvent e)
         {
            radioMatchValue.setSelected(true);
         }
         
         public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
         {
            // nothing specific
         }
         
         public void popupMenuCanceled(PopupMenuEvent e)
         {
            // nothing specific
         }
      });
      
      // set border
      setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.stringenum.subtitle")));
   }

   /**
    * It is non-static so getLabel can look up names through the panel's fieldDefinition.
    */
   public class CheckableLabelItem extends CheckableItemImpl
   {
      private boolean available;
      /**
       * This is the checked state that the renderer draws and the change listener collects into
       * the condition.
       */
      private boolean active;
      /**
       * The default -1 is always replaced by the constructor argument.
       */
      private int enumID = -1;

      public CheckableLabelItem(int enumID, boolean active, boolean available)
      {
         this.enumID = enumID;
         this.active = active;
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
      
      public void setActive(boolean value)
      {
         active = value;
      }

      /**
       * The display name is looked up on each call rather than stored.
       */
      public String getLabel()
      {
         return fieldDefinition.getStringEnumName(enumID);
      }

      public boolean isAvailable()
      {
         return available;
      }

      /**
       * Reports availability, so an item missing from the statistics reports itself disabled while
       * it can still be shown checked.
       */
      public boolean isEnabled()
      {
         // enable only available choices
         return available;
      }
   }

   // check current configuration
   @Override
   public void checkConfiguration() throws InvalidStateException
   {
      // Validation is passed to the condition with a null argument; its InvalidStateException
      // reaches the caller unchanged.
      queryConditionLabel.checkConfiguration(null);
   }
}
