/*
 * A Swing dialog for editing a set of strings: a text field, a scrolling list backed by
 * CropSizesListModel, Add/Replace/Delete buttons and OK/Cancel. The list model is built from the
 * constructor's set inside initComponents. Listeners on the field's document and on the list
 * selection keep the buttons' enabled states in step: Add needs non-empty text, Replace needs text
 * and a selection, and Delete needs a selection. Choosing a list item copies it into the field.
 * getEntries reads the model's current elements back as a new set sorted by a Collator.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.cropsizes;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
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

public class CropSizesEditor extends AbstractDialog {
  
  private static final BundleHelper bundleHelper = BundleHelper.getInstance(CropSizesEditor.class.getClassLoader(), "imagecouch");
  
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Only read when initComponents builds the list model from it.
	 */
	private Set<String> entries;
	private CropSizesListModel listModel;

	public CropSizesEditor(Dialog parent, String title, boolean modal, Set<String> entries) {
		super(parent, modal);
		setTitle(title);
		// Must be assigned before initComponents, which passes it to the CropSizesListModel
		// constructor.
		this.entries = entries;
		initComponents();
		installDefaultClosingActions();
	}

	private void initComponents() {
		Container root = getContentPane();
		root.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		final JTextField editField = new JTextField();
		panel.add(editField,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		listModel = new CropSizesListModel(entries);
		final JList list = new JList(listModel);
		// Both scrollbars are always shown. With weighty 1.0 in its constraints, this row takes
		// the extra vertical space.
		JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(100, 100));
		panel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		final JButton add = new JButton(bundleHelper.getStringFromBundle("imagecouch.actions.crop.sizeseditor.action.add"));
		// Starts disabled, because the field starts empty. The document listener below enables it
		// once text is typed.
		add.setEnabled(false);
    Insets bInsets = new Insets(1, 5, 1, 5);
    add.setMargin(bInsets);
		final JButton replace = new JButton(bundleHelper.getStringFromBundle("imagecouch.actions.crop.sizeseditor.action.replace"));
		replace.setEnabled(false);
    replace.setMargin(bInsets);
		final JButton delete = new JButton(bundleHelper.getStringFromBundle("imagecouch.actions.crop.sizeseditor.action.delete"));
    delete.setMargin(bInsets);
		delete.setEnabled(false);
		// Shared by the Add button and Enter in the text field, so both paths ignore empty text
		// the same way.
		ActionListener actionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String newValue = editField.getText();
				if (Str.isEmpty(newValue)) {
					return;
				}
				listModel.addElement(newValue);
				// Selecting the new value fires the selection listener, which copies it into the
				// field. Clearing the field on the next line must come after this, or the text
				// would stay.
				list.setSelectedValue(newValue, true);
				editField.setText("");
				editField.requestFocus();
			}
		};
		add.addActionListener(actionListener);
		editField.addActionListener(actionListener);
		// Only reachable when the field has text and a list item is selected, since the listeners
		// gate this button's enabled state.
		replace.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String selected = (String) list.getSelectedValue();
				listModel.remove(selected);
				String newValue = editField.getText();
				listModel.addElement(newValue);
				list.setSelectedValue(newValue, true);
				editField.setText("");
			}
		});
		delete.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// getSelectedValues returns every selected item, so several entries can be deleted
				// at once.
				Object[] selections = list.getSelectedValues();
				for (int i = 0; i < selections.length; i++) {
					listModel.remove(selections[i]);
				}
				list.setSelectedIndex(-1);
			}
		});
		editField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				check(e, add, replace);
			}

			public void removeUpdate(DocumentEvent e) {
				check(e, add, replace);
			}

			public void changedUpdate(DocumentEvent e) {
				check(e, add, replace);
			}

			private void check(DocumentEvent e, JButton add, JButton replace) {
				// Uses the document length, so any non-empty text counts, including whitespace
				// only.
				boolean isNotEmpty = e.getDocument().getLength() > 0;
				add.setEnabled(isNotEmpty);
				int idx = list.getSelectedIndex();
				boolean isSelected = idx != -1;
				replace.setEnabled(isNotEmpty && isSelected);
			}

		});
		list.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				String value = (String) list.getSelectedValue();
				// getSelectedValue returns null when nothing is selected, which disables Delete
				// and Replace.
				boolean isSelected = value != null;
				delete.setEnabled(isSelected);
				replace.setEnabled(editField.getText().length() > 0 && isSelected);
				if (value != null) {
					// Setting the text fires the document listener, which then enables Add, and
					// Replace while an item is selected.
					editField.setText(value);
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
		// Makes the three stacked buttons share a common minimum size.
		ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);
		panel.add(buttonPanel,
			new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		createOkButton();
		createCancelButton();
		// Row 2 spans both columns, with OK and Cancel aligned to the right.
		panel.add(ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton }),
			new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 0, 0));
		root.add(panel, BorderLayout.CENTER);
	}

	protected void createOkButton() {
		// Built from the inherited Enter action, then relabelled with the bundle text.
		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(bundleHelper.getStringFromBundle("imagecouch.generic.ok"));
	}

	protected void createCancelButton() {
		// Built from the inherited Escape action, then relabelled with the bundle text.
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
	}

	/**
	 * Reads the model as it stands, whichever button closed the dialog. Sorting uses the
	 * default-locale Collator, so strings it ranks equal collapse into one entry.
	 */
	public Set<String> getEntries() {
		TreeSet<String> ts = new TreeSet<String>(Collator.getInstance());
		ts.addAll(listModel.getElements());
		return ts;
	}

}
