/*
 * Builds a Swing dialog in which the user picks one indexed field from the current collection
 * window's layouts and edits a filter condition on it through a panel chosen by the field's type.
 * The constructor resolves the record and category collections through a ConditionConfiguration,
 * walks each catalog layout (following referenced tables) to fill a cache keyed by canonical field
 * reference, then builds a sorted combo box. Each selection in the combo box writes the field UID
 * and table name into the shared QueryCondition and swaps in a matching editor panel. OK validates
 * the active panel, and another thread can block in waitForClosed until cleanupDialog signals a
 * shared monitor. ConditionConfiguration wraps a record JPack that carries the collection window
 * ID, the condition, the requested action and a language ID.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.AssetXRefPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.BasePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.BooleanPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.CategoriesPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DataSizeLongPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DataSizePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DateOnlyPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DatePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.DoublePanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.IntegerPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.LabelPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.LengthInInchPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.LongPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.RatingPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.ResolutionPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.StringEnumPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.StringPanel;
import com.norridex.cumulus.ejp.queryeditor.dialog.panels.TimeOnlyPanel;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Owns the field cache and the editor panel currently shown; the chooser, the panels and getPack
 * all work on the one QueryCondition held by conditionConfiguration.
 */
public class QueryEditorDialog extends AbstractDialog
{
    /**
     * Bundle "queryeditor", loaded through this class's class loader; it supplies the title,
     * labels, button texts and the error dialog caption.
     */
    private static final BundleHelper bundleHelper =
        BundleHelper.getInstance(QueryEditorDialog.class.getClassLoader(),
            "queryeditor");

    /**
     * Read once when the class loads and used both to sort field names and to render them, so the
     * list order matches the names the user sees.
     */
    private static final int cumulusLanguageID =
        LanguageManager.getInstance().getCumulusLanguageID();

    /**
     * Collection that the cache and most panels work on; the first constructor picks the category
     * or the record collection by forCategories, the second always takes the main record pane's
     * collection.
     */
    private MultiItemCollection multiItemCollection;
    /**
     * Assigned only by the first constructor.
     */
    private MultiRecordItemCollection multiRecordItemCollection;
    /**
     * Category collection of the master category tab selected when the dialog was built; it is
     * passed to CategoriesPanel together with multiItemCollection.
     */
    private MultiCategoryItemCollection multiCategoryItemCollection;
    /**
     * Maps the canonical field reference to its definition; a later layout with the same key
     * overwrites the earlier entry. The keys are the combo box items, and the renderer and
     * listener look definitions up by them.
     */
    private Map<String, FieldDefinition> fieldDefinitionCache = new HashMap<String, FieldDefinition>();
    private ConditionConfiguration conditionConfiguration;
    /**
     * Also decides the fallback table name, "Categories" or "AssetRecords", when the condition
     * carries no table name.
     */
    private boolean forCategories = false;

    /**
     * Static, so one monitor is shared by all dialog instances; a notifyAll from one dialog wakes
     * waiters of every dialog, and each waiter rechecks its own closed flag.
     */
    public static final Object WAIT_OBJECT = new Object();
    /**
     * Written under WAIT_OBJECT and never reset once true.
     */
    private volatile boolean closed = false;

    /**
     * Panel for the selected field, or null when nothing is selected or the field's type has no
     * panel; processOk validates only through it.
     */
    private BasePanel basePanel = null;

    /**
     * Set by the first constructor; the second leaves it at true.
     */
    private volatile boolean statisticsOnCollectionOnly = true;

    //---------------------------------------------------------------------------
    public QueryEditorDialog(
        Dialog parent, boolean modal,
        ConditionConfiguration conditionConfiguration,
        boolean forCategories,
        boolean statisticsOnCollectionOnly)
    {
        // Parent dialog and modality go to AbstractDialog before any component is built.
        super(parent, modal);
        this.conditionConfiguration = conditionConfiguration;
        this.forCategories = forCategories;
        this.statisticsOnCollectionOnly = statisticsOnCollectionOnly;

        // The window comes from the window ID in the configuration pack, or the application's
        // current window when the pack has none.
        CollectionWindow collectionWindow = conditionConfiguration.getCollectionWindow();
        // The cast requires the main record pane to hold a MultiRecordItemCollection; any other
        // type raises ClassCastException here.
        multiRecordItemCollection = (MultiRecordItemCollection) collectionWindow.getMainRecordPane().getMultiItemCollection();
        CategoriesPane categoriesPane = (CategoriesPane) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
        // Only categories of the tab selected at this moment are offered to CategoriesPanel.
        multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(categoriesPane.getSelectedMasterCategoryTab());

        // Chosen before initCache, because the cache is filled from this collection's catalogs.
        multiItemCollection = forCategories ?
            multiCategoryItemCollection : multiRecordItemCollection;

        // initCache must precede initComponents: the combo box items are the cache keys, and an
        // empty cache leaves an empty chooser.
        initCache();
        initComponents();
        // The default window close is disabled, leaving closing to the actions installed by
        // installDefaultClosingActions.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(bundleHelper.getStringFromBundle("queryeditor.dialog.title"));
        installDefaultClosingActions();
    }

    //---------------------------------------------------------------------------
    public QueryEditorDialog(ConditionConfiguration conditionConfiguration)
    {
        // Parentless, non-modal variant; forCategories stays false, so an empty table name falls
        // back to "AssetRecords".
        super((Frame) null, false);
        this.conditionConfiguration = conditionConfiguration;

        CollectionWindow collectionWindow = conditionConfiguration.getCollectionWindow();
        multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();

        CategoriesPane categoriesPane = (CategoriesPane) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
        multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(categoriesPane.getSelectedMasterCategoryTab());

        initCache();
        initComponents();
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(bundleHelper.getStringFromBundle("queryeditor.dialog.title"));
        installDefaultClosingActions();
    }

    //---------------------------------------------------------------------------
    protected void cleanupDialog()
    {
        // The superclass cleanup runs first, so waiters are released only after it has finished.
        super.cleanupDialog();
        synchronized (WAIT_OBJECT)
        {
            closed = true;
            WAIT_OBJECT.notifyAll();
        }
    }

    //---------------------------------------------------------------------------
    public void waitForClosed()
    {
        synchronized (WAIT_OBJECT)
        {
            // The 100 ms timed wait rechecks closed periodically; an InterruptedException is
            // swallowed and the loop goes on, so the method returns only once closed is true.
            while (true)
            {
                if (closed)
                    break;

                try { WAIT_OBJECT.wait(100); } catch (InterruptedException e) {}
            }
        }
    }

    //---------------------------------------------------------------------------
    public boolean isStatisticsOnCollectionOnly()
    {
        return statisticsOnCollectionOnly;
    }

    //---------------------------------------------------------------------------
    public void setStatisticsOnCollectionOnly(boolean statisticsOnCollectionOnly)
    {
        this.statisticsOnCollectionOnly = statisticsOnCollectionOnly;
    }

    //---------------------------------------------------------------------------
    private void initCache()
    {
        // Each catalog of the collection contributes the fields of its own layout; a field that
        // several catalogs share ends up under a single key.
        List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
        for (final Integer catalogID : catalogIDs)
        {
            ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
            Layout layout = itemCollection.getLayout();
            parseLayout(layout);
        }
    }

    //---------------------------------------------------------------------------
    private void parseLayout(Layout layout)
    {
        // Each field UID of the layout is checked for searchability, and reference fields are
        // followed into their tables.
        Set<GUID> guids = layout.getFieldUIDs();
        for (GUID guid : guids)
        {
            FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);

            boolean bIsStringListMultiSelect = fieldDefinition.isContentIndexed() &&
                fieldDefinition.getFieldType() == Cumulus.FieldTypeEnum &&
                fieldDefinition.getValueInterpretation() == 7;

            // A field is cached only when it has a sort, content or word index (or passes the enum
            // test above) and is also visible in the find window; a sort-indexed field hidden from
            // the find window is left out.
            if (fieldDefinition.isSortIndexed() ||
                fieldDefinition.isContentIndexed() ||
                fieldDefinition.isWordIndexed() ||
                bIsStringListMultiSelect)
            {
                if (fieldDefinition.isVisibleInFindWindow())
                {
                    // The key is the canonical reference with true passed in; the preselection
                    // code later builds keys as table name, a slash and the field UID, and a match
                    // is needed for a field to be preselected.
                    fieldDefinitionCache.put(fieldDefinition.getCanonicalFieldReference(true), fieldDefinition);
                }
            }

            // referenced tables contribute their fields as well
            if (fieldDefinition.getFieldType() == 10)
            {
                // A field of type 10 pulls in the layout named by its value table from the same
                // catalog, and that layout's qualifying fields join this one cache.
                parseLayout(layout.getCatalog().getLayout(fieldDefinition.getValueTableName()));
            }
        }
    }

    //---------------------------------------------------------------------------
    private void initComponents()
    {
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        int row = 0;
        // The items are cache keys, not display names; FieldListCellRenderer turns each key into
        // its localized name.
        Object[] fieldItems = fieldDefinitionCache.keySet().toArray();
        // Keys are ordered by localized field name using the default-locale Collator; Arrays.sort
        // on objects is stable, so fields with equal names keep their key-array order.
        Arrays.sort(fieldItems, new Comparator<Object>() {
            Collator coll = Collator.getInstance();
            @Override public int compare(Object o1, Object o2)
            {
                String g1 = (String) o1;
                String g2 = (String) o2;
                FieldDefinition fieldDefinition1 = fieldDefinitionCache.get(g1);
                FieldDefinition fieldDefinition2 = fieldDefinitionCache.get(g2);
                return coll.compare(fieldDefinition1.getName(cumulusLanguageID, true, false), fieldDefinition2.getName(cumulusLanguageID, true, false));
            }
        });

        contentPane.add(
            new JLabel(bundleHelper.getStringFromBundle("queryeditor.dialog.fieldchooser.label")),
            new GridBagConstraints(0, row, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 10, 0, 0), 0, 0));

        // The combo box holds the sorted key array directly, so getSelectedItem yields a cache
        // key.
        final JComboBox fieldChooser = new JComboBox(fieldItems);
        // Clearing the initial selection makes the later setSelectedIndex(0) a real change, so it
        // fires SELECTED and builds the first panel; without it, index 0 would already be selected
        // and no panel would appear.
        fieldChooser.setSelectedIndex(-1);
        fieldChooser.setRenderer(new FieldListCellRenderer());
        contentPane.add(
            fieldChooser,
            new GridBagConstraints(1, row++, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 10, 0, 5), 0, 0));

        // Holds at most one editor panel at a time, in its center; weights of 1.0 and fill BOTH
        // give it the dialog's spare space.
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPane.add(
            contentPanel,
            new GridBagConstraints(0, row++, 2, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 5), 0, 0));

        // The whole panel swap runs on each new selection, both from user choice and from the
        // preselection below.
        fieldChooser.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // The DESELECTED event for the previous item is ignored, so each change rebuilds
                // the panel once.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    Object obj = fieldChooser.getSelectedItem();
                    // The String check skips a null selection, which would otherwise break the
                    // cache lookup.
                    if (obj instanceof String)
                    {
                        final String key = (String) obj;
                        FieldDefinition fieldDefinition = fieldDefinitionCache.get(key);
                        // Field UID and table name are written before any panel exists, so the
                        // condition points at the new field even when no panel matches its type.
                        QueryCondition queryCondition = conditionConfiguration.getQueryCondition();
                        queryCondition.setFieldUID(fieldDefinition.getFieldUID());
                        queryCondition.setTableName(fieldDefinition.getLayout().getTableName());

                        // The previous panel is removed and basePanel cleared, so processOk never
                        // validates a panel that is no longer shown.
                        contentPanel.removeAll();

                        basePanel = null;

                        // Each branch hands its panel the sub-condition for that kind, e.g.
                        // getQueryConditionDate for a date field; a type with no case leaves
                        // contentPanel empty.
                        switch (fieldDefinition.getFieldType())
                        {
                            case Cumulus.FieldTypeString:
                                {
                                    // The record categories field gets CategoriesPanel, which also
                                    // needs the category collection; every other string field gets
                                    // StringPanel.
                                    if (fieldDefinition.getFieldUID().equals(GUID.UID_REC_CATEGORIES))
                                    {
                                        CategoriesPanel stringPanel = new CategoriesPanel(
                                                fieldDefinition,
                                                multiItemCollection,
                                                multiCategoryItemCollection,
                                                queryCondition.getQueryConditionCategories());
                                        contentPanel.add(stringPanel, BorderLayout.CENTER);
                                        basePanel = stringPanel;

                                    } else
                                    {
                                        StringPanel stringPanel = new StringPanel(
                                                QueryEditorDialog.this,
                                                fieldDefinition,
                                                multiItemCollection,
                                                queryCondition.getQueryConditionString());
                                        contentPanel.add(stringPanel, BorderLayout.CENTER);
                                        basePanel = stringPanel;
                                    }
                                }
                                break;

                            case Cumulus.FieldTypeBool:
                                {
                                    BooleanPanel booleanPanel = new BooleanPanel(
                                        fieldDefinition,
                                        queryCondition.getQueryConditionBoolean());
                                    contentPanel.add(booleanPanel, BorderLayout.CENTER);
                                    basePanel = booleanPanel;
                                }
                                break;

                            case Cumulus.FieldTypeInteger:
                                {
                                    // Integer fields split by value interpretation: 6 gives
                                    // TimeOnlyPanel, 5 DateOnlyPanel, 4 DataSizePanel, and any
                                    // other value IntegerPanel.
                                    if (fieldDefinition.getValueInterpretation() == 6)
                                    {
                                        TimeOnlyPanel timeOnlyPanel = new TimeOnlyPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionTimeOnly());

                                        basePanel = timeOnlyPanel;
                                        contentPanel.add(timeOnlyPanel, BorderLayout.CENTER);

                                    } else if (fieldDefinition.getValueInterpretation() == 5)
                                    {
                                        DateOnlyPanel dateOnlyPanel = new DateOnlyPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionDateOnly());

                                        basePanel = dateOnlyPanel;
                                        contentPanel.add(dateOnlyPanel, BorderLayout.CENTER);

                                    } else if (fieldDefinition.getValueInterpretation() == 4)
                                    {
                                        DataSizePanel dataSizePanel = new DataSizePanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionDataSize());

                                        basePanel = dataSizePanel;
                                        contentPanel.add(dataSizePanel, BorderLayout.CENTER);

                                    } else
                                    {
                                        IntegerPanel integerPanel = new IntegerPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionInteger());
                                        basePanel = integerPanel;
                                        contentPanel.add(integerPanel, BorderLayout.CENTER);
                                    }
                                }
                                break;

                            case Cumulus.FieldTypeLong:
                                {
                                    // Long fields with interpretation 4 get DataSizeLongPanel; all
                                    // others get LongPanel.
                                    if (fieldDefinition.getValueInterpretation() == 4)
                                    {
                                        DataSizeLongPanel dataSizeLongPanel = new DataSizeLongPanel(
                                                QueryEditorDialog.this,
                                                fieldDefinition,
                                                multiItemCollection,
                                                queryCondition.getQueryConditionDataSizeLong());
                                        basePanel = dataSizeLongPanel;
                                        contentPanel.add(dataSizeLongPanel, BorderLayout.CENTER);

                                    } else
                                    {
                                        LongPanel longPanel = new LongPanel(
                                                QueryEditorDialog.this,
                                                fieldDefinition,
                                                multiItemCollection,
                                                queryCondition.getQueryConditionLong());
                                        basePanel = longPanel;
                                        contentPanel.add(longPanel, BorderLayout.CENTER);
                                    }
                                }
                                break;

                            case Cumulus.FieldTypeEnum:
                                {
                                    // Enum fields split by interpretation: 8 gives LabelPanel, 9
                                    // RatingPanel, and any other value StringEnumPanel.
                                    if (fieldDefinition.getValueInterpretation() == 8)
                                    {
                                        LabelPanel labelPanel = new LabelPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionLabel());
                                        contentPanel.add(labelPanel, BorderLayout.CENTER);
                                        basePanel = labelPanel;

                                    } else if (fieldDefinition.getValueInterpretation() == 9)
                                    {
                                        RatingPanel ratingPanel = new RatingPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionRating());
                                        contentPanel.add(ratingPanel, BorderLayout.CENTER);
                                        basePanel = ratingPanel;

                                    } else
                                    {
                                        StringEnumPanel stringEnumPanel = new StringEnumPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionStringEnum());
                                        contentPanel.add(stringEnumPanel, BorderLayout.CENTER);
                                        basePanel = stringEnumPanel;
                                    }
                                }
                                break;

                            case Cumulus.FieldTypeDate:
                                {
                                    DatePanel datePanel = new DatePanel(
                                        QueryEditorDialog.this,
                                        fieldDefinition,
                                        multiItemCollection,
                                        queryCondition.getQueryConditionDate());
                                    contentPanel.add(datePanel, BorderLayout.CENTER);
                                    basePanel = datePanel;
                                }
                                break;

                            case Cumulus.FieldTypeBinary:
                                {
                                    // Only the related master and related sub asset fields get a
                                    // panel; any other binary field leaves contentPanel empty and
                                    // basePanel null, so OK passes with no check.
                                    if (fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_MASTER_ASSETS) ||
                                        fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_SUB_ASSETS))
                                    {
                                        AssetXRefPanel assetXRefPanel = new AssetXRefPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionAssetXRef());
                                        contentPanel.add(assetXRefPanel, BorderLayout.CENTER);
                                        basePanel = assetXRefPanel;
                                    }
                                }
                                break;

                            case Cumulus.FieldTypeDouble:
                                {
                                    // Double fields split by interpretation: 2 gives
                                    // ResolutionPanel, 3 LengthInInchPanel, and any other value
                                    // DoublePanel.
                                    if (fieldDefinition.getValueInterpretation() == 2)
                                    {
                                        ResolutionPanel resolutionPanel = new ResolutionPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionResolution());
                                        basePanel = resolutionPanel;
                                        contentPanel.add(resolutionPanel, BorderLayout.CENTER);

                                    } else if (fieldDefinition.getValueInterpretation() == 3)
                                    {
                                        LengthInInchPanel lengthInInchPanel = new LengthInInchPanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionLengthInInch());
                                        basePanel = lengthInInchPanel;
                                        contentPanel.add(lengthInInchPanel, BorderLayout.CENTER);

                                    } else
                                    {
                                        DoublePanel doublePanel = new DoublePanel(
                                            QueryEditorDialog.this,
                                            fieldDefinition,
                                            multiItemCollection,
                                            queryCondition.getQueryConditionDouble());
                                        basePanel = doublePanel;
                                        contentPanel.add(doublePanel, BorderLayout.CENTER);
                                    }
                                }
                                break;
                        }

                        // The container's children changed, so it must be revalidated and
                        // repainted before the new panel shows; checkSize is then called on the
                        // updated layout.
                        contentPanel.revalidate();
                        contentPanel.repaint();
                        checkSize();
                    }
                }
            }
        });

        // Preselection rebuilds the key from the stored condition: in record mode with an empty
        // table name and field UID X it looks up "AssetRecords/X". A hit selects that field, and
        // its panel is built from the existing condition. A miss selects the first sorted field,
        // which replaces the condition's field UID and table name. An empty cache selects nothing
        // and leaves basePanel null.
        String currentTableName = conditionConfiguration.getQueryCondition().getTableName();
        if (Str.isEmpty(currentTableName))
            currentTableName = forCategories ? "Categories" : "AssetRecords";
        String fieldUIDToSwitchTo = currentTableName + '/' + conditionConfiguration.getQueryCondition().getFieldUID().toString();
        if (fieldDefinitionCache.containsKey(fieldUIDToSwitchTo))
        {
            fieldChooser.setSelectedItem(fieldUIDToSwitchTo);
        } else if (fieldItems.length > 0)
        {
            fieldChooser.setSelectedIndex(0);
        }

        // Help opens the topic "d_AddFilterCondition" through Application and leaves the dialog
        // open.
        AbstractAction helpAction = new AbstractAction(
            bundleHelper.getStringFromBundle("queryeditor.generic.help"))
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                Application.getInstance().showHelp("d_AddFilterCondition");
            }
        };

        JButton helpButton = new JButton(helpAction);
        // OK and Cancel use the inherited Enter and Escape actions, so their texts are set
        // afterwards; making OK the default button lets Enter trigger it from anywhere in the
        // dialog.
        final JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
        getRootPane().setDefaultButton(okButton);
        final JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        okButton.setText(bundleHelper.getStringFromBundle("queryeditor.generic.ok"));
        cancelButton.setText(bundleHelper.getStringFromBundle("queryeditor.generic.cancel"));

        // The button order passed is help, a null entry, OK, then Cancel.
        JPanel buttonPanel =
            ComponentHelper.createButtonGroup(new JButton[] { helpButton, null, okButton, cancelButton }, true);
        contentPane.add(buttonPanel,
            new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    //---------------------------------------------------------------------------
	protected boolean processOk()
	{
		// Returns false after showing the InvalidStateException message in an error dialog when
		// the active panel rejects its configuration; with no panel, or a valid one, it returns
		// true.
		if ( basePanel != null ) {
			try {
				basePanel.checkConfiguration();
			}
			catch ( InvalidStateException exception ) {
				JOptionPane.showMessageDialog(
						this,
						exception.getMessage(),
						bundleHelper.getStringFromBundle("queryeditor.generic.error"),
						JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}

		return true;
	}

    //---------------------------------------------------------------------------
    public JPack getPack()
    {
        // Delegates to the condition held by conditionConfiguration, the same object that the
        // chooser and panels were given.
        return conditionConfiguration.getQueryCondition().getPack();
    }

    //---------------------------------------------------------------------------
    private class FieldListCellRenderer
        extends JLabel
        implements ListCellRenderer
    {
        /**
         * Opaque so the selection background set per cell is actually painted; a 1-pixel empty
         * border pads the text.
         */
        private FieldListCellRenderer()
        {
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }

        // implements ListCellRenderer
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Values are cache keys; anything else, such as the null shown while nothing is
            // selected, renders as empty text.
            if (value instanceof String)
            {
                String guid = (String) value;
                setText(fieldDefinitionCache.get(guid).getName(cumulusLanguageID, true, false));
            } else
            {
                setText("");
            }
            // Colors come from the list's selection or normal colors, so the label matches the
            // look and feel of the list.
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            return this;
        }
    }

    /**
     * Reads its settings from a record JPack by key through getOption, each with a default, and
     * keeps the QueryCondition it builds or is given.
     */
    public static class ConditionConfiguration extends RecordPackWrapper
    {
        /**
         * The four keys are built from four-character tags by JPack.buildKey and identify the
         * options read below.
         */
        public static final int KEY_COLLECTION_WINDOW_ID = JPack.buildKey("ColW");
        public static final int KEY_CONDITION = JPack.buildKey("Cond");
        public static final int KEY_CONDITION_ACTION = JPack.buildKey("Acti");
        public static final int KEY_LANGUAGE_ID = JPack.buildKey("Lang");

        /**
         * Maps the integer stored under KEY_CONDITION_ACTION to a constant through find.
         */
        public enum ConditionAction
        {
            EDIT(0),
            GET_DISPLAY_STRING(1),
            GET_QUERY_STRING(2);

            private int id;

            ConditionAction(int id)
            {
                this.id = id;
            }

            /**
             * Linear search over values() comparing ids; an id with no constant, such as 3, throws
             * EnumConstantNotPresentException.
             */
            static public ConditionAction find(int id)
            {
                for (ConditionAction conditionAction : values())
                {
                    if (conditionAction.id == id)
                        return conditionAction;
                }

                throw new EnumConstantNotPresentException(ConditionAction.class, "Invalid id " + id);
            }
        }

        /**
         * Given directly by the first constructor, or built lazily from the pack on the first
         * getQueryCondition and then reused, so later calls return the same object.
         */
        private QueryCondition queryCondition = null;
        private ConditionAction action;

        /**
         * Wraps a new record pack, so the getters return their defaults: the current collection
         * window, EDIT and language ID 1; the condition is the one passed in.
         */
        public ConditionConfiguration(QueryCondition queryCondition)
        {
            super(JPack.newRecordPack());
            this.queryCondition = queryCondition;
        }

        /**
         * Wraps an existing pack; the condition is built from its KEY_CONDITION entry only when
         * first requested.
         */
        public ConditionConfiguration(JPack coreData)
        {
            super(coreData);
        }

        public CollectionWindow getCollectionWindow()
        {
            Application application = Application.getInstance();
            // Falls back to the application's current collection window ID when the pack has no
            // window ID.
            return application.getCollectionWindow(getOption(KEY_COLLECTION_WINDOW_ID, application.getCurrentCollectionWindowID()));
        }

        public JPack getPack()
        {
            return super.getPack();
        }

        public QueryCondition getQueryCondition()
        {
            // With no stored condition, FallbackProvider's record pack is used as the default for
            // the KEY_CONDITION option.
            if (queryCondition == null)
            {
                queryCondition = new QC(getOption(KEY_CONDITION, FallbackProvider.getRecordPack()));
            }
            return queryCondition;
        }

        public ConditionAction getConditionAction()
        {
            // A missing action option resolves to EDIT, whose id is 0.
            return ConditionAction.find(getOption(KEY_CONDITION_ACTION, ConditionAction.EDIT.id));
        }

        public Locale getLocale()
        {
            // A missing language option resolves through LanguageManager with ID 1.
            return LanguageManager.getInstance().getLocale(getOption(KEY_LANGUAGE_ID, 1));
        }

        /**
         * QueryCondition subclass built for conditions read from a configuration pack; it goes
         * through a Saver whose every method is empty, with path "/" and two null arguments.
         */
        private static class QC extends QueryCondition
        {
            protected QC(JPack coreData)
            {
                // The empty Saver means save calls and change notifications on this condition
                // store and announce nothing.
                super(coreData, new Saver()
                {
                    @Override public void save(String path, JPack pack) {}
                    @Override public void addChangeListener(Saver.ChangeListener changeListener) {}
                    @Override public void removeChangeListener(Saver.ChangeListener changeListener) {}
                    @Override public void firePreChange(BaseManager changedBaseManager) {}
                    @Override public void firePostChange(BaseManager changedBaseManager) {}
                }, "/", null, null);
            }
        }
    }
}
