/*
 * Binds two text fields to the asset action's display name and description in
 * Preferences.CUMULUS_LANGUAGE_ID. Each field is filled once from the action, then a document
 * listener writes the field's whole text back on every document event, so the action changes with
 * each keystroke and needs no separate apply step.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assetactions.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.AssetActions;
import com.norridex.cumulus.prefs.AssetAction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * General tab of an asset action: the name users see for it and its description, in the
 * application's language.
 */
public class General extends JPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(General.class.getClassLoader(), "preferences");

	public General(AssetActions assetActions, final AssetAction assetAction)
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		final JTextField displayName = new JTextField(assetAction.getDisplayName(Preferences.CUMULUS_LANGUAGE_ID, true));
		final JTextField description = new JTextField(assetAction.getDescription(Preferences.CUMULUS_LANGUAGE_ID));
		// Added after the fields got their initial text, so filling them does not write back to
		// the action.
		displayName.getDocument().addDocumentListener(new Listener()
		{
			void changed()
			{
				assetAction.setDisplayName(Preferences.CUMULUS_LANGUAGE_ID, displayName.getText());
			}
		});
		description.getDocument().addDocumentListener(new Listener()
		{
			void changed()
			{
				assetAction.setDescription(Preferences.CUMULUS_LANGUAGE_ID, description.getText());
			}
		});
		add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.general.displayname.label")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		add(displayName, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.general.description.label")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		// Only this row has vertical weight, so it takes the extra height and the NORTHWEST anchor
		// keeps the field at its top.
		add(description, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void setChildsEnabled(boolean enabled)
	{
		ComponentHelper.setEnabledRecursive(this, enabled);
	}

	public void destroy()
	{
		removeAll();
	}

	/**
	 * Routes all three DocumentListener callbacks to changed; being static it holds no reference
	 * to the panel.
	 */
	private abstract static class Listener implements DocumentListener
	{
		abstract void changed();

		public void insertUpdate(DocumentEvent e)
		{
			changed();
		}

		public void removeUpdate(DocumentEvent e)
		{
			changed();
		}

		/**
		 * Attribute changes also write the text again, so any document event ends in the same
		 * write.
		 */
		public void changedUpdate(DocumentEvent e)
		{
			changed();
		}
	}
}
