/*
 * Builds a Swing panel of IPTC metadata fields and registers each one with the window's
 * DataManager under a field GUID, so that the manager can load values into the fields and save
 * them back. There are six single-line text fields in two columns. Under each column sits an
 * editable string list built by createExtendedList. Text fields and lists get mouse adapters that
 * offer picks from the QuickListManager list chosen by the id they are given. Each list is wrapped
 * in a MyGenericComponent that converts between the list model and one newline-separated string on
 * the item. Button and document listeners keep the add, replace, delete and add-to-quick-list
 * buttons in step with the edit text and the list selection, and they report edits to the
 * DataManager through hasChanged.
 */
package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JListExtended;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.iptc.IPTCWindow;
import com.norridex.cumulus.ejp.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.ejp.iptc.quicklists.SetListModel;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.Str;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class CategoriesAndKeywords extends JPanel {
    
    /**
     * Static so that the static nested MyGenericComponent can also use it, for error and overlay
     * messages.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoriesAndKeywords.class.getClassLoader());
    
    /**
     * Static for the same reason: MyGenericComponent logs read failures through it.
     */
    private static final Logger log = Logging.getLogger(CategoriesAndKeywords.class);
    
    private IPTCWindow iptcWindow;
    /**
     * Taken from the window once. Every register and hasChanged call in this panel goes through
     * this same manager.
     */
    private DataManager dataManager;
    
    public CategoriesAndKeywords(IPTCWindow iptcWindow) {
        this.iptcWindow = iptcWindow;
        // Must be set before initComponents, because building the fields registers them with the
        // manager.
        dataManager = iptcWindow.getDataManager();
        initComponents();
    }

    private void initComponents() {
        // The outer panel holds a single child, objectDetails, which does all of the real layout.
        setLayout(new GridBagLayout());
        
        JPanel objectDetails = new JPanel();
        final GridBagLayout gblDetail = new GridBagLayout();
        final GridBagConstraints gbcDetail = new GridBagConstraints();
        objectDetails.setLayout(gblDetail);
        int row = 0;
        
        JLabel creditsLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.credits.label", false));
        // Labels use no fill and zero weight. The field on the next row fills horizontally with
        // weightx 1, so only fields stretch when the window widens.
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, creditsLabel, gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        JTextFieldExtended creditsField = new JTextFieldExtended();
        creditsField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), creditsField, QuickListManager.CATEGORIES_AND_KEYWORDS_CREDITS));
        // The label is registered together with the field, so the manager can reach both by
        // FID_CREDITS.
        dataManager.register(creditsField, creditsLabel, DataManager.FID_CREDITS);
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, creditsField, gblDetail, gbcDetail, new Insets(3, 5, 0, 5), 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
        
        JLabel sourceLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.source.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, sourceLabel, gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        JTextFieldExtended sourceField = new JTextFieldExtended();
        sourceField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), sourceField, QuickListManager.CATEGORIES_AND_KEYWORDS_SOURCE));
        dataManager.register(sourceField, sourceLabel, DataManager.FID_SOURCE);
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, sourceField, gblDetail, gbcDetail, new Insets(3, 5, 0, 5), 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
        
        JLabel copyrightnoticeLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.copyrightnotice.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, copyrightnoticeLabel, gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        JTextFieldExtended copyrightNoticeField = new JTextFieldExtended();
        copyrightNoticeField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), copyrightNoticeField, QuickListManager.CATEGORIES_AND_KEYWORDS_COPYRIGHT_NOTICE));
        dataManager.register(copyrightNoticeField, copyrightnoticeLabel, DataManager.FID_COPYRIGHT);
        // The last text field in the column gets a bottom inset of 5, which separates it from the
        // list below.
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, copyrightNoticeField, gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
        
        // The list gets BOTH fill and weights 1,1, so it takes all the vertical space left over
        // after the fixed-height rows above it.
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, 
                createExtendedList(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.keywords.label", false), DataManager.FID_KEYWORDS, QuickListManager.CATEGORIES_AND_KEYWORDS_KEYWORDS_LIST), 
                gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 0, row++, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
        
        // Column 1 starts again at row 0, so its label/field pairs line up beside those of column
        // 0.
        row = 0;
        
        JLabel bylinetitleLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.bylinetitle.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, bylinetitleLabel, gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        JTextFieldExtended bylineTitleField = new JTextFieldExtended();
        bylineTitleField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), bylineTitleField, QuickListManager.CATEGORIES_AND_KEYWORDS_BYLINE_TITLE));
        dataManager.register(bylineTitleField, bylinetitleLabel, DataManager.FID_BYLINE_TITLE);
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, bylineTitleField, gblDetail, gbcDetail, new Insets(3, 5, 0, 5), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
        
        JLabel captionwriterLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.captionwriter.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, captionwriterLabel, gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        JTextFieldExtended captionWriterField = new JTextFieldExtended();
        captionWriterField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), captionWriterField, QuickListManager.CATEGORIES_AND_KEYWORDS_CAPTION_WRITER));
        dataManager.register(captionWriterField, captionwriterLabel, DataManager.FID_CAPTION_WRITER);
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, captionWriterField, gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
        
        JLabel iptccategoryLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.iptccategory.label", false));
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, iptccategoryLabel, gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        JTextFieldExtended iptcCategoryField = new JTextFieldExtended();
        iptcCategoryField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), iptcCategoryField, QuickListManager.CATEGORIES_AND_KEYWORDS_IPTC_CATEGORIES));
        dataManager.register(iptcCategoryField, iptccategoryLabel, DataManager.FID_IPTC_CATEGORY);
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, iptcCategoryField, gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
        
        // Here row is 6 and is not incremented, so the supplemental categories list sits on the
        // same row as the keywords list and the two lists sit side by side.
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, 
                createExtendedList(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.supplementalcategories.label", false), DataManager.FID_SUPPLEMENTAL_CATEGORIES, QuickListManager.CATEGORIES_AND_KEYWORDS_SUPPLEMENTAL_CATEGORIES), 
                gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 1, row, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
        
        // Weights of 1.0 make objectDetails grow with the whole panel.
        add(objectDetails, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Returns a titled panel with an edit field and Add button on top, and a scrolling list with
     * addToQL, Replace and Delete buttons beside it. The list is registered with the DataManager
     * under guid through a MyGenericComponent, with no label. quickListID serves two purposes
     * here: it picks the quick list offered by the mouse adapters, and it names the quick list
     * that addToQL writes to.
     */
    private JPanel createExtendedList(final String title, final GUID guid, final int quickListID) {

        final JPanel panel = new JPanel();
        final GridBagLayout gbl = new GridBagLayout();
        final GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        
        final JButton add = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.add.label", false));
        final Insets bInsets = new Insets(1, 5, 1, 5);
        add.setMargin(bInsets);
        final JButton replace = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.replace.label", false));
        replace.setMargin(bInsets);
        // Replace, Delete and addToQL start disabled, because nothing is selected yet. The
        // selection listener further down enables them.
        replace.setEnabled(false);
        final JButton delete = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.delete.label", false));
        delete.setMargin(bInsets);
        delete.setEnabled(false);
        final JButton addToQL = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.addtoql.label", false));
        addToQL.setMargin(bInsets);
        addToQL.setEnabled(false);
        
        final JTextFieldExtended editField = new JTextFieldExtended("");
        editField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), editField, quickListID));
        
        // 0, 0
        LayoutHelper.setGridBagConstraintsAndAdd(panel, editField, gbl, gbc, new Insets(5, 5, 0, 0), 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
        // 1, 0
        LayoutHelper.setGridBagConstraintsAndAdd(panel, add, gbl, gbc, new Insets(5, 5, 0, 5), 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
        
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(addToQL);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(replace);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(delete);
        
        // The model is shared by the list, the button handlers and MyGenericComponent, so loading,
        // editing and saving all act on the same entries.
        final SetListModel listModel = new SetListModel(new HashSet<String>());
        final JListExtended list = new JListExtended(listModel);
        list.setVisibleRowCount(10);
        list.addMouseListener(new MouseAdapterForListChoosePicks(iptcWindow.getQuicklistManager(), list, quickListID));
        // The component holds the same model, list and edit field that the handlers below use.
        // This is why hasChanged is passed this component.
        final GenericComponent genericComponentImpl = new MyGenericComponent(listModel, list, editField, dataManager);
        // A null label is registered, because the list's title is drawn by the panel border, not
        // by a separate JLabel.
        dataManager.register(genericComponentImpl, null, guid);
        
        final JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        // A 0x0 minimum lets GridBagLayout shrink the scroll pane when space is short.
        scrollPane.setMinimumSize(new Dimension(0, 0));
        // 0, 1
        LayoutHelper.setGridBagConstraintsAndAdd(panel, scrollPane, gbl, gbc, new Insets(5, 5, 5, 0), 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
        // 1, 1
        LayoutHelper.setGridBagConstraintsAndAdd(panel, buttonPanel, gbl, gbc, new Insets(5, 5, 5, 5), 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0, 0);
        
        ComponentHelper.setMinimumCommonButtonSizes(panel);
        
        panel.setBorder(BorderFactory.createTitledBorder(title));

        
        // One Action serves both the Add button and Enter in the edit field. setAction replaces
        // the button's text with the action name, so the same bundle key is used for both.
        final Action addAction = new AbstractAction(bundleHelper.getStringFromBundle("iptc.dialog.list.add.label", false)) {
            @Override
			public void actionPerformed(final ActionEvent e) {
                final String newValue = editField.getText();
                // Empty text adds nothing, so pressing Enter in an empty field does nothing.
                if (!Str.isEmpty(newValue)) {
                    listModel.addElement(newValue);
                    // The new entry is selected and scrolled into view. At this point the edit
                    // text still holds newValue, so the selection listener enables Replace. The
                    // setText("") on the next line then fires removeUpdate, and checkReplaceButton
                    // disables Replace again.
                    list.setSelectedValue(newValue, true);
                    editField.setText("");
                    dataManager.hasChanged(genericComponentImpl);
                    // Focus returns to the field, so the user can type the next entry straight
                    // away.
                    editField.requestFocus();
                }
            }
        };
        add.setAction(addAction);
        // Enter in a text field fires its action. The event is passed as null, because addAction
        // never reads it.
        editField.setAction(new AbstractAction() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                addAction.actionPerformed(null);
            }
        });
        // Keeps Add enabled only while the edit text is non-empty. Plain text edits fire only
        // insertUpdate and removeUpdate, so changedUpdate has nothing to check.
        editField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
			public void changedUpdate(final DocumentEvent e) {
                // Not needed.
            }
            @Override
			public void insertUpdate(final DocumentEvent e) {
                addAction.setEnabled(!Str.isEmpty(editField.getText()));
            }
            @Override
			public void removeUpdate(final DocumentEvent e) {
                addAction.setEnabled(!Str.isEmpty(editField.getText()));
            }
        });
        // Sets the starting state. The field is created with "", so Add starts disabled.
        addAction.setEnabled(!Str.isEmpty(editField.getText()));
        
        // Replaces the selected entry with the edit text. For example, with a selected "a" and the
        // text "c", the handler removes "a" and adds "c". The old entry is removed first, so the
        // new value is added to whatever is left. Only the first selected value is replaced when
        // several are selected.
        replace.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                final String newValue = editField.getText();
                if (!Str.isEmpty(newValue)) {
                    final String selected = (String) list.getSelectedValue();
                    listModel.remove(selected);
                    listModel.addElement(newValue);
                    list.setSelectedValue(newValue, true);
                    // Clearing the text fires removeUpdate, which disables Replace until something
                    // new is typed.
                    editField.setText("");
                    dataManager.hasChanged(genericComponentImpl);
                }
            }
        });
        delete.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                // Removes every selected value, not only the first one.
                final Object[] selections = list.getSelectedValues();
                for (final Object selection : selections) {
                    listModel.remove(selection);
                }
                // Clearing the selection fires the selection listener, which disables Replace,
                // Delete and addToQL.
                list.setSelectedIndex(-1);
                dataManager.hasChanged(genericComponentImpl);
            }
        });
        addToQL.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                // Copies the selected entries as strings into the quick list chosen by
                // quickListID.
                final Object[] selections = list.getSelectedValues();
                if (selections != null) {
                    final String[] params = new String[selections.length];
                    for (int i = 0; i < selections.length; i++) {
                        final Object selection = selections[i];
                        params[i] = selection.toString();
                    }
                    iptcWindow.getQuicklistManager().add(quickListID, params);
                    // Clearing the selection disables addToQL, so a second click cannot add the
                    // same entries again.
                    list.setSelectedIndex(-1);
                }
            }
        });

        list.addListSelectionListener(new ListSelectionListener() {
            @Override
			public void valueChanged(final ListSelectionEvent e) {
                // Delete and addToQL need at least one selected entry. Replace also needs
                // non-empty edit text.
                boolean action = false;
                final int[] selectedIndices = list.getSelectedIndices();
                if (selectedIndices != null && selectedIndices.length > 0) {
                    action = true;
                }
                replace.setEnabled(action && !Str.isEmpty(editField.getText()));
                delete.setEnabled(action);
                addToQL.setEnabled(action);
            }
        });

        // list.getModel() is listModel, so any event the model fires reports the field as changed
        // to the DataManager.
        list.getModel().addListDataListener(new ListDataListener() {
            @Override
			public void contentsChanged(final ListDataEvent e) {
                dataManager.hasChanged(genericComponentImpl);
            }
            
            @Override
			public void intervalAdded(final ListDataEvent e) {
                dataManager.hasChanged(genericComponentImpl);
            }
            
            @Override
			public void intervalRemoved(final ListDataEvent e) {
                dataManager.hasChanged(genericComponentImpl);
            }
        });
        
        // A second document listener that re-checks Replace whenever the text changes. The first
        // listener only tracks addAction.
        editField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
			public void changedUpdate(final DocumentEvent e) {
                // Not needed.
            }
            @Override
			public void insertUpdate(final DocumentEvent e) {
                checkReplaceButton(list, replace, editField);
            }
            @Override
			public void removeUpdate(final DocumentEvent e) {
                checkReplaceButton(list, replace, editField);
            }
        });
        
        return panel;
    }
        
    /**
     * Applies the same Replace rule as the selection listener, but is driven by text changes:
     * Replace is enabled only when an entry is selected and the edit text is non-empty.
     */
    private void checkReplaceButton(final JList list, final JButton replace, final JTextFieldExtended editField) {

        boolean action = false;
        final int[] selectedIndices = list.getSelectedIndices();
        if (selectedIndices != null && selectedIndices.length > 0) {
            action = true;
        }
        replace.setEnabled(action && !Str.isEmpty(editField.getText()));
    }
    
    
    /**
     * Adapts one list to the DataManager's GenericComponent calls. The class is static, so it
     * reaches the outer class only through bundleHelper and log, and it receives the DataManager
     * through its constructor.
     */
    private static class MyGenericComponent implements GenericComponent {

        private final SetListModel listModel;
        private final JListExtended list;
        private JTextFieldExtended editField;
        private DataManager dataManager;
        
        public MyGenericComponent(final SetListModel listModel, final JListExtended list, JTextFieldExtended editField, final DataManager dataManager) {
            this.listModel = listModel;
            this.list = list;
            this.editField = editField;
            this.dataManager = dataManager;
        }
        
        @Override
		public void updateContent(final MultiItemCollection multiItemCollection, final MultiItemPane multiItemPane, final Item item, final GUID guid, final boolean isEditableField) {
            listModel.clear();
            list.setEnabled(isEditableField);
            list.setBackground(javax.swing.UIManager.getColor("List.background"));
            list.setBackgroundText("");
            editField.setEnabled(isEditableField);
            editField.setEditable(isEditableField);
            if (item.hasValue(guid)) {
                try {
                    final String s = item.getStringValue(guid);
                    if (!Str.isEmpty(s)) {
                        final StringTokenizer st = new StringTokenizer(s, "\n");
                        while (st.hasMoreTokens()) {
                            listModel.addElement(st.nextToken());
                        }
                    }
                } catch (final Exception e) {
                    log.debug(e.getMessage(), e);
                }
            }
            list.revalidate();
            list.repaint();
        }
        
        /**
         * Joins two parts with exactly one newline between them. "a" and "b" give "a\nb". "a\n"
         * and "b" also give "a\nb", because the existing newline is kept. If one part is empty,
         * the other part is returned unchanged.
         */
        private String buildString(final String partone, final String parttwo) {
            if (Str.isEmpty(partone)) {
                return parttwo;
            } else if (Str.isEmpty(parttwo)) {
                return partone;
            } else {
                if (partone.endsWith("\n")) {
                    return partone + parttwo;
                } else {
                    return partone + '\n' + parttwo;
                }
            }
        }
        
        @Override
		public void saveContent(final Item item, final GUID guid, final DataManager.ReplaceMode replaceMode) throws InvalidStateException, CumulusException {
            final StringBuilder sb = new StringBuilder();
            final List entryList = listModel.getElements();
            final Iterator iterator = entryList.iterator();
            while (iterator.hasNext()) {
                final String s = (String) iterator.next();
                sb.append(s);
                if (iterator.hasNext()) {
                    sb.append('\n');
                }
            }
            String foundString = sb.toString();
            String oldValue = null;
            try {
                // A missing value counts as "". A read error is logged at error level and also
                // treated as "", so the save goes ahead.
                oldValue = item.hasValue(guid) ? item.getStringValue(guid) : "";
            } catch (final Exception e) {
            	log.error(e.getMessage(), e);
                oldValue = "";
            }
            
            // With the old value "x" and the list a: APPEND gives "x\na", and PREPEND gives
            // "a\nx". REPLACE_IF_EMPTY keeps "x", and writes the list only when the old value is
            // empty. Any other mode writes the list as it stands.
            switch (replaceMode) {
                case APPEND:
                    foundString = buildString(oldValue, foundString);
                    break;
                case PREPEND:
                    foundString = buildString(foundString, oldValue);
                    break;
                case REPLACE_IF_EMPTY:
                    if (!Str.isEmpty(oldValue)) {
                        foundString = oldValue;
                    }
                    break;
                default:
                    break;
            }
            
            // put our modified field string back into the item
            if (Str.isEmpty(foundString)) {
                // an empty mandatory field is an error
                if (dataManager.getMandatoryFields().contains(guid)) {
                    // The field's display name is looked up from the item collection's layout, so
                    // the error message can name the field.
                    final FieldDefinition fieldDefinition = item.getItemCollection().getLayout().getFieldDefinition(guid);
                    throw new InvalidStateException(bundleHelper.getStringFromBundle("iptc.save.error.missing.mandatory.field.message", new Object[] {fieldDefinition.getName()}));
                } else {
                    // An empty result clears the value, rather than storing an empty string.
                    item.clearValue(guid);
                }
            } else {
                item.setStringValue(guid, foundString);
            }
        }
        
        @Override
		public void updateContent(final MultiItemCollection multiItemCollection, final DataManager.FieldValueCache fieldValueCache, final GUID guid, final boolean isEditableField) {
            listModel.clear();
            list.setEnabled(isEditableField);
            list.setBackground(javax.swing.UIManager.getColor("List.background"));
            list.setBackgroundText("");
            editField.setEnabled(isEditableField);
            editField.setEditable(isEditableField);
            
            List<String> result = null;
            final int counter = fieldValueCache.countRecords();
            for (int i = 0; i < counter; i++) {
                try {
                    final Item item = fieldValueCache.getField(i);
                    if (item.hasValue(guid)) {
                        final String s;
                        try {
                            s = item.getStringValue(guid);
                            if (!Str.isEmpty(s)) {
                                final List<String> tmp = new ArrayList<>();
                                final StringTokenizer st = new StringTokenizer(s, "\n");
                                while (st.hasMoreTokens()) {
                                    tmp.add(st.nextToken());
                                }
                                // Only record 0 can set result. Its own comparison on the next
                                // line therefore always matches.
                                if (i == 0) {
                                    result = tmp;
                                }
                                // result is null for a later record when record 0 held no
                                // non-empty value. A non-empty value now means the records differ.
                                // For example, record 0 has no value and record 1 has "a".
                                if (result == null || !result.equals(tmp)) {
                                    dataManager.registerMultipleValueField(guid);
                                    list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                                    list.revalidate();
                                    list.repaint();
                                    return;
                                }
                            } else {
                                // An empty string after a non-empty record 0 also counts as
                                // differing values.
                                if (result != null) {
                                    dataManager.registerMultipleValueField(guid);
                                    list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                                    list.revalidate();
                                    list.repaint();
                                    return;
                                }
                            }
                        } catch (final Exception e) {
                            // A read failure on a single record is treated as differing values,
                            // not as a missing field.
                            dataManager.registerMultipleValueField(guid);
                            log.debug(e.getMessage(), e);
                            list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                            list.revalidate();
                            list.repaint();
                            return;
                        }
                    } else {
                        // A record with no value, after a non-empty record 0, differs from it.
                        if (result != null) {
                            dataManager.registerMultipleValueField(guid);
                            list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                            list.revalidate();
                            list.repaint();
                            return;
                        }
                    }
                } catch (final CumulusException e) {
                    log.debug(e.getMessage(), e);
                    // When a record cannot be fetched, the field is marked as missing and the loop
                    // goes on to the next record.
                    setError();
                }
            }
            if (result != null) {
                // Reached only when no record differed from record 0.
                listModel.addElements(result);
            }
            list.revalidate();
            list.repaint();
        }
        
        @Override
		public void setError() {
            editField.setText("");
            editField.setEnabled(false);
            editField.setEditable(false);
            list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
            list.setEnabled(false);
            list.setBackground(javax.swing.UIManager.getColor("ComboBox.disabledBackground"));
        }

        @Override
		public void updateContent(final int fillMode, final Object value) {
            if (fillMode == 6 && !listModel.isEmpty()) {
                // fill mode 6 only fills an empty list
                return;
            }
            if (fillMode == 0) {
                listModel.clear();
            }
            list.setEnabled(true);
            list.setBackground(javax.swing.UIManager.getColor("List.background"));
            list.setBackgroundText("");
            editField.setEnabled(true);
            editField.setEditable(true);
            if (value != null) {
                final String s = (String) value;
                if (!Str.isEmpty(s)) {
                    final StringTokenizer st = new StringTokenizer(s, "\n");
                    while (st.hasMoreTokens()) {
                        listModel.addElement(st.nextToken());
                    }
                }
            }
            list.revalidate();
            list.repaint();
        }
    }

}
