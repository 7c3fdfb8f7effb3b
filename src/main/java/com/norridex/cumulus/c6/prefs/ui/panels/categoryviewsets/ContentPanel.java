/*
 * Shows a category view set's settings as a two-entry icon list on the left (info window and
 * category tree) with the matching sub-panel on the right. Sub-panels are registered once under
 * the icon indexes, plus -1 for an empty placeholder, and the list's selection listener swaps the
 * registered panel into contentPanel. The initial entry comes from a jump target named by the
 * preferences dialog, otherwise from the index last saved in a per-package Preferences node, which
 * the close listener writes back. Jump target names are derived by reflection from this class's
 * ICONLIST_ constant names when the class loads.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.iconlist.DefaultListItem;
import com.norridex.common.utils.ui.swing.widgets.iconlist.IconList;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.CategoryViewSets;
import com.norridex.cumulus.c6.prefs.ui.panels.categoryviewsets.tabs.CategoryTree;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.ReconfigurablePanel;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContentPanel extends ReconfigurablePanel implements BaseSubView {

    // i18n
    private final static BundleHelper bundleHelper = BundleHelper.getInstance(ContentPanel.class
        .getClassLoader(), "preferences");

    // persistance key ~LRU = last recently used
    private final static String LRU_SELECTED_VIEW = "LRU_SELECTED_VIEW";
    private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());

    // Categoryviews can open by jumping into the panel
    private static final int ICONLIST_CATEGORY_INFO_WINDOW = 0;
    private static final int ICONLIST_CATEGORY_TREE = 1;
    /**
     * Maps each ICONLIST_ constant name, minus its prefix, to its value; for example,
     * "CATEGORY_TREE" maps to 1. The static block fills it once.
     */
    private static final Map<String, Integer> JUMP_TO_MANAGER = new HashMap<String, Integer>();

    // shared
    private JPanel contentPanel;
    private CategoryViewSet categoryViewSet;
    private CategoryViewSets categoryViewSets;
    // GUI stuff
    private JPanel setPropertiesPanel;
    private IconList iconList;

    static {
        Class clazz = ContentPanel.class;
        Field[] fields = clazz.getDeclaredFields();
        String iconListPrefix = "ICONLIST_";
        // Any static field whose name starts with ICONLIST_ becomes a jump target, so a new list
        // entry only needs a constant with that prefix and a matching int value.
        for (Field field : fields) {
            String sName = field.getName();
            if (sName.startsWith(iconListPrefix)) {
                String name = sName.substring(iconListPrefix.length());
                try {
                    // The fields are static, so the null instance argument is enough for getInt.
                    JUMP_TO_MANAGER.put(name, field.getInt(null));
                } catch (SecurityException e) {
                    // can't be happen by static
                } catch (IllegalAccessException e) {
                    // can't be happen by static
                }
            }
        }
    }

    public ContentPanel(CategoryViewSets categoryViewSets, CategoryViewSet categoryViewSet) {
        super();
        this.categoryViewSets = categoryViewSets;
        this.categoryViewSet = categoryViewSet;

        // LRU
        registerPanels();
        categoryViewSets.getPreferences().addCloseListener(new CloseListener() {
            public void closing(CloseEvent event) {
                int selectedItem;
                if (iconList != null) {
                    selectedItem = iconList.getSelectedIndex();
                    // -1 means nothing is selected; in that case the previously stored index is
                    // kept.
                    if (selectedItem != -1) {
                        preferencesLRU.putInt(LRU_SELECTED_VIEW, selectedItem);
                    }
                }
            }

            public void closed(CloseEvent event) {
            }
        });

        setLayout(new GridBagLayout());
        iconList = new IconList(getClass().getName());

        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle(
            "prefs.dialog.categoryviewsets.iconlist.application.infowindow.label"),
            bundleHelper.getImageIconFromBundle(
                "prefs.dialog.categoryviewsets.iconlist.application.thumbnails.image")));
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle(
            "prefs.dialog.categoryviewsets.iconlist.application.tree.label"), bundleHelper
            .getImageIconFromBundle("prefs.dialog.categoryviewsets.iconlist.application.tree.image")));
        // Two rows match the two items added above.
        iconList.setVisibleRowCount(2);

        JScrollPane scrollPane = new JScrollPane(iconList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.VERTICAL, new Insets(0, 3, 0, 0), 0, 0));

        // It is created before the listener is attached and before the first selection, since the
        // listener fills it right away.
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());

        setPropertiesPanel = buildSetPropertiesPanel();
        add(setPropertiesPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

        iconList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selection = iconList.getSelectedIndex();

                switch (selection) {
                case ICONLIST_CATEGORY_INFO_WINDOW:
                    contentPanel.removeAll();
                    contentPanel.add(getPanel(ICONLIST_CATEGORY_INFO_WINDOW), BorderLayout.CENTER);
                    break;
                case ICONLIST_CATEGORY_TREE:
                    contentPanel.removeAll();
                    contentPanel.add(getPanel(ICONLIST_CATEGORY_TREE), BorderLayout.CENTER);
                    break;
                default:
                    contentPanel.removeAll();
                    // Any other index, including -1 when the selection is cleared, shows the
                    // placeholder registered under -1.
                    contentPanel.add(getPanel(-1), BorderLayout.NORTH);
                    break;
                }

                contentPanel.validate();
                contentPanel.repaint();
                // Lets the dialog resize after the right-hand content changes.
                categoryViewSets.getPreferences().checkSize();
            }
        });
        int jumpToPosition = 0;
        String jumpTo = categoryViewSets.getPreferences().popJumpToTarget();
// Breaking out of this labeled block stops at the first key equal to the jump target. A non-empty
// target that matches no key leaves position 0, and the saved LRU index is used only when no
// target is given. For example, the target "CATEGORY_INFO_WINDOW" selects 0, and "TREE" also ends
// at 0 because no key equals it.
FOUND_SECION: 
        {
            if (!Str.isEmpty(jumpTo)) {
                for (Map.Entry<String, Integer> entry : JUMP_TO_MANAGER.entrySet()) {
                    String key = entry.getKey();
                    if (key.equals(jumpTo)) {
                        jumpToPosition = entry.getValue();
                        break FOUND_SECION;
                    }
                }
            } else {
                jumpToPosition = preferencesLRU.getInt(LRU_SELECTED_VIEW, 0);
            }
        }
        // Setting the index fires the selection listener, which puts the first panel into
        // contentPanel; if the saved index fails, item 0 is selected instead.
        try {
            iconList.setSelectedIndex(jumpToPosition);
        } catch (Exception e) {
            iconList.setSelectedIndex(0);
        }
        // It is added after the initial selection, so it already holds the selected panel when
        // placed.
        add(contentPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    }

    private JPanel buildSetPropertiesPanel() {
        // GUI stuff
        JPanel result = new JPanel(new BorderLayout());
        return result;
    }

    /**
     * Toggles the properties panel and every registered panel, including panels not currently
     * shown.
     */
    public void setChildsEnabled(boolean value) {

        if (setPropertiesPanel != null) {
            ComponentHelper.setEnabledRecursive(setPropertiesPanel, value);
        }
        for (JPanel panel : panelRegistry.values()) {
            ComponentHelper.setEnabledRecursive(panel, value);
        }

    }

    public void destroy() {
        this.removeAll();
    }

    public CategoryViewSets getCategoryViewSets() {
        return categoryViewSets;
    }

    /**
     * The index keys must equal the ICONLIST_ constants that the selection listener switches on;
     * the -1 entry is the fallback panel for any other selection.
     */
    private void registerPanels() {
        registerPanel(ICONLIST_CATEGORY_INFO_WINDOW, new TableChooserPanel(categoryViewSets,
            categoryViewSet));
        registerPanel(ICONLIST_CATEGORY_TREE, new CategoryTree(this, categoryViewSet));

        registerPanel(-1, new JPanel());
    }

    public CategoryViewSet getCategoryViewSet() {
        return categoryViewSet;
    }

}
