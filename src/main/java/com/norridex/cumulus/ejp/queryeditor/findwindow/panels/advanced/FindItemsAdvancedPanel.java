/*
 * Provides the advanced, free-text mode of the find window: a syntax-highlighted text pane where
 * the query is typed directly, plus a row holding a combine-mode chooser and buttons that pop up
 * field, function and operator completions. createEditorComponent assigns the queryEditor field,
 * so it must run before loadQueryInternal, getQueryToSave or the manage-queries action, which all
 * read that field. A document listener writes every edit back into the inherited query object,
 * which keeps the query and the editor text in step and lets doFind read the query directly.
 * doFind and doFindAll search the collection from the provider and return a status message with
 * the item count and elapsed milliseconds, or show an error dialog and return null. Nested classes
 * supply the completion entries and a two-column renderer for the operator list.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.advanced;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.completion.CompletionManager;
import com.norridex.common.utils.ui.swing.widgets.completion.CompletionPopupAction;
import com.norridex.common.utils.ui.swing.widgets.completion.StaticCompletionContentProvider;
import com.norridex.common.utils.ui.swing.widgets.text.BracketMatcher;
import com.norridex.common.utils.ui.swing.widgets.text.documents.CumulusFunctionsSyntaxDocument;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.FindItemsBasePanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindItemsPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryCollectionProvider;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryConverter;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.FieldFormulaFunctions;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.PlatformUtils;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>
 * Panel for displaying and editing a filter query or smart album in advanced mode.
 * </p>
 */
public abstract class FindItemsAdvancedPanel extends FindItemsBasePanel {

   // the text pane where the filter query or smart album is defined
   private JTextPane queryEditor;
   /**
    * Simple-mode panel, handed on unchanged to the manage-queries action built in
    * createManageQueriesAction.
    */
   private FindItemsPanel findItemsPanel;
   /**
    * Supplies the collection that doFind and doFindAll search; it is asked for the collection
    * again on every search.
    */
   private QueryCollectionProvider queryCollectionProvider;

   /**
    * Public constructor.
    *
    * @param findWindowDialog      the parent FindWindow object
    * @param findItemsPanel        the "Simple" find items panel
    * @param queryCollectionProvider the provider of the collection to search
    */
   public FindItemsAdvancedPanel(FindWindowDialog findWindowDialog, FindItemsPanel findItemsPanel, QueryCollectionProvider queryCollectionProvider) {
      // The base panel receives the dialog; the inherited fields used below (query,
      // cumulusSession, bundleHelper, combineMode) are not assigned in this class's constructor.
      super(findWindowDialog);
      this.findItemsPanel = findItemsPanel;
      this.queryCollectionProvider = queryCollectionProvider;
   }

   /**
    * Create the editor component.
    *
    * @return the created editor component
    */
   protected JComponent createEditorComponent() {
      // The document gives syntax colouring for formula text; forcing a monospaced font keeps
      // operators and brackets in aligned columns.
      queryEditor = new JTextPane(new CumulusFunctionsSyntaxDocument() {
         protected boolean isMonospacedFont() {
            return true;
         }
      });
      // Highlights the matching bracket each time the caret moves.
      queryEditor.addCaretListener(new BracketMatcher());
      UserContext userContext = cumulusSession.getUserContext();
      // The field list depends on whether the subclass is the categories panel, so records and
      // categories offer different field completions.
      SortedSet<FieldDefinition> fieldDefinitions = findWindowDialog.getFieldDefinitions(isCategoriesPanel());
      // Functions and fields are kept in separate TreeMaps, so each button's popup is sorted by
      // name; a later put with an equal name replaces the earlier entry.
      Map<String, StaticCompletionContentProvider.CompletionEntry> functionsOnly = new TreeMap<String, StaticCompletionContentProvider.CompletionEntry>();
      Map<String, StaticCompletionContentProvider.CompletionEntry> fieldsOnly = new TreeMap<String, StaticCompletionContentProvider.CompletionEntry>();
      // Insertion-ordered map for the combined completion list: fields are added first, then
      // functions.
      Map<String, StaticCompletionContentProvider.CompletionEntry> completionEntries = new LinkedHashMap<String, StaticCompletionContentProvider.CompletionEntry>();
      SortedMap<String, FieldFormulaFunctions.FunctionDescriptor> functionDescriptorSortedMap = FieldFormulaFunctions.getFunctions();
      for (FieldFormulaFunctions.FunctionDescriptor functionDescriptor : functionDescriptorSortedMap.values()) {
         final String functionName = functionDescriptor.getFunctionName();
         // fieldValue and fieldHasValue are left out of the function completions; every other
         // registered formula function is offered.
         if (!"fieldValue".equals(functionName) && !"fieldHasValue".equals(functionName)) {
            // The anonymous entry captures the loop's functionName and descriptor, so help and
            // signature are looked up when the popup asks for them, not copied at this point.
            functionsOnly.put(functionName, new StaticCompletionContentProvider.CompletionEntry() {
               public String getName() {
                  return functionName;
               }

               public String getFinishedName() {
                  return functionName;
               }

               public String getHelp() {
                  return functionDescriptor.getFunctionHelp();
               }

               public String getSignature() {
                  return functionDescriptor.getFunctionSignature();
               }
            });
         }
      }
      for (FieldDefinition fieldDefinition : fieldDefinitions) {
         // Fields from the dialog's definitions insert as "UID:name" (see
         // CompletionEntryFieldDefinitionImpl) but are listed by their plain name.
         fieldsOnly.put(fieldDefinition.getName(), new CompletionEntryFieldDefinitionImpl(fieldDefinition));
      }
      // In a remote session the user context's fields are added too; one with the same name as a
      // field definition replaces that definition's entry in fieldsOnly.
      if (cumulusSession.isRemoteSession()) {
         Set<GUID> fieldUIDs = userContext.getFieldUIDs();
         for (final GUID fieldUID : fieldUIDs) {
            final String name = userContext.getFieldName(fieldUID);
            StaticCompletionContentProvider.CompletionEntry completionEntry = new StaticCompletionContentProvider.CompletionEntry() {
               public String getName() {
                  return name;
               }

               public String getFinishedName() {
                  // Completing inserts the field UID, a colon, then the name, the same form the
                  // field-definition entries produce.
                  return fieldUID.toString() + ':' + name;
               }

               public String getHelp() {
                  return null;
               }

               public String getSignature() {
                  return null;
               }
            };
            fieldsOnly.put(name, completionEntry);
         }
      }
      // Fields go in before functions; if a function has the same name as a field, putAll keeps
      // the field's position in the order but stores the function entry.
      completionEntries.putAll(fieldsOnly);
      completionEntries.putAll(functionsOnly);
      // The manager is not kept in a field; it is built over the combined map and the editor here.
      new CompletionManager(findWindowDialog, new StaticCompletionContentProvider(completionEntries, true), queryEditor);
      // The text is set before the document listener is added, so the initial fill neither flags
      // the query as changed nor rewrites it.
      queryEditor.setText(query.getQuery());
      queryEditor.getDocument().addDocumentListener(new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {
            save();
         }

         public void insertUpdate(DocumentEvent e) {
            save();
         }

         public void removeUpdate(DocumentEvent e) {
            save();
         }

         // Each insert, remove or attribute change marks the query as complex, copies the whole
         // editor text into it and flags the panel as changed, keeping query and editor text in
         // step.
         public void save() {
            query.setComplexQuery(true);
            query.setQuery(queryEditor.getText());
            setQueryChanged(true);
         }
      });
      // Keys are the display text "symbol | description" and are split at '|' by
      // TwoColumnListCellRenderer; the entry holds the text that is actually inserted.
      Map<String, StaticCompletionContentProvider.CompletionEntry> completionEntrySymbols = new LinkedHashMap<String, StaticCompletionContentProvider.CompletionEntry>();
      completionEntrySymbols.put("*   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.hasvalue")
            , new CompletionEntryImpl("*", null, null));
      completionEntrySymbols.put("!*  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.hasnovalue")
            , new CompletionEntryImpl("!*", null, null));
      completionEntrySymbols.put("^   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.startswith")
            , new CompletionEntryImpl("^", null, null));
      completionEntrySymbols.put("!^  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.doesnotstartwith")
            , new CompletionEntryImpl("!^", null, null));
      completionEntrySymbols.put("==  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.is")
            , new CompletionEntryImpl("==", null, null));
      completionEntrySymbols.put("!=  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.isnot")
            , new CompletionEntryImpl("!=", null, null));
      completionEntrySymbols.put("?   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.contains")
            , new CompletionEntryImpl("?", null, null));
      completionEntrySymbols.put("!?  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.doesnotcontain")
            , new CompletionEntryImpl("!?", null, null));
      completionEntrySymbols.put("<   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.under")
            , new CompletionEntryImpl("<", null, null));
      // "<" appears twice with different descriptions, under and prior to; the keys differ in
      // their description text, so both rows are kept and both insert "<". The same holds for ">"
      // below.
      completionEntrySymbols.put("<   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.priorto")
            , new CompletionEntryImpl("<", null, null));
      completionEntrySymbols.put("<=  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.upto")
            , new CompletionEntryImpl("<=", null, null));
      completionEntrySymbols.put(">=  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.from")
            , new CompletionEntryImpl(">=", null, null));
      completionEntrySymbols.put(">   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.over")
            , new CompletionEntryImpl(">", null, null));
      completionEntrySymbols.put(">   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.after")
            , new CompletionEntryImpl(">", null, null));
      completionEntrySymbols.put("~   | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.similarto")
            , new CompletionEntryImpl("~", null, null));
      completionEntrySymbols.put("!~  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.notsimilarto")
            , new CompletionEntryImpl("!~", null, null));
      // Relative date and time tokens: the offset suffix (d or h) is part of the inserted text,
      // e.g. "$today-1d" is listed as yesterday.
      completionEntrySymbols.put("$today-1d  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.yesterday")
            , new CompletionEntryImpl("$today-1d", null, null));
      completionEntrySymbols.put("$today     | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.today")
            , new CompletionEntryImpl("$today", null, null));
      completionEntrySymbols.put("$today+1d  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.tomorrow")
            , new CompletionEntryImpl("$today+1d", null, null));
      completionEntrySymbols.put("$now-1h  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.onehourago")
            , new CompletionEntryImpl("$now-1h", null, null));
      completionEntrySymbols.put("$now     | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.now")
            , new CompletionEntryImpl("$now", null, null));
      completionEntrySymbols.put("$now+1h  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.onehourfromnow")
            , new CompletionEntryImpl("$now+1h", null, null));
      // Here the inserted text differs from the label: the list shows a short form, while choosing
      // the row inserts the full userFieldValue formula with a field given in UID:name form.
      completionEntrySymbols.put("${userFieldValue('User UID')}  | " + bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols.formulaexpression")
            , new CompletionEntryImpl("${userFieldValue ('{a6f22f86-3c92-4acf-817a-03dcb39be033}:Unique User ID')}", null, null));

      JScrollPane formulaEditorScrollPane = new JScrollPane(queryEditor);
      // Minimum and preferred sizes are kept tiny so the query text does not dictate the panel
      // size; the row's weights of 1 below give the editor the spare space instead.
      formulaEditorScrollPane.setMinimumSize(new Dimension(20, 20));
      formulaEditorScrollPane.setPreferredSize(new Dimension(20, 20));
      JPanel functionsPanel = new JPanel(new GridBagLayout());
      int col = 0;
      // col++ places the label, combo box, glue and three buttons in consecutive grid columns of a
      // single row.
      functionsPanel.add(new JLabel(bundleHelper.getStringFromBundle("findwindow.actions.find.combinemode.label")), new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
      final JComboBox choiceComboBox = new JComboBox(FindItemsPanel.AVAILABLE_COMBINE_MODES.keySet().toArray());
      // Selected before the listener is attached, so this initial selection does not write
      // combineMode.
      choiceComboBox.setSelectedIndex(0);
      choiceComboBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Maps the chosen label back to its combine mode; until the user changes the
            // selection, combineMode keeps the value it already had.
            combineMode = FindItemsPanel.AVAILABLE_COMBINE_MODES.get(choiceComboBox.getSelectedItem());
         }
      });
      functionsPanel.add(choiceComboBox, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      // Glue with weightx 1 takes all extra width, pushing the three buttons to the right edge.
      functionsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(col++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      // The Fields and Functions buttons pop up only their own sorted maps, unlike the combined
      // list used by the completion manager.
      functionsPanel.add(new JButton(new CompletionPopupAction(findWindowDialog, bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.fields"), fieldsOnly, queryEditor)), new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
      functionsPanel.add(new JButton(new CompletionPopupAction(findWindowDialog, bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.functions"), functionsOnly, queryEditor)), new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
      CompletionPopupAction completionPopupAction = new CompletionPopupAction(findWindowDialog, bundleHelper.getStringFromBundle("findwindow.tabs.records.advanced.actions.symbols"), completionEntrySymbols, queryEditor);
      final JList completionList = completionPopupAction.getCompletionPopup().getCompletionList();
      // Only the symbols popup gets the two-column renderer; its left column is as wide as the
      // widest symbol prefix.
      completionList.setCellRenderer(new TwoColumnListCellRenderer(getMaximumSizeForFirstColumn(completionEntrySymbols.keySet())));
      JButton symbolsButton = new JButton(completionPopupAction);
      functionsPanel.add(symbolsButton, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

      // hand-tweaked insets
      ComponentHelper.setButtonMargin(functionsPanel, new Insets(1, 5, 1, 5));

      // give the buttons a common minimum size, except on Mac
      if (!OSTools.isMac())
         ComponentHelper.setMinimumCommonButtonSizes(functionsPanel);

      // build the final panel
      functionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
      // Two rows: the editor (weighty 1) takes all vertical space, while the button row stretches
      // horizontally only.
      JPanel panel = new JPanel(new GridBagLayout());
      int row = 0;
      panel.add(formulaEditorScrollPane, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      panel.add(functionsPanel, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      return panel;
   }

   /**
    * Returns the pixel width of the widest text before '|' in the label font. The prefix is not
    * trimmed, so its trailing spaces count: for "*   | ..." the measured text is "*" plus three
    * spaces. Strings without '|' are measured whole; an empty set gives 0.
    */
   private int getMaximumSizeForFirstColumn(Set<String> strings) {
      int maxWidth = 0;
      FontMetrics fontMetrics = getFontMetrics(UIManager.getFont("Label.font"));
      for (String string : strings) {
         int index = string.indexOf('|');
         if (index > -1)
            string = string.substring(0, index);
         maxWidth = Math.max(maxWidth, SwingUtilities.computeStringWidth(fontMetrics, string));
      }
      return maxWidth;
   }

   /**
    * Load the given filter query or smart album.
    *
    * @param queryToLoad the filter query or smart album to load
    */
   public void loadQueryInternal(Query queryToLoad) {
      // query is assigned before setText, because setText fires the document listener, which
      // writes into query and flags the panel as changed.
      query = queryToLoad;
      String queryText = queryToLoad.getQuery();
      // A query stored as a condition list is turned into query text; when conversion yields empty
      // text, the stored query string is shown instead.
      if (queryToLoad.isQueryWithConditionList()) {
         String convertedText = QueryConverter.convertConditionListToQueryString(queryToLoad.getQueryConditionList(), findWindowDialog);
         if (!Str.isEmpty(convertedText))
            queryText = convertedText;
      }
      // Through the document listener this also marks the query complex, stores this text in it
      // and sets the changed flag.
      queryEditor.setText(queryText);
   }

   /**
    * Get the filter query or smart album as a data structure which can be stored to preferences.
    *
    * @return the defined filter query or smart album
    */
   public Query getQueryToSave() {
      // Mutates and returns the same query object instead of a copy, storing the current combine
      // mode's ID and the editor's current text.
      query.setComplexQuery(true);
      query.setCombine(combineMode.getID());
      query.setQuery(queryEditor.getText());
      return query;
   }

   protected FindItemsBasePanel.ManageQueriesActionImpl createManageQueriesAction() {
      // Import is always allowed here. Export reads the editor text, and an imported string is put
      // into the editor, so the document listener copies it into the query.
      return new FindItemsBasePanel.ManageQueriesActionImpl(this) {
         protected boolean allowImport() {
            return true;
         }

         protected String getExportFileQueryString() {
            return queryEditor.getText();
         }

         protected FindItemsPanel getFindItemsPanel() {
            return findItemsPanel;
         }

         protected void setQueryString(String query) {
            queryEditor.setText(query);
         }
      };
   }

   /**
    * Perform the "Find" action.
    *
    * @return the result status message
    */
   public String doFind() {
      // The collection is fetched before the try, so a failure in the provider is not handled by
      // the error dialog below.
      MultiItemCollection multiItemCollection = queryCollectionProvider.getMultiItemCollectionForQuery();
      try {
         long t1 = System.nanoTime();
         // Uses query.getQuery(), which the document listener keeps equal to the editor text.
         // Missing fields and missing string-list values are replaced rather than failing the
         // search, and the format locale is used to parse locale-dependent values.
         multiItemCollection.find(query.getQuery(),
               EnumSet.of(FindFlag.FIND_MISSING_FIELDS_REPLACE, FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE, FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS),
               combineMode, PlatformUtils.getFormatLocale());
         // Elapsed nanoseconds are turned into whole milliseconds by integer division: 2,750,000
         // ns gives 2.
         long t2 = System.nanoTime();
         // Both branches pass the same count and milliseconds; the preference only picks which
         // message key formats them.
         if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView"))
            return bundleHelper.getStringFromBundle(getBundleKeyStatistics(), new Object[]{multiItemCollection.getItemCount(), (t2 - t1) / 1000000});
         else
            return bundleHelper.getStringFromBundle(getBundleKeyStandard(), new Object[]{multiItemCollection.getItemCount(), (t2 - t1) / 1000000});
      } catch (Exception e) {
         // Any exception is reported in a modal error dialog with its message; null tells the
         // caller there is no status text.
         JOptionPane.showMessageDialog(findWindowDialog, bundleHelper.getStringFromBundle("findwindow.find.error.message", new Object[]{e.getMessage()}), bundleHelper.getStringFromBundle("findwindow.find.error.title"), JOptionPane.ERROR_MESSAGE);
         return null;
      }
   }

   /**
    * Perform the "All" action.
    *
    * @return the result status message
    */
   public String doFindAll() {
      // Same timing, messages and error handling as doFind, but findAll uses neither the query
      // text nor the combine mode.
      MultiItemCollection multiItemCollection = queryCollectionProvider.getMultiItemCollectionForQuery();
      try {
         long t1 = System.nanoTime();
         multiItemCollection.findAll();
         long t2 = System.nanoTime();
         if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView"))
            return bundleHelper.getStringFromBundle(getBundleKeyStatistics(), new Object[]{multiItemCollection.getItemCount(), (t2 - t1) / 1000000});
         else
            return bundleHelper.getStringFromBundle(getBundleKeyStandard(), new Object[]{multiItemCollection.getItemCount(), (t2 - t1) / 1000000});
      } catch (Exception e) {
         JOptionPane.showMessageDialog(findWindowDialog, bundleHelper.getStringFromBundle("findwindow.find.error.message", new Object[]{e.getMessage()}), bundleHelper.getStringFromBundle("findwindow.find.error.title"), JOptionPane.ERROR_MESSAGE);
         return null;
      }
   }

   /**
    * Fixed completion entry whose displayed name and inserted text are the same string; the
    * symbols list passes null help and signature.
    */
   private static class CompletionEntryImpl implements StaticCompletionContentProvider.CompletionEntry {
      private String finishedName;
      private String help;
      private String signature;

      public CompletionEntryImpl(String finishedName, String help, String signature) {
         this.finishedName = finishedName;
         this.help = help;
         this.signature = signature;
      }

      public String getName() {
         return finishedName;
      }

      public String getFinishedName() {
         return finishedName;
      }

      public String getHelp() {
         return help;
      }

      public String getSignature() {
         return signature;
      }
   }

   /**
    * Completion entry over a field definition: listed by name, inserts "UID:name", with the
    * field's description as help text.
    */
   private static class CompletionEntryFieldDefinitionImpl implements StaticCompletionContentProvider.CompletionEntry {
      private final FieldDefinition fieldDefinition;

      public CompletionEntryFieldDefinitionImpl(FieldDefinition fieldDefinition) {
         this.fieldDefinition = fieldDefinition;
      }

      public String getName() {
         return fieldDefinition.getName();
      }

      public String getFinishedName() {
         return fieldDefinition.getFieldUID() + ":" + fieldDefinition.getName();
      }

      public String getHelp() {
         return fieldDefinition.getDescription();
      }

      public String getSignature() {
         return null;
      }
   }

   /**
    * One panel and two labels are reused for every row. Each call resets both texts and colours,
    * so nothing from a previously drawn row is left behind.
    */
   private static class TwoColumnListCellRenderer implements ListCellRenderer {
      private JPanel panel;
      private JLabel leftColumn;
      private JLabel rightColumn;
      private static final Border labelBorder = BorderFactory.createEmptyBorder(1, 5, 1, 1);

      private TwoColumnListCellRenderer(int minimumSizeLeftColumn) {
         this.panel = new JPanel(new BorderLayout());
         // The left label is at least the width measured by getMaximumSizeForFirstColumn, so
         // descriptions start at the same x in every row.
         leftColumn = new MinimumSizeLabel(minimumSizeLeftColumn);
         leftColumn.setBorder(labelBorder);
         rightColumn = new JLabel();
         rightColumn.setBorder(labelBorder);
         panel.add(leftColumn, BorderLayout.WEST);
         panel.add(rightColumn, BorderLayout.CENTER);
      }

      /**
       * Splits at the first '|' and trims both parts, e.g. "!=  | is not" gives left "!=" and
       * right "is not". Text without '|' goes entirely into the right column, and non-string
       * values leave both columns blank.
       */
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
         if (value instanceof String) {
            String s = (String) value;
            int sepCharIndex = s.indexOf('|');
            if (sepCharIndex > -1) {
               leftColumn.setText(s.substring(0, sepCharIndex).trim());
               rightColumn.setText(s.substring(sepCharIndex + 1).trim());
            } else {
               leftColumn.setText("");
               rightColumn.setText(s);
            }
         } else {
            leftColumn.setText("");
            rightColumn.setText("");
         }
         return prepare(list, isSelected, cellHasFocus, panel, leftColumn, rightColumn);
      }

      /**
       * Applies the list's selection or normal colours to the panel and both labels, and copies
       * the list's enabled state and font to the panel.
       */
      private Component prepare(JList list, boolean isSelected, boolean cellHasFocus, JComponent panel, JComponent leftColumns, JComponent rightColumn) {
         if (isSelected) {
            panel.setBackground(list.getSelectionBackground());
            panel.setForeground(list.getSelectionForeground());

            leftColumns.setBackground(list.getSelectionBackground());
            leftColumns.setForeground(list.getSelectionForeground());

            rightColumn.setBackground(list.getSelectionBackground());
            rightColumn.setForeground(list.getSelectionForeground());
         } else {
            panel.setBackground(list.getBackground());
            panel.setForeground(list.getForeground());

            leftColumns.setBackground(list.getBackground());
            leftColumns.setForeground(list.getForeground());

            rightColumn.setBackground(list.getBackground());
            rightColumn.setForeground(list.getForeground());
         }
         panel.setEnabled(list.isEnabled());
         panel.setFont(list.getFont());
         Border border = null;
         // A focused and selected cell tries the selected-focus border first and falls back to the
         // plain focus border; if neither is defined the panel gets no border. An unfocused cell
         // gets a 1-pixel empty border.
         if (cellHasFocus) {
            if (isSelected)
               border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
            if (border == null)
               border = UIManager.getBorder("List.focusCellHighlightBorder");
         } else
            border = new EmptyBorder(1, 1, 1, 1);
         panel.setBorder(border);
         return panel;
      }

      /**
       * Label whose minimum and preferred widths never drop below the given value; heights stay as
       * the label computes them.
       */
      private static class MinimumSizeLabel extends JLabel {
         private int minimumSize;

         private MinimumSizeLabel(int minimumSize) {
            this.minimumSize = minimumSize;
         }

         public Dimension getMinimumSize() {
            Dimension minimumSize = super.getMinimumSize();
            // For example, a value of 40 with a natural width of 12 gives 40, while a natural
            // width of 55 stays 55.
            minimumSize.width = Math.max(this.minimumSize, minimumSize.width);
            return minimumSize;
         }

         public Dimension getPreferredSize() {
            // Preferred width is widened the same way, and this is the size BorderLayout uses for
            // the WEST column.
            Dimension minimumSize = super.getPreferredSize();
            minimumSize.width = Math.max(this.minimumSize, minimumSize.width);
            return minimumSize;
         }
      }
   }
}
