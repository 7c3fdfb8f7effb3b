package com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Base of the asset handling set tabs built from option groups: each group is a titled set of
 * radio buttons over one int setting, a check box over a boolean one or a combo box over a string
 * one, written into the set at once.
 */
abstract class OptionsPanel extends JPanel
{
	protected static final BundleHelper bundleHelper = BundleHelper.getInstance(OptionsPanel.class.getClassLoader(), "preferences");
	private static final String PREFIX = "prefs.dialog.assethandlingsets.defaultview.";

	private JPanel content = new JPanel(new GridBagLayout());
	private int row = 0;

	OptionsPanel()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(content, BorderLayout.NORTH);
	}

	interface IntOption
	{
		int get();

		void set(int value);
	}

	interface BooleanOption
	{
		boolean get();

		void set(boolean value);
	}

	/**
	 * Radio button i stands for the value i; the labels are PREFIX + key + "." + choice.
	 */
	protected void addChoice(String key, String[] choices, final IntOption option)
	{
		JPanel group = new JPanel(new GridBagLayout());
		ButtonGroup buttons = new ButtonGroup();
		for (int i = 0; i < choices.length; i++)
		{
			final int value = i;
			JRadioButton button = new JRadioButton(bundleHelper.getStringFromBundle(PREFIX + key + "." + choices[i] + ".label"), option.get() == i);
			button.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
						option.set(value);
				}
			});
			buttons.add(button);
			group.add(button, new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		group.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(PREFIX + key + ".border.label")));
		content.add(group, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	}

	protected void addCheckBox(String key, final BooleanOption option)
	{
		final JCheckBox box = new JCheckBox(bundleHelper.getStringFromBundle(PREFIX + key + ".label"), option.get());
		box.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				option.set(box.isSelected());
			}
		});
		content.add(box, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
	}

	interface StringOption
	{
		String get();

		void set(String value);
	}

	/**
	 * A labelled combo box over one string setting, one of the given values; none is chosen while
	 * the setting is unset.
	 */
	protected void addComboBox(String key, List<String> values, final StringOption option)
	{
		final JComboBox box = new JComboBox(values.toArray());
		box.setSelectedItem(option.get());
		box.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					option.set((String) box.getSelectedItem());
			}
		});
		JPanel line = new JPanel(new BorderLayout(5, 0));
		line.add(new JLabel(bundleHelper.getStringFromBundle(PREFIX + key + ".label")), BorderLayout.WEST);
		line.add(box, BorderLayout.CENTER);
		content.add(line, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	}

	public void setChildsEnabled(boolean enabled)
	{
		ComponentHelper.setEnabledRecursive(this, enabled);
	}

	public void destroy()
	{
		removeAll();
	}
}
