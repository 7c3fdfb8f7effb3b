/*
 * Modal dialog that shows an item's properties in tabs: General first, Description second, then
 * any extra tabs from the environment, with an OK/Cancel row below. OK is built on the inherited
 * enter action and is the root pane's default button, and Cancel is built on the escape action.
 * The overridden processOk asks the general panel and then the description panel to write their
 * edits into the item. All components are built in the constructor.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemproperties;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.panels.DescriptionPanel;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.panels.GeneralPanel;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

public class ItemPropertiesDialog extends AbstractDialog {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ItemPropertiesDialog.class.getClassLoader(), "javautils");

	private ItemDescriptor itemDescriptor;
	private JButton okButton;
	private JButton cancelButton;
	private GeneralPanel generalPanel;
	private DescriptionPanel descriptionPanel;
	private Environment environment;
	private JTabbedPane tabbedPane;

	public ItemPropertiesDialog(Dialog parentDialog, Environment environment, ItemDescriptor itemDescriptor) {

		super(parentDialog, true);

		this.environment = environment;
		this.itemDescriptor = itemDescriptor;

		setTitle(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.title.label"));

		// initComponents creates tabbedPane and the buttons, so selectTab can only be used once
		// the constructor has returned.
		initComponents();
		installDefaultClosingActions();
	}

	protected void initComponents() {

		Container contentPane = getContentPane();

		contentPane.setLayout(new GridBagLayout());
		// The tab pane takes row 0 and the button row takes row 1.
		int row = 0;

		tabbedPane = new JTabbedPane();

		generalPanel = new GeneralPanel(this, environment, itemDescriptor);
		tabbedPane.add(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.label"), generalPanel);

		descriptionPanel = new DescriptionPanel(itemDescriptor);
		tabbedPane.add(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.description.label"), descriptionPanel);

		List<Environment.TabDescriptor> additionalTabs = environment.getAdditionalTabs();
		// A null list adds nothing. Extra tabs keep the list's order after the two built-in tabs,
		// so the first extra tab has index 2 for selectTab.
		if (additionalTabs != null) {
			for (Environment.TabDescriptor additionalTab : additionalTabs) {
				tabbedPane.add(additionalTab.getTitle(), additionalTab.getPanel());
			}
		}

		// Weights of 1 in both directions and BOTH fill let the tab pane take all extra space when
		// the dialog is resized.
		contentPane.add(tabbedPane, new GridBagConstraints(0, row++, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));

		createOkButton();
		createCancelButton();

		// A vertical weight of 0, EAST anchor and NONE fill keep the buttons at their preferred
		// size in the lower right corner.
		contentPane.add(ComponentHelper.createButtonGroup(new JButton[] { okButton, cancelButton }), new GridBagConstraints(0, row++, 1, 1, 1, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

	}

	@Override
	protected boolean processOk() {

		// The panels commit in this order, and no panel result is checked: the method always
		// returns true.
		generalPanel.processOk();
		descriptionPanel.processOk();

		return true;
	}

	protected void createOkButton() {
		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(bundleHelper.getStringFromBundle("general.ok", false));
		// As the default button, OK is triggered by Enter from components that do not consume that
		// key themselves.
		getRootPane().setDefaultButton(okButton);
	}

	protected void createCancelButton() {
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("general.cancel", false));
	}

	/**
	 * Index 0 is General, 1 is Description, and extra tabs follow. JTabbedPane throws for an index
	 * below -1 or at or above the tab count.
	 */
	public void selectTab(int index) {
		tabbedPane.setSelectedIndex(index);
	}
}
