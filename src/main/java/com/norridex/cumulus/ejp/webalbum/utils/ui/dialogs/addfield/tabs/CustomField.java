/*
 * Builds a Swing tab where the user types a name and picks one field type from an alphabetically
 * sorted list, then returns both as a FieldDescriptor. The constructor stores the owning dialog
 * and the bundle helper before initComponents runs, because the labels and createFieldsList read
 * them. Edits to the name text and changes of list selection both call fireStateChanged, so
 * listeners can re-run isValidForOk, which needs a selected type and a non-empty name. getField
 * reads the current text and the selected type wrapper, so it needs a selected entry.
 */
package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tabs;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CustomField extends AddFieldTab
{
    private JList                                           list;
    private JLabel                                          infoLabel;
    private AddFieldDialog                                  addFieldDialog;
    private BundleHelper                                    bundleHelper;
    
    /**
     * Static, so every instance shares the one helper obtained with this class's loader; it
     * supplies the type catalogue that createFieldsList sorts and shows.
     */
    private static FieldTypesHelper                         fieldTypesHelper = FieldTypesHelper.getInstance(CustomField.class.getClassLoader());
    private JTextField                                      fieldName;

    public CustomField(AddFieldDialog addFieldDialog)
    {
        this.addFieldDialog = addFieldDialog;
        // Must be set before initComponents, since every label, border title and info text comes
        // from its getStringFromBundle lookups.
        this.bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
        initComponents();
    }

    @Override
    public boolean isValidForOk()
    {
        // OK is allowed only when an entry is selected (getSelectedIndex gives -1 when none is)
        // and Str.isEmpty rejects the name text; for example, a chosen type with a cleared name
        // gives false.
        return list.getSelectedIndex() > -1 && !Str.isEmpty(fieldName.getText());
    }

    protected void initComponents()
    {
        // Outer grid for the tab itself: the titled name and type container fills both directions,
        // and the info panel added below fills only horizontally.
        GridBagLayout gbld = new GridBagLayout();
        GridBagConstraints gbcd = new GridBagConstraints();
        setLayout(gbld);
        
        // first the container which will hold the fields
        JPanel container = new JPanel();
        // Inner grid inside the titled container, holding the two labels, the name text field and
        // the scrollable type list.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        container.setLayout(gbl);
        
        LayoutHelper.setGridBagConstraintsAndAdd(container, new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.custom.field.name.label", false)), gbl, gbc, new Insets(0, 5, 3, 5), 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        LayoutHelper.setGridBagConstraintsAndAdd(container, new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.custom.field.type.label", false)), gbl, gbc, new Insets(0, 5, 0, 5), 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0);

        // The field starts with a default name from the bundle, so selecting a type alone can
        // already make the tab valid for OK.
        fieldName = new JTextField(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.custom.field.name.defaultname.label", false));
        // Any insert, remove or attribute change to the document fires a state change, so validity
        // is rechecked while the user types; clearing the text makes isValidForOk return false at
        // once.
        fieldName.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)
            {
                fireStateChanged();
            }
            public void removeUpdate(DocumentEvent e)
            {
                fireStateChanged();
            }
            public void changedUpdate(DocumentEvent e)
            {
                fireStateChanged();
            }
        });
        LayoutHelper.setGridBagConstraintsAndAdd(container, fieldName, gbl, gbc, new Insets(0, 5, 3, 5), 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);

        // createFieldsList assigns the list field here, which must happen before the resize
        // listener or isValidForOk touch list.
        LayoutHelper.setGridBagConstraintsAndAdd(container, createFieldsList(gbc, gbl), gbl, gbc, new Insets(0, 5, 5, 5), 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 2);
        container.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.custom.field.border.label", false)));

        LayoutHelper.setGridBagConstraintsAndAdd(this, container, gbld, gbcd, new Insets(5, 5, 0, 5), 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);

        // now the info-label
        JPanel infoPanel = new JPanel(new BorderLayout());
        infoLabel = new JLabel();
        infoLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        // A change in the info panel's size shifts the space left for the list, so the
        // lead-selected cell is scrolled back into view; a lead index of -1 means nothing is
        // selected and nothing is scrolled.
        infoPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e)
            {
                int sel = list.getLeadSelectionIndex();
                if (sel > -1)
                    list.scrollRectToVisible(list.getCellBounds(sel, sel));
            }
        });
        infoPanel.add(infoLabel, BorderLayout.NORTH);
        infoPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.info.border.label", false)));
        LayoutHelper.setGridBagConstraintsAndAdd(this, infoPanel, gbld, gbcd, new Insets(0, 5, 5, 5), 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);
    }

    protected Component createFieldsList(GridBagConstraints gbc, GridBagLayout gbl)
    {
        Collection types = fieldTypesHelper.getFieldTypes();
        // Orders wrappers by locale-aware collation of their labels, with nulls last; since a
        // TreeSet treats a result of 0 as a duplicate, two types whose labels collate equal keep
        // only the first one added.
        TreeSet datatypes = new TreeSet(new Comparator() {
            // Uses the default locale's collator, created once per comparator and reused for every
            // comparison.
            Collator coller = Collator.getInstance();
            
            public int compare(Object o1, Object o2)
            {
                FieldTypesHelper.FieldtypeWrapper f1 = (FieldTypesHelper.FieldtypeWrapper) o1;
                FieldTypesHelper.FieldtypeWrapper f2 = (FieldTypesHelper.FieldtypeWrapper) o2;
                if (f1 == null && f2 != null)
                    return 1;
                else if (f1 != null && f2 == null)
                    return -1;
                else if (f1 == null && f2 == null)
                    return 0;
                    
                return coller.compare(f1.getLabel(), f2.getLabel());
            }
        });
        for (Iterator iterator = types.iterator(); iterator.hasNext();)
        {
            FieldTypesHelper.FieldtypeWrapper fieldtypeWrapper = (FieldTypesHelper.FieldtypeWrapper) iterator.next();
            datatypes.add(fieldtypeWrapper);
        }
        
        // The list is built from the sorted set's array, so its indices follow label order; single
        // selection matches getField, which reads one value.
        list = new JList(datatypes.toArray());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new MyCellRenderer());
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                // find the selected field
                FieldTypesHelper.FieldtypeWrapper fn = (FieldTypesHelper.FieldtypeWrapper) list.getSelectedValue();
                // Stays empty when the selection is cleared, which blanks the info label.
                String info = "";
                if (fn != null)
                    info = bundleHelper.getStringFromBundle("prefs.dialog.utils.addfielddialog.tabs.custom.types." + fn.getCoreType() + "." + fn.getValueInterpretation() + ".label", false);
                    
                infoLabel.setText(info);
                infoLabel.repaint();
                // Fired after the label update so listeners see the new selection when they
                // recheck isValidForOk.
                fireStateChanged();
            }
        });
        
        return new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    class MyCellRenderer extends JLabel implements ListCellRenderer
    {
        /**
         * One label instance draws every cell, so for wrappers the colors, enabled state and
         * opacity are set again on each call; any other value is shown through toString with no
         * icon.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (value instanceof FieldTypesHelper.FieldtypeWrapper)
            {
                FieldTypesHelper.FieldtypeWrapper listEntry = (FieldTypesHelper.FieldtypeWrapper) value;
                setText(listEntry.getLabel());
                if (isSelected)
                {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                }
                else
                {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
                
                setEnabled(list.isEnabled());
                setOpaque(true);
            }
            else
            {
                setText(value.toString());
                setIcon(null);
            }
            
            return this;
        }

    }
    
    public FieldDescriptor getField()
    {
        // Casts the single selected value, so a selection must exist, as isValidForOk checks,
        // before this is called.
        FieldTypesHelper.FieldtypeWrapper fieldtypeWrapper = (FieldTypesHelper.FieldtypeWrapper) list.getSelectedValue();
        return new FieldDescriptor(fieldName.getText(), fieldtypeWrapper.getCoreType(), fieldtypeWrapper.getValueInterpretation());
    }
    
    
    /**
     * Holds the name typed on this tab with the selected wrapper's core type and value
     * interpretation; it is a nested type, separate from the addfield.FieldDescriptor that
     * FieldsList lists.
     */
    public static class FieldDescriptor
    {
        private String      name;
        private int         type;
        private int         valueIntMode;
        
        public FieldDescriptor(String name, int type, int valueIntMode)
        {
            this.name = name;
            this.type = type;
            this.valueIntMode = valueIntMode;
        }
        
        public String getName()
        {
            return name;
        }
        
        public int getType()
        {
            return type;
        }
        
        public int getValueIntMode()
        {
            return valueIntMode;
        }
    }
    
}
