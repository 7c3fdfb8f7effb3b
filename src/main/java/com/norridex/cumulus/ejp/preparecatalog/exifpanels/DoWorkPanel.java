/*
 * Performs the actual change. For each catalog in the map stored under "ID_FIELDS", it creates
 * every listed field that is still absent, then saves the catalog's settings once. It writes
 * progress and errors to a list through appendMessage. The work runs in a SwingWorker started by
 * initData. The working flag blocks Next until finished. Back and Cancel are never offered. The
 * Next button is labelled close, and its action hides and disposes the wizard dialog rather than
 * moving to another page.
 */
package com.norridex.cumulus.ejp.preparecatalog.exifpanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Adds the missing EXIF fields to the selected catalogs and saves them.
 */
public class DoWorkPanel extends DefaultWizardPanel
{
	private static final Logger log = Logging.getLogger(DoWorkPanel.class);

	private JList list;
	private WizardManager wizardManager;
	/**
	 * True from the start of initData until the worker's finished callback, while Next stays
	 * disabled.
	 */
	private boolean working = true;
	private MultiItemCollection multiItemCollection;
	private MyListModel dataModel;
	/**
	 * Fetched once with this class's loader. createField uses it to decide whether new fields get
	 * sorted and contains indexes.
	 */
	private FieldTypesHelper fieldTypesHelper;

	/**
	 * @param wizardManager      the wizardmanager
	 * @param multiItemCollection the multiitemcollection
	 */
	public DoWorkPanel(WizardManager wizardManager, MultiItemCollection multiItemCollection)
	{
		this.multiItemCollection = multiItemCollection;
		this.wizardManager = wizardManager;
		fieldTypesHelper = FieldTypesHelper.getInstance(getClass().getClassLoader());

		initComponents();
	}

	/**
	 * Initializes this component
	 */
	public void initComponents()
	{
		setLayout(new BorderLayout());

		JPanel content = new JPanel(new GridBagLayout());
		dataModel = new MyListModel();
		// Unlike the scanner panel, initData does not clear the model, so this row stays at the
		// top of the log.
		dataModel.add(bundleHelper.getStringFromBundle("prepareexif.dowork.pleasewait.label"));
		list = new JList<>(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		list.setEnabled(false);

		content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

		add(content, BorderLayout.CENTER);
	}

	@Override
	public boolean allowNext()
	{
		return !working;
	}

	@Override
	public boolean allowPrevious()
	{
		// Returning to earlier pages is never allowed here, neither during nor after the work.
		return false;
	}

	@Override
	public boolean allowCancel()
	{
		// Cancel is never offered by this panel.
		return false;
	}

	@Override
	public String getNextButtonLabel()
	{
		return bundleHelper.getStringFromBundle("prepareexif.defaults.close");
	}

	@Override
	public Action getNextAction()
	{
		// Replaces the wizard's normal Next behaviour: pressing the close button hides the dialog
		// and then disposes it.
		Action nextAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				wizardManager.getWizardDialog().setVisible(false);
				wizardManager.getWizardDialog().dispose();
			}
		};
		return nextAction;
	}

	@Override
	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("prepareexif.dowork.title.description.label");
	}

	@Override
	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("prepareexif.dowork.title.header.label");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initData(final WizardManager wizardManager, Map data)
	{
		// Blocks Next before the worker starts. finished clears it again.
		working = true;

		SwingWorker swingWorker = new SwingWorker()
		{
			@Override
			public Object construct()
			{
				// Expects the map that CatalogChangesScannerPanel.store puts under "ID_FIELDS".
				// Catalogs the scan found complete are not in it.
				Map<Catalog, List<FieldListEntry>> dataMap = (Map<Catalog, List<FieldListEntry>>) data.get("ID_FIELDS");

				// The stored map is a HashMap, so catalogs are processed in hash order, not in the
				// order they were selected.
				for (Map.Entry<Catalog, List<FieldListEntry>> entry : dataMap.entrySet())
				{
					Catalog catalog = entry.getKey();
					CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
					CatalogFieldList catalogFieldList = catalogSettingsRoot.getCatalogRecordFieldList();
					List<FieldListEntry> fieldsToAdd = entry.getValue();
					appendMessage(bundleHelper.getStringFromBundle("prepareexif.dowork.updatingcatalog", false, new Object[]{catalog.getName()}));

					for (FieldListEntry fieldListEntry : fieldsToAdd)
					{
						// A false result means the field already exists. It gets no message and no
						// other change.
						if (createField(fieldListEntry, catalogFieldList))
						{
							appendMessage("          " + bundleHelper.getStringFromBundle("prepareexif.dowork.fieldadded", false, new Object[]{fieldListEntry.getName(LanguageManager.getCumulusLanguageId(Locale.getDefault()))}));
						}//endif
					}//endloop
					// All fields of one catalog are created first and then written with a single
					// save of its settings root.
					appendMessage(bundleHelper.getStringFromBundle("prepareexif.dowork.savingcatalog"));
					try
					{
						catalogSettingsRoot.save();
					}
					catch (Throwable e)
					{
						// Any Throwable from save is logged and shown in the log, and the loop
						// goes on with the next catalog. Fields already created for the failed
						// catalog still count as "added" in earlier messages.
						log.error(e.getMessage(), e);

						String err = e.getLocalizedMessage();
						// Falls back to getMessage when the localized message is empty.
						if (Str.isEmpty(err))
						{
							err = e.getMessage();
						}
						appendMessage(bundleHelper.getStringFromBundle("prepareexif.dowork.error", false, new Object[]{err}));
					}//endcatch

				}//endloop catalogs

				appendMessage(bundleHelper.getStringFromBundle("prepareexif.dowork.done"));
				return null;
			}//endmethod

			@Override
			public void finished()
			{
				working = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
	}

	/**
	 * Adds a message to the listpanel and makes sure that the newest message is visible
	 *
	 * @param message The message to append
	 */
	private void appendMessage(final String message)
	{
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				dataModel.add(message);
				list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
			}
		});
	}

	/**
	 * Creates a new Cumulus field, and returns true iff successful. It is not a problem if the field already exists, that is not an error, this routine will return false if that happens.
	 *
	 * @param fieldListEntry    the new field description
	 * @param catalogFieldList the catalog's fields object
	 * @return true iff it was created
	 */
	private boolean createField(FieldListEntry fieldListEntry, CatalogFieldList catalogFieldList)
	{
		// Stays false when the field is already present, which is not treated as an error.
		boolean fieldCreated = false;

		String noLanguageName = fieldListEntry.getName(Cumulus.USEnglish);
		// Uses the US English name as the language-neutral name and falls back to the entry's
		// default getName when that is empty.
		if (Str.isEmpty(noLanguageName))
		{
			noLanguageName = fieldListEntry.getName();
		}//endif

		GUID guid = fieldListEntry.getFieldUID();
		int fieldType = fieldListEntry.getFieldType();
		int valueInterpretation = fieldListEntry.getValueInterpretation();

		// The existence check is repeated here, so an entry whose field is already in the catalog,
		// for example one created earlier in this same run, is skipped instead of created twice.
		CatalogField catalogField = catalogFieldList.getCatalogField(guid.toString());

		if (catalogField == null)
		{
			fieldCreated = true;
			// The new field takes its GUID, type and value interpretation from the registry entry,
			// so it matches the module's definition.
			catalogField = catalogFieldList.createCatalogField(guid, fieldType, valueInterpretation);

			// Turns on automatic extension of the matching field list for the new field.
			catalogField.setAutoExtendMatchingFieldList(true);

			// Whether to build sorted and contains indexes depends on FieldTypesHelper's rules for
			// this type, interpretation and GUID.
			catalogField.setSortedIndex(fieldTypesHelper.hasSortIndex(fieldType, valueInterpretation));
			catalogField.setContainsIndex(fieldTypesHelper.hasContainsIndex(guid, fieldType, valueInterpretation));
			// Values are not user-editable, and they are written on every add and update, but
			// without read-all.
			catalogField.setUserEditable(false);
			catalogField.setReadAllWhenAdding(false);
			catalogField.setReadAllWhenUpdating(false);
			catalogField.setWhenAdding(true);
			catalogField.setWhenUpdating(true);

			// The language-neutral name is always set. Per-language names below are added only
			// where they differ from it.
			catalogField.setName(Cumulus.NoLanguage, noLanguageName);
			LanguageManager languageManager = LanguageManager.getInstance();
			// 7: string enumeration field type
			if (fieldType == Cumulus.FieldTypeEnum)
			{
				//add enum values for the no language
				List<Integer> stringEnumIDs = fieldListEntry.getStringEnumIDs(Cumulus.NoLanguage);
				// Enum entries are copied by ID from the registry entry, first for the neutral
				// language and then for each language LanguageManager knows. A language with no
				// enum IDs adds nothing.
				CatalogFieldEnumListValueContainer enumValues = catalogField.getCatalogFieldEnumListValueContainer();
				for (int stringEnumID : stringEnumIDs)
				{
					enumValues.setEnumName(stringEnumID, Cumulus.NoLanguage, fieldListEntry.getStringEnumName(stringEnumID, Cumulus.NoLanguage));
				}//endloop

				//add enum values for every language
				java.util.List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
				for (LanguageManager.LanguageDescriptor language : languages)
				{
					int langID = language.getLanguageID();
					stringEnumIDs = fieldListEntry.getStringEnumIDs(langID);
					for (Integer integer : stringEnumIDs)
					{
						int stringEnumID = integer;
						enumValues.setEnumName(stringEnumID, langID, fieldListEntry.getStringEnumName(stringEnumID, langID));
					}//endinner loop
				}//endloop
			}//endif strenumeration

			//add names for every language
			for (LanguageManager.LanguageDescriptor languageDescriptor : languageManager.getLanguages())
			{
				int languageID = languageDescriptor.getLanguageID();
				// A language gets its own name only if it is non-empty and differs from the
				// neutral name. For example, with neutral name "Exposure", a language entry
				// "Exposure" is skipped, while "Belichtung" is set.
				String langName = fieldListEntry.getName(languageID);

				//no need to set name if it is not set
				if (!Str.isEmpty(langName) && !noLanguageName.equals(langName))
				{
					catalogField.setName(languageID, langName);
				}//endif has name
			}
		}//endif new catalogfield

		// Returns true only when this call created the field.
		return fieldCreated;
	}

	/**
	 * Nothing to store for this wizardpanel
	 *
	 * @param data the context
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void store(Map data)
	{
	}

	/**
	 * Specialized DefaultListModel
	 */
	private static class MyListModel extends DefaultListModel
	{
		/**
		 * <p>Create a new instance of MyListModel</p>
		 */
		public MyListModel()
		{
		}

		/**
		 * Appends a message to the model
		 *
		 * @param message The string to add
		 */
		public void add(String message)
		{
			// Delegates to addElement, which appends the message as the last row.
			super.addElement(message);
		}
	}//endclass

	/**
	 * Same renderer as in the scanner panel. It uses selection or normal colours, the list font
	 * and orientation, and a focus border only on the focused cell. Icons are drawn without text
	 * and null is drawn as empty text.
	 */
	private class ListCellRenderer extends DefaultListCellRenderer
	{
		/**
		 * <p>Create a new instance of ListCellRenderer</p>
		 */
		public ListCellRenderer()
		{
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setComponentOrientation(list.getComponentOrientation());

			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			if (value instanceof Icon)
			{
				setIcon((Icon) value);
				setText("");
			}
			else
			{
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}

			setFont(list.getFont());

			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

			return this;
		}
	}
}
