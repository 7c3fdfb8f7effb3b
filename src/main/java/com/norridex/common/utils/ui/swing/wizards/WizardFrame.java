/*
 * A JFrame that lays out a white header, a body and a button row around a WizardManager, and swaps
 * the body whenever the manager fires a property change. The manager owns the buttons and the
 * current panel, so the frame registers with it before reading them. Closing the window is left to
 * a cancel listener rather than disposing the frame.
 */
package com.norridex.common.utils.ui.swing.wizards;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The frame counterpart of WizardDialog: a white heading with the current panel's title and
 * description, the panel as body, and the manager's Previous/Next/Cancel buttons. Closing the
 * frame runs the Cancel action.
 */
public class WizardFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	WizardManager wizardManager;

	private JLabel headingLabelTitle = new JLabel();
	private JLabel headingLabelDescription = new JLabel();
	private JPanel bodyPanel = new JPanel(new BorderLayout());
	private JPanel buttonPanel = new JPanel();

	public WizardFrame(String title, WizardManager wizardManager) {
		super(title);
		this.wizardManager = wizardManager;
		// Register before the buttons and the current panel are read.
		wizardManager.register(this);

		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setBackground(Color.white);
		headingLabelTitle.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		headingLabelDescription.setBorder(BorderFactory.createEmptyBorder(0, 30, 10, 10));
		headerPanel.add(headingLabelTitle, BorderLayout.NORTH);
		headerPanel.add(headingLabelDescription, BorderLayout.CENTER);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(wizardManager.getPreviousButton());
		buttonPanel.add(wizardManager.getNextButton());
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(wizardManager.getCancelButton());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Gives the buttons one common minimum size.
		ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);

		getContentPane().add(headerPanel, BorderLayout.NORTH);
		getContentPane().add(bodyPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		wizardManager.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Every property change from the manager is treated as a page switch, so its new
				// value must be a WizardPanel.
				showPanel((WizardPanel) evt.getNewValue());
			}
		});
		// With DO_NOTHING_ON_CLOSE, closing the window acts only through
		// WizardFrameCancelListener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WizardFrameCancelListener(this));
		showPanel(wizardManager.getCurrentPanel());
	}

	private void showPanel(WizardPanel panel) {
		// Sizes are reset and recomputed on each page, so the buttons share one size for whatever
		// texts they now have.
		ComponentHelper.resetButtonSizes(buttonPanel);
		ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);
		headingLabelTitle.setText(panel.getTitleHeader());
		headingLabelDescription.setText(panel.getTitleDescription());
		bodyPanel.removeAll();
		// The body comes from the manager's current panel, while the heading comes from the
		// argument. validate is needed after removeAll and add so the new panel is laid out.
		bodyPanel.add(wizardManager.getCurrentPanel(), BorderLayout.CENTER);
		validate();
		repaint();
	}
}
