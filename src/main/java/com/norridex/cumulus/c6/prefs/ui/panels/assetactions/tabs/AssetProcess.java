/*
 * Edits the ordered list of module IDs an asset action runs. The constructor maps the session's
 * processor, packer and saver modules from ID to name, loads the action's current steps into the
 * list model, and offers each mapped module in a combo box. Each button changes the list model and
 * then calls store, which writes the whole ID list back to the action, so after each edit the
 * action matches the list. Step renders an ID through the shared name map.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assetactions.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.panels.AssetActions;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.AssetAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The steps of an asset action: the asset action modules that process an asset, in order. A step
 * is added from the modules the server offers and can be moved or removed.
 */
public class AssetProcess extends JPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(AssetProcess.class.getClassLoader(), "preferences");

	private AssetAction assetAction;
	/**
	 * Module ID to display name; insertion order sets the order of the combo box.
	 */
	private Map<String, String> moduleNames = new LinkedHashMap<String, String>();
	private DefaultListModel steps = new DefaultListModel();
	private JList stepList = new JList(steps);

	public AssetProcess(AssetActions assetActions, AssetAction assetAction)
	{
		this.assetAction = assetAction;
		// The three module kinds are combined into one bit mask for getModules.
		int mask = Module.MODULE_ASSET_ACTION_PROCESSOR | Module.MODULE_ASSET_ACTION_PACKER | Module.MODULE_ASSET_ACTION_SAVER;
		for (Module module : ModuleRegistry.getInstance().getModules(assetActions.getPreferences().getCumulusSession(), mask))
			moduleNames.put(module.getID(), module.getName());
		for (String step : assetAction.getProcessingSteps())
			steps.addElement(new Step(step));

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
			BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.assetprocess.border.label"))));
		final JComboBox available = new JComboBox();
		for (String id : moduleNames.keySet())
			available.addItem(new Step(id));
		JButton add = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.assetprocess.add.label"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (available.getSelectedItem() != null)
				{
					// Adds the combo box's own Step object, so the same module can be added more
					// than once.
					steps.addElement(available.getSelectedItem());
					store();
				}
			}
		});
		JButton up = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.assetprocess.up.label"))
		{
			public void actionPerformed(ActionEvent e)
			{
				int index = stepList.getSelectedIndex();
				// Nothing happens at 0 or with no selection (-1). With index 2, the step is
				// removed and reinserted at 1, and the selection moves with it.
				if (index > 0)
				{
					steps.add(index - 1, steps.remove(index));
					stepList.setSelectedIndex(index - 1);
					store();
				}
			}
		});
		JButton remove = new JButton(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.assetprocess.remove.label"))
		{
			public void actionPerformed(ActionEvent e)
			{
				int index = stepList.getSelectedIndex();
				// -1 when nothing is selected.
				if (index >= 0)
				{
					steps.remove(index);
					store();
				}
			}
		});
		JPanel addPanel = new JPanel(new BorderLayout());
		addPanel.add(available, BorderLayout.CENTER);
		addPanel.add(ComponentHelper.createButtonGroup(new JButton[] { add, up, remove }), BorderLayout.EAST);
		add(new JScrollPane(stepList), BorderLayout.CENTER);
		add(addPanel, BorderLayout.SOUTH);
	}

	private void store()
	{
		// Rebuilt from the list model in display order, replacing the action's whole step list.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < steps.size(); i++)
			ids.add(((Step) steps.get(i)).id);
		assetAction.setProcessingSteps(ids);
	}

	public void setChildsEnabled(boolean enabled)
	{
		ComponentHelper.setEnabledRecursive(this, enabled);
	}

	public void destroy()
	{
		// Only removes the children; the action already holds every edit made through store.
		removeAll();
	}

	/**
	 * A module ID shown by its module's name; an ID the server no longer offers is shown as is.
	 */
	private class Step
	{
		private String id;

		Step(String id)
		{
			this.id = id;
		}

		/**
		 * Used by the list and the combo box to render each entry.
		 */
		public String toString()
		{
			String name = moduleNames.get(id);
			return name != null ? name : id;
		}
	}
}
