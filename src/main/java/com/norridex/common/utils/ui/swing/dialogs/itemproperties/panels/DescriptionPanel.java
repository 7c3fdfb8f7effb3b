/*
 * Edits an item's description and display name for each language. At construction the texts of
 * every language are copied into two maps keyed by language ID. A combo box swaps the text field
 * and area to the chosen language's entries, and document listeners copy each edit into the maps
 * under whichever language is selected. The item is untouched until processOk copies every map
 * entry back. The combo renderer reads the same maps, so it reflects unsaved edits.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemproperties.panels;

import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemDescriptor;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.LanguageManager.LanguageDescriptor;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DescriptionPanel extends JPanel {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DescriptionPanel.class.getClassLoader(), "javautils");

	private Item item;

	/**
	 * Working copy of the descriptions, keyed by language ID, holding edits until processOk writes
	 * them to the item.
	 */
	private Map<Integer, String> descriptionContent = new HashMap<Integer, String>();
	/**
	 * Working copy of the display names, keyed and used in the same way as descriptionContent.
	 */
	private Map<Integer, String> displayNameContent = new HashMap<Integer, String>();

	public DescriptionPanel(ItemDescriptor itemDescriptor) {

		// Only the Item is kept; the descriptor's manager and shared flag are not used by this
		// panel.
		item = itemDescriptor.getItem();
		initComponents();
	}

	protected void initComponents() {

		setLayout(new GridBagLayout());
		int row = 0;

		final List<LanguageDescriptor> languages = LanguageManager.getInstance().getLanguages();

		final JComboBox languageChooser = new JComboBox(languages.toArray());
		languageChooser.setRenderer(new MyCellRenderer());

		// Clearing the default first selection makes the later preselection fire a SELECTED event,
		// and that event loads the chosen language's texts into the fields.
		languageChooser.setSelectedIndex(-1);

		final JTextField displayNameField = new JTextField();

		final JTextArea descriptionArea = new JTextArea();
		// Gives the area the text-field font so it matches the display name field.
		descriptionArea.setFont(UIManager.getFont("TextField.font"));

		languageChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				// Only SELECTED events load text. The DESELECTED event for the previous language
				// needs no work, because its edits are already in the maps. setText then fires the
				// document listeners, which store the field text under the newly selected
				// language, so a null entry can become an empty string here.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					LanguageDescriptor languageDescriptor = (LanguageDescriptor) languageChooser.getSelectedItem();
					Integer key = languageDescriptor.getLanguageID();

					descriptionArea.setText(descriptionContent.get(key));
					displayNameField.setText(displayNameContent.get(key));
				}
			}
		});

		// All three callbacks copy the whole field text into displayNameContent under the selected
		// language's ID, so the map entry mirrors the field.
		displayNameField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				LanguageDescriptor languageDescriptor = (LanguageDescriptor) languageChooser.getSelectedItem();
				displayNameContent.put(languageDescriptor.getLanguageID(), displayNameField.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				LanguageDescriptor languageDescriptor = (LanguageDescriptor) languageChooser.getSelectedItem();
				displayNameContent.put(languageDescriptor.getLanguageID(), displayNameField.getText());
			}

			public void changedUpdate(DocumentEvent e) {
				LanguageDescriptor languageDescriptor = (LanguageDescriptor) languageChooser.getSelectedItem();
				displayNameContent.put(languageDescriptor.getLanguageID(), displayNameField.getText());
			}
		});

		// Same mirroring as for the display name, but into descriptionContent.
		descriptionArea.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				LanguageDescriptor languageDescriptor = (LanguageDescriptor) languageChooser.getSelectedItem();
				descriptionContent.put(languageDescriptor.getLanguageID(), descriptionArea.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				LanguageDescriptor languageDescriptor = (LanguageDescriptor) languageChooser.getSelectedItem();
				descriptionContent.put(languageDescriptor.getLanguageID(), descriptionArea.getText());
			}

			public void changedUpdate(DocumentEvent e) {
				LanguageDescriptor languageDescriptor = (LanguageDescriptor) languageChooser.getSelectedItem();
				descriptionContent.put(languageDescriptor.getLanguageID(), descriptionArea.getText());
			}
		});

		// Preselects the language of the default locale. If none matches, the first language is
		// selected.
		int currentLanguageID = LanguageManager.getCumulusLanguageId(Locale.getDefault());
		// The map entries for each language are stored before setSelectedItem runs in the same
		// iteration, so the selection event finds them. Example: with language IDs 0, 1 and 2 and
		// a default locale mapping to 1, all three are loaded and ID 1 ends up selected.
		for (LanguageDescriptor language : languages) {
			int languageID = language.getLanguageID();

			descriptionContent.put(languageID, item.getDescription(languageID));
			displayNameContent.put(languageID, item.getDisplayName(languageID, false));

			if (currentLanguageID == languageID) {
				languageChooser.setSelectedItem(language);
			}
		}
		// The isEmpty check is needed because setSelectedIndex(0) on an empty combo box throws.
		if (languageChooser.getSelectedIndex() == -1 && !languages.isEmpty()) {
			languageChooser.setSelectedIndex(0);
		}

		// Rows from top to bottom are chooser, name label, name field, description label and
		// description area. Only the area has vertical weight, so it takes all extra height.
		add(languageChooser, new GridBagConstraints(0, row++, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 5), 0, 0));

		add(new JLabel(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.description.displayname.header.label")), new GridBagConstraints(0, row++, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5),
				0, 0));

		add(displayNameField, new GridBagConstraints(0, row++, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 5, 0, 5), 0, 0));

		add(new JLabel(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.description.editor.header.label")),
				new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(2, 5, 0, 5), 0, 0));

		add(new JScrollPane(descriptionArea),
				new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.description.border.label"))
				));

	}

	/**
	 * Writes back every language present in the maps, including languages never edited, which get
	 * back the values read at construction or the text left after a language switch. Always
	 * returns true.
	 */
	public boolean processOk() {

		for (Map.Entry<Integer, String> entry : descriptionContent.entrySet()) {
			item.setDescription(entry.getKey(), entry.getValue());
		}

		for (Map.Entry<Integer, String> entry : displayNameContent.entrySet()) {
			item.setDisplayName(entry.getKey(), entry.getValue());
		}

		return true;
	}

	// Shows languages that already have a description or display name in bold
	private class MyCellRenderer extends JLabel implements ListCellRenderer {

		/**
		 * The base font is captured once, when the renderer is created, and the bold variant is
		 * derived from it.
		 */
		private Font defaultFont = this.getFont();
		private Font boldFont = defaultFont.deriveFont(Font.BOLD);

		MyCellRenderer() {
		}

		/**
		 * The maps are read each time a cell is painted, so a language can show in bold as soon as
		 * text is typed for it.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			if (value instanceof LanguageDescriptor) {
				LanguageDescriptor languageDescriptor = (LanguageDescriptor) value;
				setText(languageDescriptor.toString());

				Integer key = languageDescriptor.getLanguageID();

				// A language is plain only when Str.isEmpty holds for both its description and its
				// display name. Example: an empty description with a display name of "X" gives
				// bold.
				setFont(Str.isEmpty(descriptionContent.get(key)) && Str.isEmpty(displayNameContent.get(key)) ? defaultFont : boldFont);

			} else {
				// Any other value, such as the null a combo box passes when nothing is selected,
				// is shown as blank text.
				setText("");
			}

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// A JLabel is not opaque by default, and without this call the selection and list
			// backgrounds would not be painted.
			setOpaque(true);
			setEnabled(list.isEnabled());

			return this;
		}
	}
}
