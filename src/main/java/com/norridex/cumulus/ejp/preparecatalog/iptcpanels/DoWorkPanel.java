/*
 * Final wizard page that applies the prepared IPTC catalog changes in a background worker and
 * shows its progress as lines in a disabled list. initData takes the map filled by earlier pages.
 * "ID_FIELDS" maps each catalog to the field entries to create or update, and "ID_AHS" holds the
 * asset handling set names whose write-metadata flag gets switched on. Each step calls
 * appendMessage, which queues the text onto the event dispatch thread, so the list model is
 * changed only there. While the worker runs, working stays true and Next is blocked; finished
 * clears the flag and asks the wizard manager to revalidate.
 */
package com.norridex.cumulus.ejp.preparecatalog.iptcpanels;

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
import com.norridex.cumulus.ejp.preparecatalog.PrepareCatalogForIPTC;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.AssetHandlingSetList;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.ServerRoot;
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

public class DoWorkPanel extends DefaultWizardPanel
{
  private static final Logger log = Logging.getLogger(DoWorkPanel.class);

  /**
   * Computed once, when the class loads, from the JVM default locale; it only picks the field name
   * shown in progress messages.
   */
  private static final int CUMULUS_LANGUAGE_ID = LanguageManager.getCumulusLanguageId(Locale.getDefault());

  private WizardManager wizardManager;
  private JList list;
  /**
   * Starts true, so Next is blocked even before initData runs; only the worker's finished callback
   * sets it false.
   */
  private boolean working = true;

  private MultiItemCollection multiItemCollection;
  private MyListModel dataModel;
  private FieldTypesHelper fieldTypesHelper;

  public DoWorkPanel(WizardManager aWizardManager, MultiItemCollection theMultiItemCollection)
  {
    multiItemCollection = theMultiItemCollection;

    wizardManager = aWizardManager;

    fieldTypesHelper = FieldTypesHelper.getInstance(getClass().getClassLoader());

    initComponents();
  }

  /**
   * Initialize UI components.
   */
  public void initComponents()
  {
    setLayout(new BorderLayout());

    JPanel content = new JPanel(new GridBagLayout());

    dataModel = new MyListModel();
    // The model starts with a please-wait line, and progress messages are appended after it rather
    // than replacing it.
    dataModel.add(bundleHelper.getStringFromBundle("prepareiptc.dowork.pleasewait.label"));

    list = new JList(dataModel);
    list.setCellRenderer(new ListCellRenderer());
    // Disabled so rows cannot be selected; the list serves only as a progress log.
    list.setEnabled(false);
    content.add(new JScrollPane(list),
     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
     GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

    add(content, BorderLayout.CENTER);
  }

  public boolean allowNext()
  {
    // Next is labelled Close on this page, so it becomes enabled only after the worker has
    // finished.
    return !working;
  }

  public boolean allowPrevious()
  {
    return false;
  }

  public boolean allowCancel()
  {
    return false;
  }

  public String getNextButtonLabel()
  {
    return bundleHelper.getStringFromBundle("prepareiptc.defaults.close");
  }

  public Action getNextAction()
  {
    // Closes the wizard by hiding and then disposing its dialog instead of moving to another page.
    return new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        wizardManager.getWizardDialog().setVisible(false);
        wizardManager.getWizardDialog().dispose();
      }
    };
  }

  public void store(Map aValues)
  {
    // nothing to do
  }

  public String getTitleDescription()
  {
    return bundleHelper.getStringFromBundle("prepareiptc.dowork.title.description.label");
  }

  public String getTitleHeader()
  {
    return bundleHelper.getStringFromBundle("prepareiptc.dowork.title.header.label");
  }

  public void initData(final WizardManager aWizardManager, final Map data)
  {
    // Reset so that entering the page again blocks Next until this run's worker finishes.
    working = true;

    final SwingWorker swingWorker = new SwingWorker()
    {
      public Object construct()
      {
       /*
        * Fields.
        */
        Map<Catalog, List<FieldListEntry>> dataMap =
         (Map<Catalog, List<FieldListEntry>>)data.get("ID_FIELDS");
        // Catalogs are handled one at a time: all fields of a catalog are created or updated
        // first, then its settings are saved once.
        for (Map.Entry<Catalog, List<FieldListEntry>> entry : dataMap.entrySet())
        {
          Catalog catalog = entry.getKey();
          CatalogSettingsRoot catalogSettingsRoot = catalog.getProperties();
          CatalogFieldList catalogFieldList = catalogSettingsRoot.getCatalogRecordFieldList();
          List<FieldListEntry> fieldsToAdd = entry.getValue();
         
          appendMessage(bundleHelper.getStringFromBundle("prepareiptc.dowork.updatingcatalog", false, new Object[]{catalog.getName()}));

          for (FieldListEntry fieldListEntry : fieldsToAdd)
          {
            // createField returns true when the field did not exist and was created, and false
            // when an existing field was only adjusted; this picks the added or updated message.
            if (createField(fieldListEntry, catalogFieldList))
              appendMessage("          "+bundleHelper.getStringFromBundle("prepareiptc.dowork.fieldadded", false, new Object[]{fieldListEntry.getName(CUMULUS_LANGUAGE_ID)}));
            else
              appendMessage("          "+bundleHelper.getStringFromBundle("prepareiptc.dowork.fieldupdated", false, new Object[]{fieldListEntry.getName(CUMULUS_LANGUAGE_ID)}));
          }

          appendMessage(bundleHelper.getStringFromBundle("prepareiptc.dowork.savingcatalog"));
          // A failed save is logged and reported in the list, and the loop goes on with the next
          // catalog, so one failure does not stop the others.
          try
          {
            catalogSettingsRoot.save();
          }
          catch (Throwable e)
          {
            log.error(e.getMessage(), e);

            // The localized message is preferred, with the plain message as fallback when it is
            // empty.
            String err = e.getLocalizedMessage();
            if (Str.isEmpty(err))
              err = e.getMessage();
            appendMessage(bundleHelper.getStringFromBundle("prepareiptc.dowork.error", false, new Object[]{err}));
          }
        }

       /*
        * AHS.
        */
        Object[] assetSetsToModify = (Object[])data.get("ID_AHS");
        // Root preferences of the session, used to reach both the current user's and the server's
        // asset handling sets; they are saved once, after every set has been handled.
        ServerRoot serverRoot = (ServerRoot)multiItemCollection.getCumulusSession().getPreferences().getPreferences("/");
        AssetHandlingSetList userAssetHandlingSetList = serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()).getAssetHandlingSetList();
        AssetHandlingSetList serverAssetHandlingSetList = serverRoot.getServerSettings().getAssetHandlingSetList();
        // A set name found in neither list is skipped without a message of its own, though its
        // updating line has already been shown.
        for (Object assetSetObj : assetSetsToModify)
        {
          String set = (String)assetSetObj;
          appendMessage(bundleHelper.getStringFromBundle("prepareiptc.dowork.updatingahs", false, new Object[]{set}));

          // try the server set first and the user set as fallback
          AssetHandlingSet ahsObj = serverAssetHandlingSetList.getAssetHandlingSet(set);
          if (ahsObj == null)
            ahsObj = userAssetHandlingSetList.getAssetHandlingSet(set);

          // only switch on 'write metadata to assets' if the set exists and it is currently off
          if ((ahsObj != null) && (ahsObj.getWriteMDToAssets() == 0))
            ahsObj.setWriteMDToAssets(1);
        }
        appendMessage(bundleHelper.getStringFromBundle("prepareiptc.dowork.savingahs"));
        try
        {
          serverRoot.save();
        }
        catch (Throwable e)
        {
          log.error(e.getMessage(), e);

          String err = e.getLocalizedMessage();
          if (Str.isEmpty(err))
            err = e.getMessage();
          appendMessage(bundleHelper.getStringFromBundle("prepareiptc.dowork.error", false, new Object[]{err}));
        }

        appendMessage(bundleHelper.getStringFromBundle("prepareiptc.dowork.done"));

        return null;
      }

      // Runs after construct returns; revalidate lets the wizard query allowNext again and enable
      // the Close button.
      public void finished()
      {
        working = false;
        aWizardManager.revalidate();
      }
    };
    swingWorker.start();
  }

  private void appendMessage(final String message)
  {
    // Called from the worker thread; queuing the update onto the event dispatch thread keeps
    // changes to the list model and scrolling on the Swing thread.
    ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
    {
      public void run()
      {
        dataModel.add(message);
        // Scrolls to the newest row at index size-1, which exists because add has just run in this
        // same task.
        list.scrollRectToVisible(list.getCellBounds(dataModel.size()-1, dataModel.size()-1));
      }
    });
  }

  /**
   * Looks the field up by its GUID string. Only a missing field gets created and fully set up with
   * names, indexes and enum values. For both new and existing fields, except the file format and
   * thumbnail fields, writing on save and user editing are then switched on. Returns true only
   * when the field was created.
   */
  private boolean createField(FieldListEntry fieldListEntry, CatalogFieldList catalogFieldList)
  {
    boolean fieldCreated = false;

    // The US English name serves as the language-neutral name, with the entry's default name as
    // fallback when it is empty.
    String noLanguageName = fieldListEntry.getName(Cumulus.USEnglish);
    if (Str.isEmpty(noLanguageName))
      noLanguageName = fieldListEntry.getName();

    GUID guid = fieldListEntry.getFieldUID();
    int fieldType = fieldListEntry.getFieldType();
    int valueInterpretation = fieldListEntry.getValueInterpretation();

    CatalogField catalogField = catalogFieldList.getCatalogField(guid.toString());
    if (catalogField == null)
    {
      fieldCreated = true;

      catalogField = catalogFieldList.createCatalogField(guid, fieldType, valueInterpretation);
      catalogField.setAutoExtendMatchingFieldList(true);
      // Sort and contains indexes are decided by the field type and value interpretation; the
      // contains index also takes the GUID into account.
      catalogField.setSortedIndex(fieldTypesHelper.hasSortIndex(fieldType, valueInterpretation));
      catalogField.setContainsIndex(fieldTypesHelper.hasContainsIndex(guid, fieldType, valueInterpretation));
      // User editing starts off here; the check after the creation block turns it on again for all
      // fields but the two excluded ones.
      catalogField.setUserEditable(false);
      catalogField.setReadAllWhenAdding(false);
      catalogField.setReadAllWhenUpdating(false);
      catalogField.setWhenAdding(true);
      catalogField.setWhenUpdating(true);

      catalogField.setName(Cumulus.NoLanguage, noLanguageName);

      LanguageManager languageManager = LanguageManager.getInstance();

      // if stringlist, use special method for persisting enumlist values
      if (fieldType == Cumulus.FieldTypeEnum)
      {
        // Enum value names are copied first for the language-neutral entry, then for each known
        // language, under the same enum IDs.
        List<Integer> stringEnumIDs = fieldListEntry.getStringEnumIDs(Cumulus.NoLanguage);
        CatalogFieldEnumListValueContainer enumValues = catalogField.getCatalogFieldEnumListValueContainer();
        for (int stringEnumID : stringEnumIDs)
        {
          enumValues.setEnumName(stringEnumID, Cumulus.NoLanguage, fieldListEntry.getStringEnumName(stringEnumID, Cumulus.NoLanguage));
        }

        // localized names
        List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
        for (LanguageManager.LanguageDescriptor language : languages)
        {
          int langID = language.getLanguageID();
          stringEnumIDs = fieldListEntry.getStringEnumIDs(langID);
          for (int stringEnumID : stringEnumIDs)
          {
            enumValues.setEnumName(stringEnumID, langID, fieldListEntry.getStringEnumName(stringEnumID, langID));
          }
        }
      }

      // localized names
      for (LanguageManager.LanguageDescriptor languageDescriptor : languageManager.getLanguages())
      {
        int languageID = languageDescriptor.getLanguageID();
        String langName = fieldListEntry.getName(languageID);
        // A localized name is stored only when it is non-empty and differs from the neutral name;
        // for example, a language whose name equals the US English one gets no separate entry.
        if (!Str.isEmpty(langName) && !noLanguageName.equals(langName))
        {
          catalogField.setName(languageID, langName);
        }
      }
    }

    GUID guid1 = catalogField.getGUID();
    // Applies to newly created and existing fields alike, while the file format and thumbnail
    // fields keep their current settings.
    if (!guid1.equals(PrepareCatalogForIPTC.GUID_FILE_FORMAT) && !guid1.equals(PrepareCatalogForIPTC.GUID_THUMBNAIL))
    {
      catalogField.setWhenSaving(true);
      catalogField.setUserEditable(true);
    }

    return fieldCreated;
  }

 /*
  * MyListModel()
  */
  private static class MyListModel extends DefaultListModel
  {
    public MyListModel()
    {
      super();
    }

    /**
     * Forwards to addElement, which fires the interval-added event that the JList listens to.
     */
    public void add(String message)
    {
      super.addElement(message);
    }
  }

 /*
  * ListCellRenderer.
  */
  private class ListCellRenderer extends DefaultListCellRenderer
  {
    public ListCellRenderer()
    {
    }

    /**
     * Follows the default renderer's logic: icons are drawn as images, other values as their
     * string form with null as empty text, and the focus border comes from the look and feel.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // Copies the list's orientation so right-to-left layouts render the text on the matching
      // side.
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
        setIcon((Icon)value);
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
