/*
 * Shows the edited field's enum entries in a single-selection list and lets the user add, rename
 * and delete them, writing each change straight into the field's value container. After every
 * change, fill rebuilds the list model from the container's keys, so the list mirrors the
 * container. getBorderKey is the hook subclasses can override to retitle the border.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The values of an enum field: add, rename and delete them. A deleted value stays in the field
 * marked deleted, so records holding it can still be read.
 */
public class EnumFieldValues extends JPanel
{
	protected static final BundleHelper bundleHelper = BundleHelper.getInstance(EnumFieldValues.class.getClassLoader(), "preferences");

	private CatalogFieldEnumListValueContainer values;
	private DefaultListModel listModel = new DefaultListModel();
	private JList list = new JList(listModel);

	public EnumFieldValues(FieldEditorDialog fieldEditorDialog)
	{
		// The container belongs to the edited field, and every button writes into it directly.
		values = fieldEditorDialog.getCatalogField().getCatalogFieldEnumListValueContainer();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
			BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(getBorderKey()))));
		// Single selection lets rename and delete act on exactly one entry.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fill();
		add(new JScrollPane(list), BorderLayout.CENTER);
		JButton add = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.enumeditor.add.label"))
		{
			public void actionPerformed(ActionEvent e)
			{
				String name = JOptionPane.showInputDialog(EnumFieldValues.this, bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.enumeditor.name.label"));
				// An empty name creates no entry.
				if (!Str.isEmpty(name))
				{
					values.createEnumEntry(name);
					fill();
				}
			}
		});
		JButton rename = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.enumeditor.rename.label"))
		{
			public void actionPerformed(ActionEvent e)
			{
				EnumValue value = (EnumValue) list.getSelectedValue();
				// With nothing selected, the button does nothing and no dialog opens.
				if (value == null)
					return;
				// The prompt opens prefilled with the entry's current name.
				String name = JOptionPane.showInputDialog(EnumFieldValues.this, bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.enumeditor.name.label"), value.name);
				if (!Str.isEmpty(name))
				{
					// The entry is addressed by its id, so only its name for this language changes
					// and the id stays the same.
					values.setEnumName(value.id, Preferences.CUMULUS_LANGUAGE_ID, name);
					fill();
				}
			}
		});
		JButton delete = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.enumeditor.delete.label"))
		{
			public void actionPerformed(ActionEvent e)
			{
				EnumValue value = (EnumValue) list.getSelectedValue();
				if (value != null)
				{
					// Deletes by id, then fill rebuilds the list from whatever keys the container
					// now reports.
					values.deleteEnumEntry(value.id);
					fill();
				}
			}
		});
		add(ComponentHelper.createButtonGroup(new JButton[] { add, rename, delete }), BorderLayout.SOUTH);
	}

	protected String getBorderKey()
	{
		return "prefs.dialog.catalogsettings.fieldeditor.enumeditor.border.label";
	}

	private void fill()
	{
		// Clearing first keeps each rebuild from adding duplicates, and it also drops the current
		// selection.
		listModel.clear();
		// Each key is paired with its name in the one fixed language ID used throughout this
		// panel.
		for (Integer id : (List<Integer>) values.getEnumKeys())
			listModel.addElement(new EnumValue(id, values.getEnumName(id, Preferences.CUMULUS_LANGUAGE_ID)));
	}

	/**
	 * Keeps the id alongside the name so the actions can address an entry by id even when two
	 * entries share a name, while toString makes the list show only the name.
	 */
	private static class EnumValue
	{
		private int id;
		private String name;

		EnumValue(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public String toString()
		{
			return name;
		}
	}
}
