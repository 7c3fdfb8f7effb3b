/*
 * Builds a Swing panel that edits a category query condition in place. Three radios choose
 * has-value, has-no-value or is-assigned-to, and a category tree lets the user pick the categories
 * to match. The tree starts from the condition's categories and writes its whole selection back
 * whenever it changes, while the radios' shared listener writes the match mode. The tree reads
 * categories through RecordFieldImitator, a record field whose saves are dropped, and
 * checkConfiguration leaves validation to the condition.
 */
package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.categorytree.CategoryTreePanel;
import com.norridex.common.utils.ui.swing.widgets.categorytree.TreeDataProviderMultiCategoryItemCollection;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.dialog.utils.DnDHelper;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.prefs.QueryConditionCategories;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;

public class CategoriesPanel extends BasePanel
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(StringEnumPanel.class.getClassLoader(),
        "queryeditor");
    private MultiItemCollection          multiItemCollection;
    private MultiCategoryItemCollection  multiCategoryItemCollection;
    private QueryConditionCategories     queryConditionCategories;
    private FieldDefinition              fieldDefinition;

    public CategoriesPanel(FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection,
                           MultiCategoryItemCollection multiCategoryItemCollection,
                           QueryConditionCategories queryConditionCategories)
    {
        this.fieldDefinition = fieldDefinition;
        this.multiItemCollection = multiItemCollection;
        this.multiCategoryItemCollection = multiCategoryItemCollection;
        this.queryConditionCategories = queryConditionCategories;

        // initComponents reads queryConditionCategories and the collections, so all fields must be
        // set before this call.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());

        int                                 row = 0;
        // The initial radio state comes from this mode; a mode other than these three leaves every
        // radio unselected.
        QueryConditionCategories.MatchMode  matchMode = queryConditionCategories.getMatchMode();
        final JRadioButton radioHasValue =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                             matchMode == QueryConditionCategories.MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        final JRadioButton radioHasNoValue =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                             matchMode == QueryConditionCategories.MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        final JRadioButton radioContains =
            new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.categories.isassignedto"),
                             matchMode == QueryConditionCategories.MatchMode.CONTAINS);
        add(radioContains, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioContains);
        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Only SELECTED events are handled, so the deselected radio causes no write; the
                // mode is has-value, then has-no-value, and CONTAINS for any other selection.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    queryConditionCategories.setMatchMode(radioHasValue.isSelected()
                                                          ? QueryConditionCategories.MatchMode.HAS_VALUE
                                                          : radioHasNoValue.isSelected()
                                                            ? QueryConditionCategories.MatchMode.HAS_NO_VALUE
                                                            : QueryConditionCategories.MatchMode.CONTAINS);
                }
            }
        };
        // The radios do not enable or disable the tree, so categories can be picked whichever mode
        // is chosen.
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioContains.addItemListener(listener);

        // Tree panel for categories management
        Map<Integer, Set<Integer>> categoryIDMap =
            CollectionUtilities.toCatalogSpecificIDs(queryConditionCategories.getCategories());
        // CollectionUtilities.toCatalogSpecificIDs converts the condition's categories into a map
        // of integer ID sets. The same map gives the tree its initial selection and, on the next
        // line, the categories to select and expand. The data provider receives a
        // RecordFieldImitator and the result of clone(false) on the category collection, not the
        // collection passed in.
        final CategoryTreePanel categoryTreePanel =
            new CategoryTreePanel(true,
                                  new TreeDataProviderMultiCategoryItemCollection(new RecordFieldImitator(),
                                                                                  (MultiCategoryItemCollection) multiCategoryItemCollection.clone(false)),
                                  null, categoryIDMap);
	    categoryTreePanel.getRootNode().setSelectedExpandedCategories(categoryIDMap, true, true);
        // Each change replaces the condition's categories with the tree's full current selection
        // instead of applying only the single change.
        categoryTreePanel.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                queryConditionCategories.setCategories(categoryTreePanel.getSelectedCategories());
            }
        });
	    // Drag-and-drop support for the tree is installed by DnDHelper, which receives the panel's
	    // item collection.
	    DnDHelper.installDndHandlerCategories(categoryTreePanel, multiItemCollection);

        // Weights of 1.0 with BOTH fill give the tree the panel's spare space, and the left inset
        // of 20 indents it under the radios.
        add(categoryTreePanel, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.BOTH, new Insets(0, 20, 5, 5), 0, 0));

        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.categories.subtitle")));
    }

    @Override
    public void checkConfiguration() throws InvalidStateException
    {
        // Validation is done by the condition; an InvalidStateException from it reaches the caller
        // unchanged.
        queryConditionCategories.checkConfiguration(null);
    }

    /**
     * A minimal RecordField for the tree data provider, built on a new record pack with a saver
     * whose save method does nothing, so any save it triggers is dropped.
     */
    private static class RecordFieldImitator extends RecordField
    {
        protected RecordFieldImitator()
        {
            super(JPack.newRecordPack(), new PreferencesImpl.SaverAdapter()
            {
                public void save(final String type, final JPack pack)
                {
                }
            }, "", null, null);
        }

        /**
         * Always reports that the preferred language is used, so the language comes from
         * getPreferredLanguageID.
         */
        public boolean isUsePreferredLanguage()
        {
            return true;
        }

        public int getPreferredLanguageID()
        {
            // Reads the language from PlatformUtils each time it is asked rather than storing it
            // at construction.
            return PlatformUtils.getDynamicFieldValueLanguage();
        }
    }
}
