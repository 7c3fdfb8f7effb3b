/*
 * Builds an editor panel for one record filter whose controls write into that filter as they
 * change, with no separate apply step. The table label shows the display name when there is one,
 * otherwise the plain table name. Three radio buttons store their own position, 0, 1 or 2, as the
 * scope. A checkbox switches the query on and off and enables the query field, and every edit to
 * that field is copied into the filter.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.recordfilters;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.RecordFilters;
import com.norridex.cumulus.prefs.RecordFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor of one record filter: the table it filters, how deep it follows related records, and an
 * optional query the records must match. Every control writes into the filter at once.
 */
public class DefaultView extends JPanel implements BaseSubView
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");

	private RecordFilter recordFilter;

	public DefaultView(RecordFilters recordFilters, RecordFilter recordFilter)
	{
		this.recordFilter = recordFilter;
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		int row = 0;
		add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordfilters.defaultview.table.label")), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		String table = recordFilter.getTableDisplayName() != null ? recordFilter.getTableDisplayName() : recordFilter.getTableName();
		// The row++ here pushes each later control one grid row down: scope goes to row 1, the
		// checkbox to row 2 and the query field to row 3.
		add(new JLabel(table), new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

		JPanel scope = new JPanel(new GridBagLayout());
		// Each radio stores its index in this array as the scope, so reordering the keys changes
		// what each radio writes.
		String[] scopeKeys = { "firstlevel", "lastlevel", "alllevels" };
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < scopeKeys.length; i++)
		{
			final int value = i;
			// A radio starts selected only when the stored scope equals its index, so a scope
			// outside 0 to 2 leaves all three unselected.
			JRadioButton button = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.recordfilters.defaultview.scope." + scopeKeys[i] + ".label"), recordFilter.getScope() == i);
			button.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// Switching radios also fires a DESELECTED event on the old radio. Ignoring
					// that event stops the old radio from writing its own value.
					if (e.getStateChange() == ItemEvent.SELECTED)
						recordFilter.setScope(value);
				}
			});
			group.add(button);
			scope.add(button, new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		scope.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordfilters.defaultview.scope.border.label")));
		add(scope, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

		final JCheckBox useQuery = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordfilters.defaultview.usequery.label"), recordFilter.getUseQuery());
		final JTextField query = new JTextField(recordFilter.getQuery());
		// The field starts enabled only if the query is in use. Unchecking the box disables the
		// field but keeps both its text and the stored query.
		query.setEnabled(useQuery.isSelected());
		useQuery.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				recordFilter.setUseQuery(useQuery.isSelected());
				query.setEnabled(useQuery.isSelected());
			}
		});
		// Each change writes the whole current text. A replacement that fires a removal and then
		// an insertion stores the intermediate text first and then the final text.
		query.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				recordFilter.setQuery(query.getText());
			}

			public void removeUpdate(DocumentEvent e)
			{
				recordFilter.setQuery(query.getText());
			}

			public void changedUpdate(DocumentEvent e)
			{
				recordFilter.setQuery(query.getText());
			}
		});
		add(useQuery, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Only the query row has vertical weight, so it takes any extra height. The 20-pixel left
		// inset indents it under the checkbox.
		add(query, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
	}

	public void setChildsEnabled(boolean enabled)
	{
		ComponentHelper.setEnabledRecursive(this, enabled);
	}

	public void destroy()
	{
		// Only the child components go; every value already written stays in the filter.
		removeAll();
	}
}
