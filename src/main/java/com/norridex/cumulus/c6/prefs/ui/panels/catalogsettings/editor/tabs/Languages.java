/*
 * Builds a scrollable column of checkboxes, one per language from LanguageManager, each labeled
 * with the language's display name. A box starts checked when the shared CatalogFieldList already
 * holds a field under the GUID derived from the base field and that language. Toggling a box calls
 * setLanguage, which adds or removes that child field in the same list the dialog edits, then asks
 * the General tab to refresh its indexing panel.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The content languages a string field holds a value for. Each checked language has a child
 * field beside the field (the base field), named like it; unchecking removes the child field.
 */
public class Languages extends JPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(Languages.class.getClassLoader(), "preferences");

	private CatalogField baseField;
	private CatalogFieldList catalogFieldList;
	private General general;

	public Languages(FieldEditorDialog fieldEditorDialog, General general)
	{
		this.baseField = fieldEditorDialog.getCatalogField();
		this.catalogFieldList = fieldEditorDialog.getCatalogFieldList();
		this.general = general;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
			BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.languages.border.label"))));
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		for (final LanguageManager.LanguageDescriptor language : LanguageManager.getInstance().getLanguages())
		{
			// The child GUID depends only on the base field's GUID and the language ID, so each
			// box keeps pointing at the same child field across toggles.
			final GUID childGUID = baseField.getGUID().createLanguageFieldGUID(language.getLanguageID());
			final JCheckBox box = new JCheckBox(language.getDisplayName(), catalogFieldList.getCatalogField(childGUID.toString()) != null);
			box.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					setLanguage(childGUID, language.getLanguageID(), box.isSelected());
				}
			});
			boxes.add(box);
		}
		add(new JScrollPane(boxes), BorderLayout.CENTER);
	}

	/**
	 * When present is true, the child copies the base field's type, value interpretation and
	 * Cumulus-language name, and is tied to the base GUID as a CHILD_FIELD for languageID.
	 */
	private void setLanguage(GUID childGUID, int languageID, boolean present)
	{
		if (present)
		{
			CatalogField child = catalogFieldList.createCatalogField(childGUID, baseField.getFieldType(), baseField.getValueInterpretation());
			child.setMultipleLanguages(MultipleLanguagesFieldType.CHILD_FIELD, languageID, baseField.getGUID());
			child.setName(Preferences.CUMULUS_LANGUAGE_ID, baseField.getName(Preferences.CUMULUS_LANGUAGE_ID));
			// Only a field that is not yet a base field is switched, so an existing base field
			// keeps its setting when a second language is added.
			if (baseField.getMultipleLanguagesFieldType() != MultipleLanguagesFieldType.BASE_FIELD)
				baseField.setMultipleLanguages(MultipleLanguagesFieldType.BASE_FIELD, Preferences.CUMULUS_LANGUAGE_ID, null);
			// Runs after the child is in the list and the base field is marked.
			baseField.updateMultipleLanguagesChildrenFieldNames();
		}
		else
		{
			CatalogField child = catalogFieldList.getCatalogField(childGUID.toString());
			// A child that is already absent is skipped, so unchecking never fails on a missing
			// field.
			if (child != null)
				catalogFieldList.remove(child);
		}
		// Runs after both adding and removing, and is skipped when no General tab was passed.
		if (general != null)
			general.updateIndexingPanel();
	}
}
