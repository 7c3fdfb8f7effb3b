/*
 * A dialog for editing a set of quick list strings. It has a text field above a scrolling list,
 * add, replace and delete buttons to the right, and OK and Cancel below. The given set is wrapped
 * in a SetListModel, and all button actions change that model. getEntries returns a new set built
 * from the model's elements in collator order. A document listener on the text field and a
 * selection listener on the list keep the buttons in step. Add needs non-empty text, replace needs
 * both text and a selection, and delete needs a selection. Selecting an entry copies it into the
 * text field.
 */
package com.norridex.cumulus.ejp.iptc.quicklists;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class QuickListEditor extends AbstractDialog
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(
            QuickListEditor.class.getClassLoader());

    private JButton cancelButton;
    private JButton okButton;
    private Set<String> entries;
    /**
     * Created in initComponents before any listener is added. The anonymous listeners and
     * getEntries all read it.
     */
    private SetListModel listModel;

    public QuickListEditor(Frame parent, String title, boolean modal, Set<String> entries)
    {
        super(parent, modal);
        setTitle(title);
        this.entries = entries;
        initComponents();
        installDefaultClosingActions();
    }

    private void initComponents()
    {
        Container root = getContentPane();
        root.setLayout(new BorderLayout());

        JPanel panel = new JPanel(new GridBagLayout());

        final JTextField editField = new JTextField();
        panel.add(editField, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 0), 0, 0));

        // The model has to exist before the JList and the button listeners that refer to it.
        listModel = new SetListModel(entries);
        final JList list = new JList(listModel);
        JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        panel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 0, 1,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 0), 0, 0));

        // All three buttons start disabled. The document and selection listeners below enable them
        // once there is text or a selection.
        final JButton add = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.add.label", false));
        add.setEnabled(false);
        Insets bInsets = new Insets(1, 5, 1, 5);
        add.setMargin(bInsets);

        final JButton replace = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.replace.label", false));
        replace.setEnabled(false);
        replace.setMargin(bInsets);

        final JButton delete = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.delete.label", false));
        delete.setMargin(bInsets);
        delete.setEnabled(false);

        // Shared by the Add button and by Enter in the text field. Text that Str.isEmpty rejects
        // is ignored. Selecting the new value fires the selection listener, which copies the value
        // into the field. Clearing the field only afterwards leaves it empty, and the document
        // listener then disables Add again.
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String newValue = editField.getText();
                if (!Str.isEmpty(newValue))
                {
                    listModel.addElement(newValue);
                    list.setSelectedValue(newValue, true);

                    editField.setText("");
                    editField.requestFocus();
                }
            }
        };
        add.addActionListener(actionListener);
        editField.addActionListener(actionListener);

        // Reads the selection before removing it, then adds the field text in its place. Selecting
        // the new value refills the field through the selection listener, and the following
        // setText clears it.
        replace.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String selected = (String) list.getSelectedValue();
                listModel.remove(selected);

                String newValue = editField.getText();
                listModel.addElement(newValue);
                list.setSelectedValue(newValue, true);

                editField.setText("");
            }
        });

        delete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Every selected entry is removed, not just the first. Clearing the selection
                // afterwards makes the selection listener disable Delete and Replace.
                Object[] selections = list.getSelectedValues();
                for (Object selection : selections)
                {
                    listModel.remove(selection);
                }
                list.setSelectedIndex(-1);
            }
        });

        editField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                check(e, add, replace);
            }

            public void removeUpdate(DocumentEvent e)
            {
                check(e, add, replace);
            }

            public void changedUpdate(DocumentEvent e)
            {
                check(e, add, replace);
            }

            // For example, typing "abc" with nothing selected enables Add but leaves Replace off.
            // Deleting the last character disables both.
            private void check(DocumentEvent e, JButton add, JButton replace)
            {
                boolean isNotEmpty = e.getDocument().getLength() > 0;
                add.setEnabled(isNotEmpty);

                int idx = list.getSelectedIndex();
                boolean isSelected = idx != -1;
                replace.setEnabled(isNotEmpty && isSelected);
            }
        });

        list.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // The value is null when the selection is cleared, as after a delete. In that case
                // the text field keeps its current text.
                String value = (String) list.getSelectedValue();
                boolean isSelected = value != null;
                delete.setEnabled(isSelected);

                replace.setEnabled(editField.getText().length() > 0 && isSelected);

                if (value != null)
                {
                    editField.setText(value);
                    // Moving the caret to 0 shows the start of a long value instead of its end.
                    editField.setCaretPosition(0);
                    editField.requestFocus();
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(add);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(replace);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(delete);

        // Gives the three stacked buttons a common minimum size so that the column lines up.
        ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);

        // The button column sits in grid column 1 and spans rows 0 and 1, next to both the text
        // field and the list.
        panel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 2, 0, 0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 5), 0, 0));

        createOkButton();
        createCancelButton();
        // OK and Cancel sit in row 2, span both columns and are right-aligned.
        panel.add(ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton}),
                new GridBagConstraints(0, 2, 2, 1, 0, 0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(10, 0, 5, 5), 0, 0));

        root.add(panel, BorderLayout.CENTER);
    }

    protected void createOkButton()
    {
        // Built from the dialog's inherited Enter action, then given the localized label instead
        // of the action's own text.
        okButton = new JButton(EXECUTE_ENTER_ACTION);
        okButton.setText(bundleHelper.getStringFromBundle("iptc.dialog.ok.label", false));
    }

    protected void createCancelButton()
    {
        // Built from the dialog's inherited Escape action, then given the localized label.
        cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(bundleHelper.getStringFromBundle("iptc.dialog.cancel.label", false));
    }

    public Set<String> getEntries()
    {
        // Each call builds a new TreeSet ordered by the default-locale Collator. Strings that the
        // collator ranks as equal are kept only once.
        TreeSet<String> ts = new TreeSet<String>(Collator.getInstance());
        ts.addAll(listModel.getElements());
        return ts;
    }
}
