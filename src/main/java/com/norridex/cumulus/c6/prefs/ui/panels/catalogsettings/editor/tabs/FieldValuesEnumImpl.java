/*
 * Edits an enumerated catalog field's initial and fallback values as checkable lists of the
 * field's enum entries. A value is stored as the comma-separated integer keys of the checked
 * entries. fillModel turns a stored string into checked items; each list's change listener turns
 * the checked items back into a string. Both lists are built lazily together on first request.
 * They refill from catalogField whenever they are shown, and multipleValuesStateChanged keeps
 * their single or multiple selection mode in step with the field.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItemImpl;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class FieldValuesEnumImpl extends FieldValuesPlainImpl {
    private static final Logger log = Logging.getLogger(FieldValuesEnumImpl.class);

    /**
     * Null until init runs. Its nullness doubles as the flag for whether both lists exist.
     */
    private CheckableList initialValueList;
    private CheckableList fallbackValueList;

    public FieldValuesEnumImpl(FieldEditorDialog fieldEditorDialog) {
        super(fieldEditorDialog);
    }

    /**
     * Builds both lists at once, so whichever getter the layout calls first, the other list also
     * exists afterwards.
     */
    private void init() {
        if (initialValueList == null) {
            initInitialValuesList();
            initFallbackValuesList();
        }
    }

    protected boolean hasInitialValue() {
        return true;
    }

    /**
     * The layout overrides below let the initial-value list fill its cell and take all spare space
     * in both directions, with its label pinned to the top left.
     */
    protected int getInitialValueComponentFill() {
        return GridBagConstraints.BOTH;
    }

    protected int getInitialValueLabelOrientation() {
        return GridBagConstraints.NORTHWEST;
    }

    protected Insets getInitialValueComponentInsets() {
        return new Insets(4, 5, 0, 5);
    }

    protected double getInitialValueComponentWeightHorizontal() {
        return 1.0;
    }

    protected double getInitialValueComponentWeightVertical() {
        return 1.0;
    }

    /**
     * Both lists are placed in scroll panes, so a long enum list scrolls instead of stretching the
     * dialog.
     */
    protected boolean needsScrollPaneForFallbackValueComponent() {
        return true;
    }

    protected boolean needsScrollPaneForInitialValueComponent() {
        return true;
    }

    protected JComponent getInitialValueComponent() {
        init();
        return initialValueList;
    }

    protected JComponent getFallbackValueComponent() {
        init();
        return fallbackValueList;
    }

    private void initInitialValuesList() {
        final CheckableModel listModel = new CheckableModel();
        // The selection mode follows the field's current multiple-values setting; later changes
        // arrive through multipleValuesStateChanged.
        initialValueList = new CheckableList(listModel, catalogField.isMultipleValuesStringEnum());
        initialValueList.setVisibleRowCount(2);

        fillModel(listModel, catalogField.getInitialValue());

        initialValueList.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int count = listModel.getSize();
                // Items are collected in model order, not click order. With keys [1,2,5], checking
                // 5 and then 1 writes "1,5".
                List<CheckableItemWithKey> activeEntries = new ArrayList<CheckableItemWithKey>(count);
                for (int i = 0; i < count; i++) {
                    CheckableItemWithKey currentItem = (CheckableItemWithKey) listModel.getElementAt(i);
                    if (currentItem.isActive()) {
                        activeEntries.add(currentItem);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (CheckableItemWithKey checkableItemWithKey : activeEntries) {
                    if (sb.length() > 0)
                        sb.append(',');
                    sb.append(checkableItemWithKey.getKey().intValue());
                }
                catalogField.setInitialValue(sb.toString());
            }
        });
        initialValueList.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Refills on every change of showing state, hidden as well as shown, so the list
                // reflects values changed elsewhere in the dialog.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0) {
                    // Clearing first keeps the refill from adding every entry a second time.
                    listModel.clear();
                    fillModel(listModel, catalogField.getInitialValue());
                }
            }
        });
    }

    private void initFallbackValuesList() {
        final CheckableModel listModel = new CheckableModel();
        fallbackValueList = new CheckableList(listModel, catalogField.isMultipleValuesStringEnum());
        fallbackValueList.setVisibleRowCount(2);

        fillModel(listModel, catalogField.getFallbackValue());

        fallbackValueList.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int count = listModel.getSize();
                // Same serialisation as the initial-value list, written to the fallback value
                // instead.
                List<CheckableItemWithKey> activeEntries = new ArrayList<CheckableItemWithKey>(count);
                for (int i = 0; i < count; i++) {
                    CheckableItemWithKey currentItem = (CheckableItemWithKey) listModel.getElementAt(i);
                    if (currentItem.isActive()) {
                        activeEntries.add(currentItem);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (CheckableItemWithKey checkableItemWithKey : activeEntries) {
                    if (sb.length() > 0)
                        sb.append(',');
                    sb.append(checkableItemWithKey.getKey().intValue());
                }
                catalogField.setFallbackValue(sb.toString());
            }
        });
        fallbackValueList.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0) {
                    listModel.clear();
                    fillModel(listModel, catalogField.getFallbackValue());
                }
            }
        });
    }

    /**
     * Builds one item per enum key in getEnumKeys order and checks those whose key appears in the
     * stored string. For example, with keys [1,2,5] and "5,1", items 1 and 5 are checked. A null
     * string checks nothing.
     */
    private void fillModel(CheckableModel listModel, String values) {
        List<Integer> initialVals = new ArrayList<Integer>();
        if (values != null) {
            for (StringTokenizer tokenizer = new StringTokenizer(values, ","); tokenizer.hasMoreTokens(); ) {
                try {
                    // Tokens are not trimmed, so " 5" fails like any other non-integer token. It
                    // is logged and skipped, and the remaining tokens still load.
                    initialVals.add(Integer.valueOf(tokenizer.nextToken()));
                } catch (NumberFormatException e) {
                    log.warn(e.getMessage(), e);
                }
            }
        }
        CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer = catalogField.getCatalogFieldEnumListValueContainer();
        List<Integer> enumKeys = catalogFieldEnumListValueContainer.getEnumKeys();
        for (Integer key : enumKeys) {
            String enumName = catalogFieldEnumListValueContainer.getEnumName(key, Preferences.CUMULUS_LANGUAGE_ID);
            CheckableItemWithKey checkableItemWithKey = new CheckableItemWithKey(key, enumName);
            // Stored keys that are not among the enum keys are dropped silently; they will not be
            // written back on the next change.
            if (initialVals.contains(key)) {
                checkableItemWithKey.setActive(true);
            }
            listModel.addCheckableItem(checkableItemWithKey);
        }
    }

    /**
     * Either list may not be built yet, hence the null checks. Lists built later read the mode
     * from the field themselves.
     */
    void multipleValuesStateChanged() {
        final boolean multipleValuesStringEnum = catalogField.isMultipleValuesStringEnum();
        if (initialValueList != null)
            initialValueList.setMultipleValues(multipleValuesStringEnum);
        if (fallbackValueList != null)
            fallbackValueList.setMultipleValues(multipleValuesStringEnum);
    }

    /**
     * Keeps its own checked flag and ties each item to the enum key used for storage.
     */
    private static class CheckableItemWithKey extends CheckableItemImpl {
        private boolean active;
        private final String enumName;
        private final Integer key;
        public CheckableItemWithKey(Integer key, String enumName) {
            this.enumName = enumName;
            this.key = key;
            active = false;
        }

        @Override
        public boolean isActive() {
            return active;
        }

        public void setActive(boolean value) {
            this.active = value;
        }

        public String getLabel() {
            return enumName;
        }

        public Integer getKey() {
            return key;
        }

        /**
         * Equality and hash use only the key, so two items with the same key but different labels
         * count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CheckableItemWithKey that = (CheckableItemWithKey) o;

            return key.equals(that.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }
}
