/*
 * Builds a Swing panel that edits an asset cross-reference query condition in place. Three radio
 * buttons choose between having a value, having no value, or matching relations; in the matching
 * case a combo box picks contains or does-not-contain, and a checkable list picks the relation
 * types. The widgets start from the condition's current match mode and relation IDs, and listeners
 * write each user change straight back into the same QueryConditionAssetXRef object, so there is
 * no separate save step. The relation list is enabled only while the matching radio is selected,
 * and checkConfiguration leaves validation to the condition itself.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.prefs.QueryConditionAssetXRef;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AssetXRefPanel extends BasePanel
{
    /**
     * Used by both the panel and its inner item class to look up every visible string from the
     * queryeditor bundle.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(AssetXRefPanel.class.getClassLoader(),
        "queryeditor");
    private QueryEditorDialog queryEditorDialog;
    /**
     * Read by CheckableAssetXRefItem.getLabel to choose master or sub-asset wording for the
     * relation labels.
     */
    private FieldDefinition fieldDefinition;
    private QueryConditionAssetXRef queryConditionAssetXRef;
    private MultiItemCollection multiItemCollection;

    public AssetXRefPanel(QueryEditorDialog queryEditorDialog, FieldDefinition fieldDefinition,
                          MultiItemCollection multiItemCollection, QueryConditionAssetXRef queryConditionAssetXRef)
    {
        this.queryEditorDialog = queryEditorDialog;
        this.fieldDefinition = fieldDefinition;
        this.queryConditionAssetXRef = queryConditionAssetXRef;
        this.multiItemCollection = multiItemCollection;

        // initComponents reads queryConditionAssetXRef and fieldDefinition, so the fields above
        // must be assigned before this call.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());

        int                              row = 0;
        // The condition's mode at construction decides which radio starts selected and which combo
        // entry is shown; after that, changes flow the other way, from the widgets to the
        // condition.
        QueryConditionAssetXRef.MatchMode matchMode = queryConditionAssetXRef.getMatchMode();
        final JRadioButton radioHasValue =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                             matchMode == QueryConditionAssetXRef.MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        final JRadioButton radioHasNoValue =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                             matchMode == QueryConditionAssetXRef.MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // This radio has no text of its own: its meaning comes from the combo box and label placed
        // after it in the same row, and it stands for both CONTAINS and DOESNT_CONTAIN.
        final JRadioButton radioMatchValue =
            new JRadioButton("",
                             QueryConditionAssetXRef.MatchMode.CONTAINS == matchMode || QueryConditionAssetXRef.MatchMode.DOESNT_CONTAIN == matchMode);
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        final JComboBox matchModeComboBox = new JComboBox(new Object[] {
            bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.contains"),
            bundleHelper.getStringFromBundle("queryeditor.panel.matchmode.doesnottcontain")
        });
        // Index 1 means DOESNT_CONTAIN and index 0 means CONTAINS; every other mode, such as
        // HAS_VALUE, also shows index 0, so switching to the match radio later yields CONTAINS
        // unless the user changes the combo.
        matchModeComboBox.setSelectedIndex(QueryConditionAssetXRef.MatchMode.DOESNT_CONTAIN == matchMode ? 1 : 0);
        add(matchModeComboBox,
            new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(0, 0, 0, 0), 0, 0));
        final JLabel comboLabel =
            new JLabel(bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.matchmode.label"));
        // The row counter advances only here, so the radio, combo and label share one row and the
        // list goes on the next.
        add(comboLabel, new GridBagConstraints(2, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // Relations List
        CheckableModel checkableModel = new CheckableModel();
        // Each of the four fixed relation types becomes one list item, checked when its GUID is
        // already in the condition's set, in the order contains, alternate, variation, references.
        final Set<GUID> selectedRelations = queryConditionAssetXRef.getRelationIDValues();
        checkableModel.addCheckableItem(new CheckableAssetXRefItem(GUID.UID_ASSET_RELATION_CONTAINS,
                                                                   selectedRelations.contains(GUID.UID_ASSET_RELATION_CONTAINS)));
        checkableModel.addCheckableItem(new CheckableAssetXRefItem(GUID.UID_ASSET_RELATION_IS_ALTERNATE,
                                                                   selectedRelations.contains(GUID.UID_ASSET_RELATION_IS_ALTERNATE)));
        checkableModel.addCheckableItem(new CheckableAssetXRefItem(GUID.UID_ASSET_RELATION_IS_VARIATION,
                                                                   selectedRelations.contains(GUID.UID_ASSET_RELATION_IS_VARIATION)));
        checkableModel.addCheckableItem(new CheckableAssetXRefItem(GUID.UID_ASSET_RELATION_REFERENCES,
                                                                   selectedRelations.contains(GUID.UID_ASSET_RELATION_REFERENCES)));

        final CheckableList checkableList = new CheckableList(checkableModel, true);
        // The list starts disabled unless the condition was already in one of the two contains
        // modes.
        checkableList.setEnabled(radioMatchValue.isSelected());
        checkableList.setCellRenderer(new CheckableList.DefaultIndexableLanguageRenderer(checkableList));
        ChangeListener changeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Rebuilds the whole relation set from every item on each change instead of adding
                // or removing one ID; for example, with contains and references checked, the
                // condition receives a set of exactly those two GUIDs, and with nothing checked it
                // receives an empty set.
                CheckableModel checkableModel = (CheckableModel)checkableList.getModel();
                int            size = checkableModel.getSize();
                Set<GUID>      valueSet = new HashSet<GUID>(size);
                for (int i = 0; i < size; i++)
                {
                    CheckableAssetXRefItem checkableAssetXRefItem = (CheckableAssetXRefItem)checkableModel.getElementAt(i);
                    if (checkableAssetXRefItem.isActive())
                    {
                        valueSet.add(checkableAssetXRefItem.getID());
                    }
                }
                queryConditionAssetXRef.setRelationIDValues(valueSet);
            }
        };
        checkableList.addChangeListener(changeListener);
        // Weights of 1.0 and BOTH fill let the list take the panel's spare space, and the left
        // inset of 25 indents it under the match radio.
        add(new JScrollPane(checkableList), new GridBagConstraints(0, row++, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 25, 0, 5), 0, 0));
        // Grouping keeps at most one of the three radios selected, so the listener can test them
        // in turn.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioMatchValue);
        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // The list's enabled state is refreshed on every event, whether selected or
                // deselected, while the mode is written only on SELECTED events, so a radio losing
                // its selection does not overwrite the mode.
                checkableList.setEnabled(radioMatchValue.isSelected());
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // The mode is derived in order: the has-value radio, then the has-no-value
                    // radio, and otherwise the combo index, where 1 gives DOESNT_CONTAIN and any
                    // other index gives CONTAINS.
                    queryConditionAssetXRef.setMatchMode(radioHasValue.isSelected()
                                                         ? QueryConditionAssetXRef.MatchMode.HAS_VALUE
                                                         : (radioHasNoValue.isSelected()
                                                            ? QueryConditionAssetXRef.MatchMode.HAS_NO_VALUE
                                                            : (matchModeComboBox.getSelectedIndex() == 1
                                                               ? QueryConditionAssetXRef.MatchMode.DOESNT_CONTAIN
                                                               : QueryConditionAssetXRef.MatchMode.CONTAINS)));
                }
            }
        };
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        // The combo shares the listener, so choosing a new entry rewrites the mode; if another
        // radio is selected at that moment, that radio's mode is simply written again.
        matchModeComboBox.addItemListener(listener);
        // A left click on the label selects the match radio, which fires the item listener and
        // sets the mode from the current combo index.
        comboLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e))
                {
                    radioMatchValue.setSelected(true);
                }
            }
        });
        // Opening the combo's popup also selects the match radio, so picking a contains option
        // moves the condition into matching without a separate radio click.
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                radioMatchValue.setSelected(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });

        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.subtitle")));
    }

    @Override
    public void checkConfiguration() throws InvalidStateException
    {
        // Validation is done by the condition; any InvalidStateException it throws reaches the
        // caller unchanged.
        queryConditionAssetXRef.checkConfiguration(null);
    }

    /**
     * Inner rather than static because getLabel reads the enclosing panel's fieldDefinition; the
     * active flag is the checked state that the panel's change listener reads.
     */
    public class CheckableAssetXRefItem implements CheckableItem
    {
        private boolean active;
        private GUID    relationID;

        public CheckableAssetXRefItem(GUID relationID, boolean active)
        {
            this.relationID = relationID;
            this.active = active;
        }

        public GUID getID()
        {
            return relationID;
        }

        public boolean isActive()
        {
            return active;
        }

        /**
         * Changes only this flag; the condition is updated only when the panel's change listener
         * re-reads every item.
         */
        public void setActive(boolean value)
        {
            active = value;
        }

        public String getLabel()
        {
            // The label depends on both the field and the relation: for related master assets and
            // related sub-assets the contains and references texts are shared, while alternate and
            // variation use master or subrecord wording.
            if (fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_MASTER_ASSETS))
            {
                if (relationID.equals(GUID.UID_ASSET_RELATION_CONTAINS))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.contains");
                }
                if (relationID.equals(GUID.UID_ASSET_RELATION_IS_ALTERNATE))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.alternate.master");
                }
                if (relationID.equals(GUID.UID_ASSET_RELATION_IS_VARIATION))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.variation.master");
                }
                if (relationID.equals(GUID.UID_ASSET_RELATION_REFERENCES))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.references");
                }
            }
            else if (fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_SUB_ASSETS))
            {
                if (relationID.equals(GUID.UID_ASSET_RELATION_CONTAINS))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.contains");
                }
                if (relationID.equals(GUID.UID_ASSET_RELATION_IS_ALTERNATE))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.alternate.subrecord");
                }
                if (relationID.equals(GUID.UID_ASSET_RELATION_IS_VARIATION))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.variation.subrecord");
                }
                if (relationID.equals(GUID.UID_ASSET_RELATION_REFERENCES))
                {
                    return bundleHelper.getStringFromBundle("queryeditor.panel.assetxref.relations.references");
                }
            }
            // Reached for any other field, or for a GUID outside the four handled here, so the
            // GUID's string form is shown.
            return relationID.toString();
        }

        /**
         * Every item is enabled and has no tooltip; whether the user can use the list depends on
         * the list's own enabled state.
         */
        public boolean isEnabled()
        {
            return true;
        }

        public String getToolTipText()
        {
            return null;
        }
    }
}
