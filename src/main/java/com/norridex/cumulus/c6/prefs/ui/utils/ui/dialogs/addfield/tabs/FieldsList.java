/*
 * Tab of the add field dialog that lists existing fields for the user to pick. The list holds the
 * dialog's fields in the order getSortedFields gives them. Each row shows the field name and its
 * display type, and selecting a row shows in the info label which modules contain that field. Each
 * selection change fires a state change so the dialog re-checks isValidForOk, and
 * getSelectedFields hands back everything selected.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FieldsList extends AddFieldTab
{
    private JList                                           list;
    private JLabel                                          infoLabel;
    private AddFieldDialog                                  addFieldDialog;
    private BundleHelper                                    bundleHelper;
    
    /**
     * Static and shared by all instances; only the renderer uses it, to turn a field's type and
     * value interpretation into display text.
     */
    private static FieldTypesHelper                         fieldTypesHelper = FieldTypesHelper.getInstance(FieldsList.class.getClassLoader(), "preferences");

    public FieldsList(AddFieldDialog addFieldDialog)
    {
        this.addFieldDialog = addFieldDialog;
        this.bundleHelper = BundleHelper.getInstance(getClass().getClassLoader(), "preferences");
        initComponents();
    }

    @Override
    public boolean isValidForOk()
    {
        // At least one field must be selected; the index is -1 when none is.
        return list.getSelectedIndex() > -1;
    }

    protected void initComponents()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        // The list fills the space both ways, above the info panel, which fills only horizontally.
        LayoutHelper.setGridBagConstraintsAndAdd(this, createFieldsList(gbc, gbl), gbl, gbc, new Insets(10, 5, 7, 5), 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 2);
        
        // Info-Label
        JPanel infoPanel = new JPanel(new BorderLayout());
        infoLabel = new JLabel();
        infoLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        // Keeps the lead row in view when the info panel is resized, for instance when a field
        // found in many modules gets a longer description; a lead index of -1 means there is no
        // lead row, so nothing scrolls.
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
        LayoutHelper.setGridBagConstraintsAndAdd(this, infoPanel, gbl, gbc, new Insets(3, 5, 5, 5), 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);
    }

    protected Component createFieldsList(GridBagConstraints gbc, GridBagLayout gbl)
    {
        // Both the set of fields and their order come from the dialog.
        Collection fields = addFieldDialog.getSortedFields(addFieldDialog.getFields());
        list = new JList(fields.toArray());
        // No selection mode is set, so the JList default of multiple interval selection applies
        // and getSelectedFields may return several fields.
        list.setCellRenderer(new MyCellRenderer());
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                // find the selected field
                int ls = list.getLeadSelectionIndex();
                String info = "";
                // The info describes only the lead row, even when several rows are selected.
                if (ls > -1)
                {
                    FieldDescriptor fn = (FieldDescriptor) list.getModel().getElementAt(ls);
                    if (fn != null)
                    {
                        // HTML lets the label show the name in bold; a field "Caption" found in
                        // modules "A" and "B" gives "<html><b>Caption</b>: A, B</html>".
                        StringBuffer sb = new StringBuffer("<html>");
                        sb.append("<b>").append(fn.getFieldName()).append("</b>: ");
                        // The modules holding the field are looked up by its UID and sorted by the
                        // dialog; each entry is itself a FieldDescriptor whose module name is
                        // shown.
                        Collection modulesOfField = addFieldDialog.getSortedModules(addFieldDialog.getModulesOfField(fn.getFieldUID(true)));
                        for (Iterator iterator = modulesOfField.iterator(); iterator.hasNext();)
                        {
                            FieldDescriptor fieldListEntry = (FieldDescriptor) iterator.next();
                            sb.append(fieldListEntry.getModuleName());
                            // A comma goes only between names, so none follows the last module.
                            if (iterator.hasNext())
                                sb.append(", ");
                        }
                        sb.append("</html>");
                        info = sb.toString();
                    }
                }
                infoLabel.setText(info);
                infoLabel.repaint();
                // Fired even when the selection has just been cleared, so the dialog can disable
                // OK again.
                fireStateChanged();
            }
        });
        
        return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
    }
    
    class MyCellRenderer extends JLabel implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (value instanceof FieldDescriptor)
            {
                FieldDescriptor listEntry = (FieldDescriptor) value;
                // Shows "name [display type]", with the display type taken from fieldTypesHelper
                // for the field's type and value interpretation.
                setText(listEntry.getFieldName() + " [" + fieldTypesHelper.getDisplayFieldType(listEntry.getFieldType(), listEntry.getValueInterpretation()) + "]");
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
                // Opaque so the selection background set above is painted.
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

    /**
     * Copies the selected values, in list order, into a new list, which is empty when nothing is
     * selected.
     */
    public Collection getSelectedFields()
    {
        Object[] fields = list.getSelectedValues();
        List result = new ArrayList(fields.length);
        result.addAll(Arrays.asList(fields));
        return result;
    }


}
