/*
 * Builds the settings panel for a field-value-changed condition and writes the chosen values back
 * to it. The panel's listeners change this object's guid and doNotUseField fields, which
 * getDisplayString reads at once and finishConfiguration copies to the condition on commit. The
 * fields offered come from the record or category layout of the binding's catalog, chosen by the
 * binding's source type, so getConfigurationPanel must run before any field choice can change.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.JPack;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Chooses between any field and one field of the binding's layout for a FieldValueChangedCondition.
 * It works on copies of the condition's values, which change only through finishConfiguration(true);
 * the field condition and whether to wait for it are passed through unchanged.
 */
class FieldValueChangedConditionConfigurator implements ConditionConfigurator
{
	private static final BundleCache bundleCache =
		BundleCache.getCacheInstance(FieldValueChangedCondition.class.getClassLoader(), "cjc");

	private FieldValueChangedCondition condition;
	private GUID guid;
	private boolean doNotUseField;
	private boolean waitForFieldCondition;
	private JPack fieldCondition;
	private Binding binding;

	FieldValueChangedConditionConfigurator(FieldValueChangedCondition condition, GUID guid, boolean doNotUseField,
			boolean waitForFieldCondition, JPack fieldCondition, Binding binding)
	{
		this.condition = condition;
		this.guid = guid;
		this.doNotUseField = doNotUseField;
		this.waitForFieldCondition = waitForFieldCondition;
		this.fieldCondition = fieldCondition;
		this.binding = binding;
	}

	public String getDisplayString()
	{
		// Reflects the uncommitted choices, so it changes as the user edits the panel.
		return FieldValueChangedCondition.getDisplayString(doNotUseField, guid);
	}

	public boolean hasConfigurationPanel()
	{
		return true;
	}

	public boolean configurationIsValid()
	{
		return true;
	}

	/**
	 * The fields are listed sorted by name; of two fields with the same name the last one stays.
	 */
	public JPanel getConfigurationPanel()
	{
		String chosenFieldName = null;
		final Map fields = new TreeMap();
		JPanel result = new JPanel(new GridBagLayout());
		JPanel core = new JPanel(new GridBagLayout());
		// Without a binding the chooser stays empty and only the any-field choice is useful.
		Layout layout = binding != null ? getLayout() : null;
		if (layout != null)
		{
			for (FieldDefinition aFieldDefinition : layout)
			{
				String name = aFieldDefinition.getName();
				fields.put(name, aFieldDefinition);
				// If no field has the stored GUID, chosenFieldName stays null and the chooser
				// starts with nothing selected.
				if (aFieldDefinition.getFieldUID().equals(guid)) chosenFieldName = name;
			}
		}
		final JComboBox fieldChooser = new JComboBox(fields.keySet().toArray());
		// This does not fire the listener added below, so guid keeps its stored value until the
		// user picks a field.
		fieldChooser.setSelectedItem(chosenFieldName);
		fieldChooser.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// A change of selection also fires DESELECTED for the old item; only SELECTED is
				// used. The name maps back to the definition the TreeMap kept for it.
				if (e.getStateChange() == ItemEvent.SELECTED)
					guid = ((FieldDefinition) fields.get(fieldChooser.getSelectedItem())).getFieldUID();
			}
		});
		final JRadioButton inAnyField = new JRadioButton(
			bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.in.any.field"), doNotUseField);
		final JRadioButton specificField = new JRadioButton(
			bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.specific.field"), !doNotUseField);
		ButtonGroup bg = new ButtonGroup();
		bg.add(inAnyField);
		bg.add(specificField);
		// One listener serves both buttons and reads specificField itself, so the select and
		// deselect events of a switch both yield the same state.
		ItemListener listener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				boolean selected = specificField.isSelected();
				doNotUseField = !selected;
				fieldChooser.setEnabled(selected);
			}
		};
		specificField.addItemListener(listener);
		inAnyField.addItemListener(listener);
		// The listener fires only on changes, so the chooser's initial enabled state is set here.
		fieldChooser.setEnabled(specificField.isSelected());
		core.add(inAnyField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		core.add(specificField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		core.add(fieldChooser, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 25, 5, 5), 0, 0));
		core.setBorder(BorderFactory.createTitledBorder(
			bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.border.title")));
		result.add(core, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The glue takes all extra height (weighty 1.0), keeping the titled group at the top of
		// the panel.
		result.add(Box.createVerticalGlue(), new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		return result;
	}

	public void finishConfiguration(boolean keepChanges)
	{
		// On cancel the condition is left untouched; the edited copies stay in this object.
		if (!keepChanges) return;
		condition.setFieldUID(guid);
		condition.setDoNotUseSpecificField(doNotUseField);
		condition.setWaitForFieldCondition(waitForFieldCondition);
		condition.setFieldCondition(fieldCondition);
	}

	/**
	 * Null for source types without a field layout.
	 */
	private Layout getLayout()
	{
		// Singular and plural source types share a layout; for example SOURCE_TYPE_RECORDS gives
		// the record layout, while a server or catalog binding falls through to null.
		switch (binding.getSourceType())
		{
			case Conditions.SOURCE_TYPE_RECORD:
			case Conditions.SOURCE_TYPE_RECORDS:
				return binding.getCatalog().getRecordLayout();
			case Conditions.SOURCE_TYPE_CATEGORY:
			case Conditions.SOURCE_TYPE_CATEGORIES:
				return binding.getCatalog().getCategoryLayout();
		}
		return null;
	}
}
