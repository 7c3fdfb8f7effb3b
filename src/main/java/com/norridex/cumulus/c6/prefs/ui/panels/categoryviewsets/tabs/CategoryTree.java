/*
 * Builds the option form for a category view set's category tree. Each control starts from a value
 * read from the CategoryViewSet, and its listener writes any change straight back to the set, so
 * there is no separate apply step. The sections are background colour, font, record counting,
 * restriction to chosen master categories, automatic switching to one master category, and
 * language handling. The colour chooser also feeds the font chooser's background. When there are
 * more than eight master categories, the checkbox list moves into a scroll pane, and the whole
 * form then fills the panel instead of sitting at its top.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.ColorChooser;
import com.norridex.common.utils.ui.swing.widgets.fontchooser.EmbeddedFontChooser;
import com.norridex.common.utils.ui.swing.widgets.fontchooser.FontChooser;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets.ContentPanel;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.LanguageManager.LanguageDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CategoryTree extends JPanel {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTree.class.getClassLoader(),
			"preferences");

	private ContentPanel contentPanel;
	private CategoryViewSet categoryViewSet;

	public CategoryTree(final ContentPanel contentPanel, final CategoryViewSet categoryViewSet) {
		super();

		this.contentPanel = contentPanel;
		this.categoryViewSet = categoryViewSet;

		initComponents();
	}

	private void initComponents() {

		setLayout(new BorderLayout());

		final Preferences preferences = contentPanel.getCategoryViewSets().getPreferences();


		JPanel content = new JPanel(new GridBagLayout());

		// Options

		// BackgroundColor

		int row = 0;
		content.add(
				new JLabel(
						bundleHelper
								.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.backgroundcolor.label")),
				new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, 0));

		// Stored as a packed RGB int; new Color(int) treats it as opaque and ignores any alpha
		// bits.
		final int backgroundColor = categoryViewSet.getBackgroundColor();
		final ColorChooser colorChooser = new ColorChooser(new Color(backgroundColor), bundleHelper
				.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.backgroundcolor.popup.title.label"));
		content.add(colorChooser,
				new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 15, 0, 0), 0, 0));

		// FONT

		content.add(
				new JLabel(
						bundleHelper
								.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.font.title.label")),
				new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 0), 0, 0));

		final FontDetail fontField = categoryViewSet.getFont();
		// style & 3 keeps only Font.BOLD (1) and Font.ITALIC (2) for the AWT font; e.g. a stored 5
		// gives bold. The other bits come back through getAdditionalStyles in the font listener.
		final EmbeddedFontChooser fontChooser = new EmbeddedFontChooser(null,
				new Font(fontField.getName(), fontField.getStyle() & 3, fontField.getSize()), new Color(fontField.getColor()) ,
				colorChooser.getColor() ,0 ,0,
				bundleHelper
						.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.font.popup.title.label"));

		// Updates the view set and the font chooser's background together, so the font preview is
		// shown on the tree's colour.
		colorChooser.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Color color = colorChooser.getColor();
				categoryViewSet.setBackgroundColor(color.getRGB());
				fontChooser.setBackgroundColor(color);
			}
		});

		// Copies colour, name, size and combined style into the FontDetail returned by getFont.
		// The style is the additional bits ORed with the AWT bold/italic bits.
		fontChooser.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				FontChooser.FontDescriptor fontDescriptor = fontChooser.getFontDescriptor();
				fontField.setColor(fontDescriptor.getColor().getRGB());
				Font font = fontDescriptor.getFont();
				fontField.setName(font.getName());
				fontField.setSize(font.getSize());
				fontField.setStyle(fontDescriptor.getAdditionalStyles() | font.getStyle());
			}
		});

		// A stored background of 0 together with black text (-16777216) would show black on black,
		// so the chooser is switched to white. This comes after the listeners are attached, so any
		// change event the chooser fires reaches them.
		if (backgroundColor == 0 && fontField.getColor() == Color.black.getRGB())
			colorChooser.setColor(Color.white);

		content.add(fontChooser,
				new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 15, 0, 0), 0, 0));

		// Column 2 takes all spare width (weightx 1), which keeps the label and chooser columns at
		// their preferred width on the left.
		content.add(Box.createHorizontalGlue(),
				new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

		// COUNT RECORDS STATE

		final JCheckBox countRecordsCheckbox = new JCheckBox(
				bundleHelper
						.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.count.records.label"),
				categoryViewSet.getCountAssignedRecords());
		// Spans both columns; the row counter is shared by every section, so controls stack in the
		// order they are added.
		content.add(countRecordsCheckbox,
				new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 0, 0, 0), 0, 0));
		countRecordsCheckbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				categoryViewSet.setCountAssignedRecords(countRecordsCheckbox.isSelected());
			}
		});

		// RESTRICT MASTER CATEGORIES

		final boolean restrictMasterCats = categoryViewSet.getRestrictMasterCategories();
		final JCheckBox restrictMasterCatsBox = new JCheckBox(
				bundleHelper.getStringFromBundle(
						"prefs.dialog.categoryviewsets.categorytree.options.restrict.master.categories.label"),
				restrictMasterCats);
		content.add(restrictMasterCatsBox,
				new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		// Sorted with the application collator, so names the collator treats as equal share one
		// entry. The four $ entries are always offered.
		final Map<String, JCheckBox> sortedMasterCats = new TreeMap<String, JCheckBox>(Preferences.getCollator());
		sortedMasterCats.put("$All", new JCheckBox("$All"));
		sortedMasterCats.put("$Categories", new JCheckBox("$Categories"));
		sortedMasterCats.put("$Keywords", new JCheckBox("$Keywords"));
		sortedMasterCats.put("$Sources", new JCheckBox("$Sources"));
		final Collection<String> masterCategoriesOfCatalogs = preferences.getMasterCategories();
		for (final String masterCatName : masterCategoriesOfCatalogs) {
			// The containsKey check keeps the checkbox already created for a name instead of
			// replacing it.
			if (!sortedMasterCats.containsKey(masterCatName))
				sortedMasterCats.put(masterCatName, new JCheckBox(masterCatName));
		}

		// Allowed names that no catalog reports still get a checkbox, so they can be unchecked.
		final Collection<String> allowedNames = categoryViewSet.getAllowedMasterCategoryNames();
		for (final String name : allowedNames) {
			if (!sortedMasterCats.containsKey(name))
				sortedMasterCats.put(name, new JCheckBox(name));
		}

		// Example: the four fixed entries plus five catalog names make 9, which is more than 8, so
		// the list scrolls.
		final boolean useScrollableList = sortedMasterCats.size() > 8;
		final int masterEntryIndention;
		final JPanel masterCategoriesPanel;
		// Without scrolling, checkboxes go straight into the form indented by 20. When scrolling,
		// the scroll pane's own left inset of 20 gives the same indent.
		if (useScrollableList) {
			masterEntryIndention = 0;
			masterCategoriesPanel = new JPanel(new GridBagLayout());
		} else {
			masterEntryIndention = 20;
			masterCategoriesPanel = content;
		}

		for (final Map.Entry<String, JCheckBox> entry : sortedMasterCats.entrySet()) {

			final String name = entry.getKey();
			final JCheckBox checkbox = entry.getValue();

			masterCategoriesPanel.add(checkbox,
					new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, masterEntryIndention, 0, 0), 0, 0));
			// Checkboxes are usable only while the restriction is on; the restriction listener
			// below keeps this in step.
			checkbox.setEnabled(restrictMasterCats);
			// Set before the listener is attached, so the initial state does not call add or
			// remove on the view set.
			checkbox.setSelected(allowedNames.contains(name));
			checkbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (checkbox.isSelected()) {
						categoryViewSet.addAllowedMasterCategoryName(name);
					} else {
						categoryViewSet.removeAllowedMasterCategoryName(name);
					}
				}
			});
		}

		if (useScrollableList) {
			// Glue with both weights 1 pushes the checkboxes to the top-left of the scrolled
			// panel.
			masterCategoriesPanel.add(Box.createGlue(),
					new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));

			final JScrollPane scrollPane = new JScrollPane(masterCategoriesPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// Tiny minimum and preferred sizes stop a long list from enlarging the dialog; the
			// pane instead takes leftover space through its weights of 1.
			scrollPane.setMinimumSize(new Dimension(50, 20));
			scrollPane.setPreferredSize(new Dimension(50, 20));
			scrollPane.setBorder(null);
			scrollPane.setOpaque(false);
			content.add(scrollPane, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 20, 3, 5), 0, 0));
		}

		restrictMasterCatsBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				final boolean useRestriction = restrictMasterCatsBox.isSelected();
				categoryViewSet.setRestrictMasterCategories(useRestriction);
				// Iterates the same map used to build the list, so every master checkbox is
				// covered.
				for (final JCheckBox checkBox : sortedMasterCats.values())
					checkBox.setEnabled(useRestriction);
			}
		});

		// AUTOSWITCH

		final JPanel autoSwitchPanel = new JPanel(new GridBagLayout());

		final JCheckBox autoSwitch = new JCheckBox(
				bundleHelper.getStringFromBundle(
						"prefs.dialog.categoryviewsets.categorytree.options.autoswitch.master.category.label"),
				categoryViewSet.getUseAutoSwitchViewMode());
		autoSwitchPanel.add(autoSwitch, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));

		// Offers the same collator-sorted names as the checkbox list.
		final JComboBox viewChooser = new JComboBox(new DefaultComboBoxModel(sortedMasterCats.keySet().toArray()));
		viewChooser.setSelectedItem(categoryViewSet.getAutoSwitchCategoryName());
		autoSwitchPanel.add(viewChooser, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 3, 0), 0, 0));

		autoSwitch.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean selected = autoSwitch.isSelected();
				viewChooser.setEnabled(selected);
				categoryViewSet.setUseAutoSwitchViewMode(selected);
			}
		});
		viewChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String selectedItem = (String) viewChooser.getSelectedItem();
				// Skips a null selection so the stored auto-switch name is never cleared.
				if (selectedItem != null)
					categoryViewSet.setAutoSwitchCategoryName(selectedItem);
			}
		});

		// Initial enabled state. The listener above only runs on later toggles.
		viewChooser.setEnabled(autoSwitch.isSelected());

		content.add(autoSwitchPanel, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// LANGUAGES

		final JPanel languagePanel = new JPanel(new GridBagLayout());

		int langRow = 0;

		final JCheckBox useCustomAndLanguageSpecificOrderBox = new JCheckBox(bundleHelper
				.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.languages.useadvancedtree.label"),
				categoryViewSet.isUseCustomOrderedLanguageSpecificSortedTree());
		languagePanel.add(useCustomAndLanguageSpecificOrderBox,
				new GridBagConstraints(0, langRow++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 3, 0), 0, 0));

		final JCheckBox usePreferredLanguagesBox = new JCheckBox(
				bundleHelper.getStringFromBundle(
						"prefs.dialog.categoryviewsets.categorytree.options.languages.usepreferred.label"),
				categoryViewSet.isUsePreferredLanguage());
		// This box and the show-language box are added only for remote connections, but they exist
		// either way and still govern whether the language chooser is enabled.
		if (contentPanel.getCategoryViewSets().getPreferences().isRemoteConnection())
			languagePanel.add(usePreferredLanguagesBox, new GridBagConstraints(0, langRow, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));

		final LanguageManager languageManager = LanguageManager.getInstance();

		// A new list, so inserting the dynamic entry does not touch the manager's own collection.
		final List<LanguageDescriptor> languageDescriptorList = new ArrayList<LanguageDescriptor>(
				languageManager.getLanguages());
		// add dynamic language
		languageDescriptorList.add(0, new LanguageDescriptor(0, "en", bundleHelper.getStringFromBundle(
				"prefs.dialog.categoryviewsets.categorytree.options.languages.dynamiclanguage.label"), true));

		final JComboBox languageChooser = new JComboBox(languageDescriptorList.toArray(new Object[languageDescriptorList.size()]));
		// Clears any default selection before the stored choice is applied.
		languageChooser.setSelectedItem(null);
		languageChooser.setEnabled(usePreferredLanguagesBox.isEnabled() && usePreferredLanguagesBox.isSelected());

		languagePanel.add(languageChooser, new GridBagConstraints(1, langRow++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 3, 0), 0, 0));

		// ID 0 stands for the dynamic-language entry placed at index 0; any other ID is looked up
		// through the language manager.
		int previouslySelectedLanguageID = categoryViewSet.getPreferredLanguageID();
		if (previouslySelectedLanguageID != 0) {
			languageChooser.setSelectedItem(languageManager.getLanguageDescriptor(previouslySelectedLanguageID));
		} else
			languageChooser.setSelectedIndex(0);

		final JCheckBox showCategoryLanguageBox = new JCheckBox(
				bundleHelper.getStringFromBundle(
						"prefs.dialog.categoryviewsets.categorytree.options.languages.showused.label"),
				categoryViewSet.isShowLanguageOfCategory());
		// Same rule as the chooser: usable only when the preferred-language box is both enabled
		// and checked.
		showCategoryLanguageBox.setEnabled(usePreferredLanguagesBox.isSelected() && usePreferredLanguagesBox.isEnabled());
		if (contentPanel.getCategoryViewSets().getPreferences().isRemoteConnection())
			languagePanel.add(showCategoryLanguageBox, new GridBagConstraints(0, langRow++, 2, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 3, 0), 0, 0));
		useCustomAndLanguageSpecificOrderBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				categoryViewSet.setUseCustomOrderedLanguageSpecificSortedTree(
						useCustomAndLanguageSpecificOrderBox.isSelected());
			}
		});

		usePreferredLanguagesBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean selected = usePreferredLanguagesBox.isSelected();
				languageChooser.setEnabled(selected);
				categoryViewSet.setUsePreferredLanguage(selected);
				showCategoryLanguageBox.setEnabled(selected);
			}
		});

		languageChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A combo change fires DESELECTED for the old item and SELECTED for the new one;
				// only the latter stores the ID. The initial selection above runs before this
				// listener, so it is not written back.
				if (e.getStateChange() == ItemEvent.SELECTED)
					categoryViewSet.setPreferredLanguageID(((LanguageDescriptor) languageChooser.getSelectedItem()).getLanguageID());
			}
		});

		showCategoryLanguageBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				categoryViewSet.setShowLanguageOfCategory(showCategoryLanguageBox.isSelected());
			}
		});

		content.add(languagePanel, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));


		content.setBorder(BorderFactory.createTitledBorder(
				bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.border.label")));
		// A scrolled master list needs the full height, so the form goes in CENTER. Otherwise
		// NORTH keeps it at its preferred height at the top.
		add(content, useScrollableList ? BorderLayout.CENTER : BorderLayout.NORTH);

		// Adds 5 pixels of padding on the left and right around the titled form.
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}
}
