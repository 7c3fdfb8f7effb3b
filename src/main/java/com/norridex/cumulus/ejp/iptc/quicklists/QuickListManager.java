/*
 * Keeps per-key quick lists of reusable strings in memory and persists them as serialized string
 * lists inside a JPack of editor preferences. The registry map is loaded lazily on the first popup
 * request through initialize and readCoreData, and written back through writeCoreData by
 * saveQuickLists or exportData. The two getPopupMenu variants build menus from a set's current
 * contents: picking an entry fills a text component or appends to a list model. The edit item
 * opens a QuickListEditor on that same set, so edits and additions reach the registry without
 * copying.
 */
package com.norridex.cumulus.ejp.iptc.quicklists;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ejp.iptc.panels.DataManager;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class QuickListManager {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(QuickListManager.class.getClassLoader());

    private static final Logger log = Logging.getLogger(QuickListManager.class);
    
    /**
     * Keys of the individual quick lists; a key passed to getPopupMenu becomes the registry key,
     * and writeCoreData uses the registry key as the item key in the preferences JPack.
     */
    public static final int DATE_AND_STATUS_CITY = 1;
    public static final int DATE_AND_STATUS_PROVINCE_STATE = 2;
    public static final int DATE_AND_STATUS_COUNTRY_CODE = 3;
    public static final int DATE_AND_STATUS_COUNTRY = 4;
    public static final int DATE_AND_STATUS_ORG_TRANS_REF = 5;
    public static final int DATE_AND_STATUS_ORIGINATING_PROGRAM = 6;
    public static final int DATE_AND_STATUS_PROGRAM_VERSION = 7;
    public static final int DATE_AND_STATUS_FIXTURE_ID = 8;
    public static final int DATE_AND_STATUS_SERVICE_ID = 9;
    public static final int DATE_AND_STATUS_EDIT_STATUS = 10;
    public static final int DATE_AND_STATUS_URGENCY = 11;
    public static final int DATE_AND_STATUS_OBJECT_CYCLE = 12;
    public static final int DATE_AND_STATUS_REFERENCE_SERVICE = 13;
    public static final int DATE_AND_STATUS_REFERENCE_NUMBER = 14;
    public static final int CATEGORIES_AND_KEYWORDS_CREDITS = 15;    
    public static final int CATEGORIES_AND_KEYWORDS_SOURCE = 16;
    public static final int CATEGORIES_AND_KEYWORDS_COPYRIGHT_NOTICE = 17;
    public static final int CATEGORIES_AND_KEYWORDS_BYLINE_TITLE = 18;
    public static final int CATEGORIES_AND_KEYWORDS_CAPTION_WRITER = 19;
    public static final int CATEGORIES_AND_KEYWORDS_IPTC_CATEGORIES = 20;
    public static final int CAPTION_OBJECT_NAME = 21;
    public static final int CAPTION_HEADLINE = 22;
    public static final int CAPTION_BYLINE = 23;
    public static final int CAPTION_TEXTAREA_INSTRUCTIONS = 24;
    public static final int CATEGORIES_AND_KEYWORDS_KEYWORDS_LIST = 25;
    public static final int CATEGORIES_AND_KEYWORDS_SUPPLEMENTAL_CATEGORIES = 26;
    public static final int CAPTION_CAPTION = 27;
    
    /**
     * Maps a list key to its strings and stays null until initialize runs. Sets are TreeSets
     * ordered by the default-locale Collator, so strings it compares as equal are stored once, and
     * these same set objects are handed to menu listeners and editors.
     */
    private Map<Integer, Set<String>> registry = null;

    private DataManager dataManager;

    public QuickListManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public JPopupMenu getPopupMenu(int key, final JTextComponent field) {
        // Lazy load; saveQuickLists writes nothing while this is still null.
        if(registry == null){
            initialize();
        }
        final Integer keyObj = Integer.valueOf(key);
        Set<String> dataList = registry.get(keyObj);
        // An unknown key gets an empty set that is registered at once, so entries added through
        // this menu's listeners land in the registry.
        if(dataList == null){
            dataList = new TreeSet<String>(Collator.getInstance());
            registry.put(keyObj, dataList);
        }
        JPopupMenu popupMenu = new JPopupMenu();
        // Snapshot in collator order; the menu shows the set as it is now, and later changes
        // appear only in the next menu built.
        final String[] data = dataList.toArray(new String[dataList.size()]);
        int size = data.length;
        // With more than ten entries, items are split into submenus of ten, each titled with
        // prefixes of its first and last entry. The prefix length is lastDiff + 1, where lastDiff
        // is the first differing position between a group's tenth entry and the next group's
        // first, so neighbouring titles differ; the first group's start uses the initial 2, i.e.
        // three characters. Example: 25 entries give groups 0-9, 10-19 and 20-24, and if entry 9
        // is "apple" and entry 10 "apricot", findDiff returns 2, so the first title ends "app" and
        // the second starts "apr".
        if(size > 10){
            int startIdx = 0;
            int lastDiff = 2;
            while (size > startIdx) {
                final String start = extractContent(data, startIdx, lastDiff + 1);
                String end;
                // The last group, which may hold fewer than ten entries, ends with the final entry
                // and reuses the previous lastDiff, since no following entry exists to compare
                // with.
                if (startIdx + 10 >= size) {
                    end = extractContent(data, size - 1, lastDiff + 1);
                } else {
                    lastDiff = findDiff(data, startIdx + 9, startIdx + 10);
                    end = extractContent(data, startIdx + 9, lastDiff + 1);
                }
                String text = start + "..." + end;
                JMenu jMenu = new JMenu(text);
                for(int i = startIdx; (i < startIdx + 10 && i < size); i++) {
                    final String item = data[i];
                    // Labels are cut to 64 characters plus "..."; the listener still writes the
                    // full entry into the field.
                    final String label = item.length() > 64 ? item.substring(0, 64) + "..." : item;
                    final JMenuItem menuItem = new JMenuItem(label);
                    menuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            field.setText(item);
                        }
                    });
                    jMenu.add(menuItem);
                }
                popupMenu.add(jMenu);
                startIdx = startIdx + 10;
            }
        } else {
            for(String item : data){
                final String label = item.length() > 64 ? item.substring(0, 64) + "..." : item;
                JMenuItem menuItem = new JMenuItem(label);
                menuItem.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        field.setText(item);
                    }
                });
                popupMenu.add(menuItem);
            }
        }
        // Separator only when entries or submenus precede it, so an empty list shows just the
        // action items.
        if(popupMenu.getSubElements().length > 0){
            popupMenu.addSeparator();
        }
        // Offered only if the field has text when the menu is built; the text is read again on
        // click, and empty text at that point is ignored.
        if (!Str.isEmpty(field.getText())) {
            JMenuItem addToList = new JMenuItem(bundleHelper.getStringFromBundle("iptc.dialog.quicklist.menu.addto.label", false));
            final Set<String> dataListCopy = dataList;
            addToList.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    String text = field.getText();
                    if(!Str.isEmpty(text)){
                        dataListCopy.add(text);
                    }
                }
            });
            popupMenu.add(addToList);
        }
        JMenuItem editList = new JMenuItem(bundleHelper.getStringFromBundle("iptc.dialog.quicklist.menu.edit.label", false));
        // The editor receives the registry's own set, so confirmed edits are seen by the next menu
        // and by saving.
        editList.addActionListener(new EditorActionListener(dataList, bundleHelper));
        popupMenu.add(editList);
        return popupMenu;
    }

    /**
     * Same grouping as the text-field variant, but picking an entry appends it to the list's
     * model, which must be a DefaultListModel such as SetListModel or the cast fails on click;
     * labels are not shortened and there is no add item.
     */
    public JPopupMenu getPopupMenu(int key, final JList field) {
        if(registry == null){
            initialize();
        }
        final Integer keyObj = Integer.valueOf(key);

        Set<String> dataList = registry.get(keyObj);
        if(dataList == null){
            dataList = new TreeSet<String>(Collator.getInstance());
            registry.put(keyObj, dataList);
        }

        JPopupMenu popupMenu = new JPopupMenu();
        final String[] data = dataList.toArray(new String[dataList.size()]);
        int size = data.length;
        if(size > 10){
            int startIdx = 0;
            int lastDiff = 2;
            while (size > startIdx) {
                final String start = extractContent(data, startIdx, lastDiff + 1);
                String end;
                //if the startIdx is the start of the last group
                if (startIdx + 10 >= size) {
                    //use the last element of the data
                    end = extractContent(data, size - 1, lastDiff + 1);
                } else {
                    //find the difference of the last 2 elements of the current group
                    lastDiff = findDiff(data, startIdx + 9, startIdx + 10);
                    end = extractContent(data, startIdx + 9, lastDiff + 1);
                }
                String text = start + "..." + end;
                JMenu jMenu = new JMenu(text);
                for(int i = startIdx; (i < startIdx + 10 && i < size); i++) {
                    final String s = data[i];
                    JMenuItem menuItem = new JMenuItem(s);
                    menuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ((DefaultListModel)field.getModel()).addElement(s);
                        }
                    });
                    jMenu.add(menuItem);
                    
                }
                popupMenu.add(jMenu);
                startIdx = startIdx + 10;
            }
        } else {
            for(final String s : data){
                JMenuItem menuItem = new JMenuItem(s);
                menuItem.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((DefaultListModel)field.getModel()).addElement(s);
                    }
                });
                popupMenu.add(menuItem);
            }
        }
        if(popupMenu.getSubElements().length > 0){
            popupMenu.addSeparator();
        }
        JMenuItem editList = new JMenuItem(bundleHelper.getStringFromBundle("iptc.dialog.quicklist.menu.edit.label", false));
        editList.addActionListener(new EditorActionListener(dataList, bundleHelper));
        popupMenu.add(editList);
        return popupMenu;
    }
    
    /**
     * Replaces the registry with an empty map before loading, so a failure in the lookup or read
     * is logged and leaves whatever lists were read so far instead of a null registry. Calling it
     * again discards unsaved in-memory changes.
     */
    public void initialize() {
        registry = new HashMap<Integer, Set<String>>();
        try {
            GeneralEJPRegistry generalEJPRegistry = RegistryManager.getInstance().getGeneralEJPRegistry();
            JPack data = generalEJPRegistry.getPreferencesAsJPack(dataManager.getCumulusSession(), "com.norridex.cumulus.ejp.iptceditor");
            readCoreData(data);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
        if(registry == null){
            registry = new HashMap<Integer, Set<String>>();
        }
    }

    /**
     * Walks every pack item, deserializing the string collection stored under the fixed data id
     * and putting it under the item's key, which replaces any set already there; keys absent from
     * the pack keep their sets. Replaced sets are new objects, so menus built earlier keep editing
     * the old ones. Items without that data are skipped, and any failure on one item, including a
     * rejected class, skips just that item silently.
     */
    private void readCoreData(JPack data) {
        int counter = data.countItems();
        for (int i = 0; i < counter; i++) {
            try {
                int dataKey = data.getIndKey(i);
                byte[] coreData = data.getItemData(dataKey, 1115255909);
                if (coreData != null) {
                    ObjectInputStream ois = createListInputStream(coreData);
                    try {
                        // Unchecked cast; resolveClass below admits only ArrayList and String,
                        // which matches what writeCoreData writes.
                        Collection<String> values = (Collection<String>) ois.readObject();
                        ois.close();
                        Set<String> newData = new TreeSet<String>(Collator.getInstance());
                        newData.addAll(values);
                        registry.put(dataKey, newData);
                    } finally {
                        ois.close();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Resolves only ArrayList and String; any other class named in the stream raises
     * InvalidClassException before it is loaded, which readCoreData treats as an unreadable item.
     */
    private static ObjectInputStream createListInputStream(byte[] coreData) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(coreData)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in quick list data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Reads the stored preferences first and writes the lists into that pack, so other items in
     * the same preferences are kept.
     */
    public void saveQuickLists() {
        if (null != registry) {
            CumulusSession cumulusSession = dataManager.getCumulusSession();
            GeneralEJPRegistry generalEJPRegistry = RegistryManager.getInstance().getGeneralEJPRegistry();
            JPack data = generalEJPRegistry.getPreferencesAsJPack(cumulusSession, "com.norridex.cumulus.ejp.iptceditor");
            writeCoreData(data);
            generalEJPRegistry.setPreferences(cumulusSession, "com.norridex.cumulus.ejp.iptceditor", data);
        }
    }

    /**
     * Packs all non-empty lists into a fresh record pack; the registry must already be
     * initialized, since writeCoreData reads it directly.
     */
    public byte[] exportData() {
        JPack pack = JPack.newRecordPack();
        writeCoreData(pack);
        return pack.getData();
    }

    /**
     * Merges lists from exported bytes: each key in the data replaces the current set for that
     * key, and other keys stay. Needs an initialized registry; errors on single items are
     * swallowed by readCoreData.
     */
    public void importData(byte[] data) throws CumulusException {
        JPack pack = JPack.newRecordPack();
        pack.initializeFromData(data);
        readCoreData(pack);
    }

    /**
     * Serializes each non-empty set as an ArrayList in collator order under the fixed data id; an
     * empty set deletes its key from the pack, so a cleared list does not come back on load. A
     * failure on one entry is swallowed and the rest are still written.
     */
    private void writeCoreData(JPack data) {
        Set<Map.Entry<Integer, Set<String>>> entrySet = registry.entrySet();
        for (Map.Entry<Integer, Set<String>> entry : entrySet) {
            try {
                Integer key = entry.getKey();
                Set<String> value = entry.getValue();
                if (!value.isEmpty()) {
                    ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(byteout);
                    try {
                        List<String> tmp = new ArrayList<String>(value);
                        oos.writeObject(tmp);
                        oos.flush();
                        oos.close();
                        byte[] coreData = byteout.toByteArray();
                        data.putItemData(key, 1115255909, coreData);
                    } finally {
                        oos.close();
                    }
                } else {
                    data.deleteItem(key);
                }
            } catch (Throwable e) {
            }
        }        
    }

    /**
     * Returns the first endIdx characters of the entry, or the whole entry if it is not longer;
     * endIdx is a length, not an index.
     */
    private String extractContent(String[] data, int idx, int endIdx) {
        if (data[idx].length() > endIdx) {
            return data[idx].substring(0, endIdx);
        } else {
            return data[idx];
        }
    }

    // Index of the first differing character of the two entries, bounded by the shorter one
    private int findDiff(String[] data, int firstIdx, int secondIdx) {
        int result = -1;
        char[] firstChars = data[firstIdx].toCharArray();
        char[] secondChars = data[secondIdx].toCharArray();
        // Starting at -1 makes the first pass check position 0. The loop stops at a mismatch or
        // when the next position would reach the end of either string, so the result is at most
        // the shorter length minus one: "ab" vs "abc" gives 1, "apple" vs "apricot" gives 2.
        do {
            result++;
        } while (firstChars.length > result + 1 && secondChars.length > result + 1 && firstChars[result] == secondChars[result]);
        return result;
    }

    /**
     * Adds only to an existing list; keys with no set yet and null or empty arrays are ignored.
     * Requires the registry to be loaded.
     */
    public void add(int key, String[] values) {
        Set<String> dataList = registry.get(key);
        if(dataList !=null && values != null && values.length > 0){
            dataList.addAll(Arrays.asList(values));
        }
    }

    /**
     * Opens a QuickListEditor over a list and, only when it ends with OK, replaces the set's
     * contents in place with the edited entries, so the set object held by the registry and other
     * menus stays the same and keeps its collator ordering.
     */
    private static class EditorActionListener implements ActionListener {

        private final Set<String> dataList;
        private BundleHelper bundleHelper;

        public EditorActionListener(Set<String> dataList, BundleHelper bundleHelper) {
            this.dataList = dataList;
            this.bundleHelper = bundleHelper;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            QuickListEditor qle = new QuickListEditor(null, bundleHelper.getStringFromBundle("iptc.dialog.quicklist.editor.title.label", false), true, dataList);
            qle.showDialogAndKeepMinimumSize(new Dimension(300, 200));
            if(qle.isDoneWithOk()){
                Set<String> entries = qle.getEntries();
                // Clear then addAll instead of assigning, because the registry holds this exact
                // set.
                dataList.clear();
                dataList.addAll(entries);
            }
        }
    }
}
