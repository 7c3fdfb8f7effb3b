package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArraySet;

public class BaseManager {
    /**
     * Read once when the class loads. It only switches the console tracing in ChangeManagerImpl.
     */
    private static boolean USE_CHANGE_LOGGING = Configuration.getBooleanValue("PrefsUseAdvancedFieldView");

    /** Supported pack types. */
    public static final int TYPE_NATIVE = 0;
    public static final int TYPE_EJP = 1;

    /** Core data pack instance which will be returned by {@link #getPack()}. */
    protected JPack coreData;

    /** Additional packs like sub-children will be stored and managed here. */
    protected Map<Integer, ObjContainer> objRegister = new HashMap<Integer, ObjContainer>();

    /** List of all listeners, which should be informed on pack saving. */
    protected Set<PackListener> packListener = new HashSet<PackListener>(2);

    /** Used to save preferences. */
    protected Saver saver;

    /** Full path to the manager instance. Used as key when saving changes. */
    protected String path;

    /** Preferences instance this manager belongs to. */
    protected PreferencesImpl preferences;

    /** Manages pushPack/popPack operations which should save the current state for the later rollback. */
    protected Stack<StackWrapper> stack = new Stack<StackWrapper>();

    /**
     * Manages all changes, which are important for saving a pack. Changelog contains entries identified by a
     * 'full-path'.<br/>
     *
     * Can be one of {@link EmptyChangeManagerImpl} or {@link ChangeManagerImpl}
     */
    protected ChangeManager changeManager = null;

    /**
     * Registry of {@link PackEntryChangeListener}, which are invoked on item change of given field. The entry with the
     * key <code>null</code> holds the listeners for all fields.<br/>
     * Will be initialized on the first addChangeListener call.
     */
    private Map<Integer, Set<PackEntryChangeListener>> changeListeners = null;

    /**
     * Constructs a new instance of this class without path.
     *
     * @param data
     *            Data which should be held by this instance
     * @param saver
     *            Used to save the pack
     */
    protected BaseManager(JPack data, Saver saver) {
        this(data, saver, null, null, null);
    }

    /**
     * Default constructor for the Base-Class of all manager.<br/>
     * Construct the correct {@link ChangeManager} instance.
     *
     * @param coreData
     *            Data which should be held by this instance
     * @param saver
     *            Used to save the pack
     * @param path
     *            Full path of this manager, may be <code>null</code>
     * @param preferences
     *            Preferences instance this manager belongs to
     * @param parent
     *            Change manager to share, or <code>null</code> to create a new one
     */
    protected BaseManager(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
            ChangeManager parent) {
        this.coreData = coreData;
        this.saver = saver;
        this.path = path;
        this.preferences = preferences;
        // Child managers receive the parent's change manager. Their changes then land in one
        // shared map that a save on an ancestor path can find.
        if (parent == null) {
            if (path != null) {
                // if a path is given, we need some changemanager for that
                changeManager = new ChangeManagerImpl();
            } else {
                // if no path is given, we cant handle any changes
                changeManager = new EmptyChangeManagerImpl();
            }
        } else {
            changeManager = parent;
        }
    }

    /**
     * Count available options in this package.
     *
     * @return Number of user available options.
     */
    protected int countOptions() {
        // Counts only items already in coreData; registered children are not counted until merged.
        return coreData.countItems();
    }

    /**
     * Pushes the current state of this instance into the {@link #stack} for the later rollback.<br/>
     * The core data is stored as a byte copy; the object register, the pack listeners and the changes are stored as
     * shallow copies.
     */
    public synchronized void pushPack() {
        // The register and listener set are copied as new collections, but the ObjContainers and
        // listeners inside them are shared with the live state. Edits made later inside a
        // registered JPack are not undone by popPack. With EmptyChangeManagerImpl the change map
        // is null, which its initializeFromMap ignores.
        stack.push(new StackWrapper(coreData.getData(), new HashMap<Integer, ObjContainer>(objRegister), //
                new HashSet<PackListener>(packListener), changeManager.getChangesMap()));
    }

    /**
     * Pulls the last {@link #objRegister} state out of the {@link #stack} if it exists.
     */
    public synchronized void popPack() {
        // Stack.pop throws EmptyStackException on an empty stack, so every popPack needs a
        // matching earlier pushPack; the null check does not cover that case.
        StackWrapper data = stack.pop();
        if (data != null) {
            coreData.initializeFromData(data.getCoreData());
            objRegister.clear();
            objRegister.putAll(data.getObjRegister());
            packListener.clear();
            packListener.addAll(data.getPackListener());
            changeManager.initializeFromMap(data.getChanges());
        }
    }

    /**
     * Rollback last version.<br>
     * No effect to the real object map.
     */
    public synchronized void forgetPush() {
        try {
            // An empty stack is ignored here, so unpaired calls have no effect.
            stack.pop();
        } catch (Exception exc) {
        }
    }

    /**
     * Gibt eine Map der Elemente zurück.
     *
     * @return Map der Elemente.
     */
    protected Map getObjects() {
        return objRegister;
    }

    /**
     * Löscht alle Elemente.
     */
    protected void clear() {
        // Only the register is emptied; coreData keeps every value merged so far.
        objRegister.clear();
    }

    /**
     * Saves the current pack.
     */
    public void save() {
        save(false);
    }

    /**
     * Saves the current pack.
     *
     * @param forceSave
     *            <code>true</code> to force saving, even if there are no changes.
     */
    public void save(boolean forceSave) {
        if (forceSave) {
            // simply serialize the content of this object
            saver.save(path, getPack());
            changeManager.clear(path);
        } else {
            // delegate the save operation to the change manager
            // so that it can decide what has to be stored
            changeManager.save(path, this);
        }
    }

    /**
     * Prüft, ob ein Eintrag registriert ist.
     *
     * @param key
     *            Schlüssel
     * @return <code>true</code>, wenn der Eintrag registriert ist, sonst <code>false</code>
     */
    protected boolean isRegistered(int key) {
        return objRegister.containsKey(key);
    }

    /**
     * Registriert einen Eintrag.
     *
     * @param key
     *            Schlüssel
     * @param baseMgr
     *            Objekt
     */
    protected void register(int key, BaseManager baseMgr) {
        // Replaces any earlier entry for the key. Manager children are merged on every savePack,
        // whether changed or not.
        objRegister.put(key, new ObjContainer(baseMgr, false));
    }

    /**
     * Registriert einen Eintrag.
     *
     * @param key
     *            Schlüssel
     * @param pack
     *            Objekt
     */
    protected void register(int key, JPack pack) {
        // Pack children are merged only after their content differs from the snapshot taken here.
        objRegister.put(key, new ObjContainer(pack, true));
    }

    protected Object get(int key) {
        ObjContainer objContainer = objRegister.get(key);
        return objContainer != null ? objContainer.getCore() : null;
    }

    /**
     * Gibt einen Eintrag zurück.
     *
     * @param key
     *            Schlüssel
     * @return Eintrag
     */
    protected JPack getPack(int key) {
        ObjContainer objContainer = objRegister.get(key);
        return objContainer != null ? objContainer.getPack() : null;
    }

    /**
     * Gibt einen Eintrag zurück.
     *
     * @param key
     *            Schlüssel
     * @return Eintrag
     */
    protected BaseManager getBaseManager(int key) {
        ObjContainer objContainer = objRegister.get(key);
        return (objContainer != null ? objContainer.getBaseManager() : null);
    }

    /**
     * Deregistriert einen Eintrag.
     *
     * @param key
     *            Schlüssel
     */
    protected void deregister(int key) {
        // Only stops further merging; data already merged into coreData for this key remains.
        objRegister.remove(key);
    }

    /**
     * Adds a listener for this base manager.<br/>
     * Listener works as a small lifestyle manager for this class.
     *
     * @param listener
     *            New listener.
     * @throws NullPointerException
     *             if given <code>listener</code> was <code>null</code>.
     */
    public void addPackListener(PackListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener must be not null.");
        }
        packListener.add(listener);
    }

    /**
     * Entfernt einen Lauscher.
     *
     * @param listener
     *            Lauscher
     */
    public void removePackListener(PackListener listener) {
        packListener.remove(listener);
    }

    /**
     * Sendet einen Life-Cycle Event.
     *
     */
    protected void firePreparePackSave() {
        // A failing listener is printed and skipped so the rest still run and the save goes on.
        // HashSet gives no fixed order.
        for (PackListener aPackListener : packListener) {
            try {
                aPackListener.prepareToSavePack();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Sendet einen Life-Cycle Event.
     *
     */
    protected void firePackSaved() {
        for (PackListener aPackListener : packListener) {
            try {
                aPackListener.packSaved();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Every call fires both save lifecycle events and merges children, including when a parent
     * merges this manager into its own pack.
     */
    public JPack getPack() {
        firePreparePackSave();

        JPack data = savePack();

        firePackSaved();

        return data;
    }

    /**
     * Gibt Daten als ein {@link JPack} zurück. Merges all changed children ({@link #objRegister}) into the core data.
     *
     * @return Enthaltene Daten
     */
    protected JPack savePack() {
        // Registered JPack children are written back only when their bytes differ from the last
        // snapshot. Doing so records a change and notifies field listeners. Registered BaseManager
        // children are always merged through their own getPack, which runs their listeners and
        // merges their children recursively.
        for (Map.Entry<Integer, ObjContainer> entry : objRegister.entrySet()) {
            int key = entry.getKey();
            ObjContainer objContainer = entry.getValue();

            if (objContainer.isPack()) { // test if an override of the data is necessary
                if (objContainer.hasChanged()) {
                    coreData.putPackage(key, objContainer.getPack());
                    changeManager.addChange(path, this);
                    fireChange(key);
                    // Takes a new byte snapshot, so the same content is not merged and reported
                    // again on the next save.
                    objContainer.resetPackState(); // mark object as unchanged
                }
            } else {
                coreData.putPackage(key, objContainer.getBaseManager().getPack());
            }
        }

        return coreData;
    }

    /**
     * Löscht einen Eintrag.
     *
     * @param field
     *            Schlüssel
     * @return <code>true</code>, wenn der Eintrag gelöscht werden konnte
     */
    protected boolean deleteOption(int field) {
        try {
            if (!coreData.hasItem(field)) {
                // An absent field records no change and fires no listener.
                return false;
            }
            coreData.deleteItem(field);
            changeManager.addChange(path, this);
            fireChange(field);
            return true;
        } catch (JPack.NoSuchElementException exc) {
        }
        return false;
    }

    /**
     * Index für einen Eintrag vorhanden
     *
     * @param field
     *            Feld Index.
     * @return <code>true</code>, wenn der Eintrag vorhanden ist, sonst <code>false</code>.
     */
    protected boolean hasOption(int field) {
        return coreData.hasItem(field);
    }

    /**
     * Returns a long value identified by the given field id.
     *
     * @param field
     *            Eintrag
     * @param deflt
     *            Standard-Wert
     * @return Wert oder der Standard-Wert
     */
    protected long getOption(int field, long deflt) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            }
            return coreData.getLong(field);
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Returns a double value identified by the given field id.
     *
     * @param field
     *            Eintrag
     * @param deflt
     *            Standard-Wert
     * @return Wert oder der Standard-Wert
     */
    protected double getOption(int field, double deflt) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            }
            return coreData.getDouble(field);
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Returns an integer value identified by the given field id.
     *
     * @param field
     *            Eintrag
     * @param deflt
     *            Standard-Wert
     * @return Wert oder der Standard-Wert
     */
    protected int getOption(int field, int deflt) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            }
            return coreData.getInt(field);
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Setzt einen Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, long value) {
        // The value is written before listeners are told, so they read the new value. Every setter
        // records a change under this manager's path, even when the value is unchanged.
        coreData.putLong(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Setzt einen Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, int value) {
        coreData.putInt(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Setzt einen Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, double value) {
        coreData.putDouble(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Gibt einen Boolean-Wert zurück.
     *
     * @param field
     *            Schlüssel
     * @param deflt
     *            Standard-Wert
     * @param cumulus7
     *            <code>true</code>, wenn der Wert als echter Boolean gelesen werden soll
     * @return Wert oder der Standard-Wert
     */
    protected boolean getOption(int field, boolean deflt, boolean cumulus7) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            } else if (cumulus7) {
                return coreData.getBoolean(field);
            } else {
                // Legacy booleans are stored as ints; any positive value reads as true, and 0 or a
                // negative value as false.
                return coreData.getInt(field) > 0;
            }
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Returns a boolean value identified by the given field id.
     *
     * @param field
     *            Eintrag
     * @param deflt
     *            Standard-Wert
     * @return Wert oder der Standard-Wert
     */
    protected boolean getOption(int field, boolean deflt) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            }
            return coreData.getInt(field) > 0;
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Setzt einen Boolean-Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, boolean value) {
        // Written as 1 or 0 so that readers using getInt(field) > 0 get the same value back.
        coreData.putInt(field, value ? 1 : 0);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Setzt einen Boolean-Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     * @param cumulus7
     *            <code>true</code>, wenn der Wert als echter Boolean gespeichert werden soll
     */
    protected void setOption(int field, boolean value, boolean cumulus7) {
        // The storage format must match the one used to read the field, since a real boolean and
        // an int are read differently above.
        if (cumulus7) {
            coreData.putBoolean(field, value);
        } else {
            coreData.putInt(field, value ? 1 : 0);
        }
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Returns a pack value identified by the given field id.
     *
     * @param field
     *            Eintrag
     * @param lazyFallback
     *            Will be invoked if <code>field</code> is not available.
     * @return Wert oder der Standard-Wert
     */
    protected JPack getOption(int field, PackFallback lazyFallback) {
        try {
            if (coreData.hasItem(field)) {
                return coreData.getPackage(field);
            }
        } catch (JPack.NoSuchElementException exc) {
        }
        // Only called when the field is absent. The generated pack is not stored into coreData.
        return lazyFallback.generatePack();
    }

    /**
     * Returns a pack value identified by the given field id.
     *
     * @param field
     *            Eintrag
     * @param deflt
     *            Standard-Wert
     * @return Wert oder der Standard-Wert
     */
    protected JPack getOption(int field, JPack deflt) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            }
            return coreData.getPackage(field);
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Setzt einen Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, JPack value) {
        coreData.putPackage(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Returns the raw byte data of the given field (item type code 1115255909, 'Byte').
     *
     * @param field
     * @param deflt
     * @return the value or the default
     */
    protected byte[] getOption(int field, byte[] deflt) {
        if (coreData.hasItem(field)) {
            try {
                // Only data stored under this item type is returned; any other type yields the
                // default through InvalidTypeException.
                return coreData.getItemData(field, 1115255909);
            } catch (JPack.NoSuchElementException exc) {
                return deflt;
            } catch (InvalidTypeException iexc) {
                return deflt;
            }
        }
        return deflt;
    }

    /**
     * Stores raw byte data for the given field (item type code 1115255909, 'Byte').
     *
     * @param field
     * @param value
     */
    protected void setOption(int field, byte[] value) {
        coreData.putItemData(field, 1115255909, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Gibt einen int-Array zurück.
     *
     * @param field
     *            Schlüssel
     * @param deflt
     *            Standard-Wert
     * @return Werte oder der Standard-Wert
     */
    protected int[] getOption(int field, int[] deflt) {
        if (coreData.hasItem(field)) {
            try {
                return coreData.getIntArray(field);
            } catch (JPack.NoSuchElementException exc) { }
        }
        return deflt;
    }

    /**
     * Gibt einen long-Array zurück.
     *
     * @param field
     *            Schlüssel
     * @param deflt
     *            Standard-Wert
     * @return Werte oder der Standard-Wert
     */
    protected long[] getOption(int field, long[] deflt) {
        if (coreData.hasItem(field)) {
            try {
                return coreData.getLongArray(field);
            } catch (JPack.NoSuchElementException exc) {
            }
        }
        return deflt;
    }

    /**
     * Gibt einen double-Array zurück.
     *
     * @param field
     *            Schlüssel
     * @param deflt
     *            Standard-Wert
     * @return Werte oder der Standard-Wert
     */
    protected double[] getOption(int field, double[] deflt) {
        if (coreData.hasItem(field)) {
            try {
                return coreData.getDoubleArray(field);
            } catch (JPack.NoSuchElementException exc) {
            }
        }
        return deflt;
    }

    /**
     * Setzt einen Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, int[] value) {
        coreData.putIntArray(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Setzt einen Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, double[] value) {
        coreData.putDoubleArray(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Setzt einen Wert.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Wert
     */
    protected void setOption(int field, long[] value) {
        coreData.putLongArray(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Gibt einen GUID zurück.
     *
     * @param field
     *            Schlüssel
     * @param deflt
     *            Standard-Wert
     * @return Wert oder der Standard-Wert
     */
    protected GUID getOption(int field, GUID deflt) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            }
            return coreData.getGUID(field);
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Setzt einen GUID.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            GUID
     */
    protected void setOption(int field, GUID value) {
        coreData.putGUID(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Gibt einen String zurück.
     *
     * @param field
     *            Schlüssel
     * @param deflt
     *            Standard-Wert
     * @return Wert oder der Standard-Wert
     */
    protected String getOption(int field, String deflt) {
        try {
            if (!coreData.hasItem(field)) {
                return deflt;
            }
            return coreData.getString(field);
        } catch (JPack.NoSuchElementException exc) {
        }
        return deflt;
    }

    /**
     * Setzt einen String.
     *
     * @param field
     *            Schlüssel
     * @param value
     *            Text
     */
    protected void setOption(int field, String value) {
        coreData.putString(field, value);
        changeManager.addChange(path, this);
        fireChange(field);
    }

    /**
     * Prüft, ob der Pfad dieses Managers unter "/SSET" liegt.
     *
     * @return <code>true</code>, wenn der Eintrag geteilt ist
     */
    public boolean isShared() {
        // Plain prefix test, so "/SSETX" also matches. It throws NullPointerException for managers
        // built without a path.
        return path.startsWith("/SSET");
    }

    /**
     * Internal class to wrap JPacks and additional data for the {@link BaseManager#objRegister}. Main purpose of this
     * class is to mark an <i>object</i> as pack and know also, if a pack is changed or not.
     *
     */
    static class ObjContainer {
        private Object core = null;
        private boolean isPack = false;
        private JPack original = null;

        /**
         *
         * @param core
         *            Data itself
         * @param isPack
         *            Is the object a {@link JPack} instance. Changes on that instance will be managed through a {@link #original}
         *            copy.
         */
        public ObjContainer(Object core, boolean isPack) {
            this.core = core;
            this.isPack = isPack;

            // Snapshots the pack bytes at registration, so hasChanged stays false until the
            // registered JPack's content differs.
            resetPackState();
        }

        public void resetPackState() {
            if (isPack && core instanceof JPack) {
                original = new JPack(((JPack) core).getData());
            }
        }

        public boolean isPack() {
            return isPack;
        }

        public JPack getPack() {
            return (JPack) core;
        }

        public BaseManager getBaseManager() {
            return (BaseManager) core;
        }

        public Object getCore() {
            return core;
        }

        public boolean hasChanged() {
            // Compares byte content, not identity. original stays null only when core is not a
            // JPack, and then this reports a change.
            return original == null || !Arrays.equals(original.getData(), ((JPack) core).getData());
        }

    }

    /**
     * Writes out the core data of this manager instance.
     *
     * @param os
     *            Writer
     * @exception IOException
     *                Java I/O Ausnahme
     */
    public void writeAsXML(Writer os) throws IOException {
        // Writes only coreData as it stands. Changes in registered children appear only after a
        // savePack has merged them.
        os.write(coreData.toString());
    }

    @Override
    public String toString() {
        CharArrayWriter os = new CharArrayWriter();
        try {
            writeAsXML(os);
        } catch (IOException exc) {
        }
        // CharArrayWriter writes to memory, so the ignored IOException is not expected here.
        return os.toString();
    }

    static class StackWrapper {
        private byte[] coreData;
        private Map<Integer, ObjContainer> objRegister;
        private Set<PackListener> packListener;
        private Map<String, BaseManager> changes;

        public StackWrapper(byte[] coreData, Map<Integer, ObjContainer> objRegister,
                Set<PackListener> packListener, Map<String, BaseManager> changes) {
            this.coreData = coreData;
            this.objRegister = objRegister;
            this.packListener = packListener;
            this.changes = changes;
        }

        public Map<String, BaseManager> getChanges() {
            return changes;
        }

        public byte[] getCoreData() {
            return coreData;
        }

        public void setCoreData(byte[] coreData) {
            this.coreData = coreData;
        }

        public Map<Integer, ObjContainer> getObjRegister() {
            return objRegister;
        }

        public void setObjRegister(Map<Integer, ObjContainer> objRegister) {
            this.objRegister = objRegister;
        }

        public Set<PackListener> getPackListener() {
            return packListener;
        }

        public void setPackListener(Set<PackListener> packListener) {
            this.packListener = packListener;
        }

    }

    /**
     * Tests the given path entry, if it has a record or list type.<br/>
     * We need a pure record to handle its content as packed preference object and to access the packed values.
     *
     * @param retEntry
     *            Entry to test type of
     * @throws InvalidParameterException
     *             if given <code>retEntry</code> has unexpected list type
     */
    protected static void checkType(PathEntry retEntry) {
        // Only a record can be handled as a packed preference object.
        if (retEntry.isList()) {
            throw new InvalidParameterException("Given path entry is not the expected type record");
        }
    }

    /**
     * Sets or clears the bits of the given mask in <code>value</code>.
     *
     * @param value
     *            Value to set the given bits in
     * @param bitMask
     *            Mask of the bits to change
     * @param b
     *            <code>true</code> to set the bits, <code>false</code> to clear them
     * @return Modified <code>value</code>
     */
    protected static int setBitValue(int value, int bitMask, boolean b) {
        if (b) {
            // Example: value 0b1010, mask 0b0110. Setting gives 0b1110, and clearing gives 0b1000.
            return value |= bitMask;
        } else {
            return value &= ~bitMask;
        }
    }

    /**
     * Builds a path to a child below this manager's path. The child key is escaped before it is appended.
     *
     * @param child
     *            Child path append to path
     * @return The <code>child</code> path, or <code>null</code> if this manager has no path
     */
    protected String buildPath(String child) {
        String pathToUse = this.path;

        // cannot build a path for something where not path
        // is available
        if (pathToUse == null) {
            return null;
        }

        // escape node path so that we don't get surprises...
        child = Str.escapePathItem(child);

        // The capacity is only a presize estimate, since escaping can lengthen child.
        StringBuilder sb = new StringBuilder(pathToUse.length() + 1 + child.length());

        sb.append(pathToUse);

        // Avoids a double slash. Path "/A" and path "/A/" with child "b" both give "/A/b" when
        // escaping leaves "b" unchanged.
        if (!pathToUse.endsWith("/")) {
            sb.append('/');
        }
        sb.append(child);

        return sb.toString();
    }

    /**
     * Builds a child path for the given manager. This time for an EJP-Query to access above-all list entries or enum
     * folders.
     *
     * @param pathToUse
     * @param entryNodeNames
     * @param values
     * @return This manager <i>pathToUse</i> enhanced with an above-all list query.
     */
    protected String buildPath(String pathToUse, String[] entryNodeNames, String[] values) {

        // cannot build a path for something where not path
        // is available
        if (path == null) {
            return null;
        }

        StringBuilder result = new StringBuilder(pathToUse);
        if (pathToUse.endsWith("/")) {
            result.append("[");
        } else {
            result.append("/[");
        }

        // Example: pathToUse "/L", names {"a","b"}, values {"1","2"} give "/L/[a:b]:[1:2]" when
        // escaping leaves the items unchanged. Empty arrays give "/L/[]:[]".
        for (int i = 0; i < entryNodeNames.length; ++i) {
            String connector = entryNodeNames[i];

            result.append(Str.escapePathItem(connector));

            if (i + 1 < entryNodeNames.length) {
                result.append(':');
            }
        }
        result.append("]:[");
        for (int i = 0; i < values.length; ++i) {
            String value = values[i];

            result.append(Str.escapePathItem(value));

            if (i + 1 < values.length) {
                result.append(':');
            }
        }
        result.append("]");

        return result.toString();
    }

    /**
     * Implementation of a change manager which does nothing
     * for empty (non-persistent packs).
     */
    class EmptyChangeManagerImpl implements ChangeManager {

        public void addChange(String path, BaseManager changed) {
            // nothing to do, really
        }

        /**
         * Ignores both the path argument and the recorded changes. It always writes the whole pack
         * under the outer manager's path, which is null for managers built without one.
         */
        public void save(String path, BaseManager baseManager) {
            // since this is a standalone pack, just save it
            BaseManager.this.saver.save(BaseManager.this.path, baseManager.getPack());
        }

        public void clear(String path) {
        }

        public Map<String, BaseManager> getChangesMap() {
          // Returning null is allowed only because initializeFromMap here ignores its argument.
          return null;
        }
        public void initializeFromMap(Map<String, BaseManager> changes) {
        }

    }

    /**
     * Handles all managed child changes and save them on the appropriate way.
     *
     */
    class ChangeManagerImpl implements ChangeManager {

        /**
         * Contains the paths of the changed managers. Can be used to place a save operation
         * directly on the changed object.<br/>
         * Manages elements as <code>key</code> for fast access through a {@link Map}.
         */
        private Map<String, BaseManager> changes = new HashMap<String, BaseManager>();

        /**
         * Adds an element to the list of managed objects.<br/>
         * If manager already contains a parent-path of the child path then do nothing.<br/>
         * If the manager does not contain a parent-path with the given path then it will
         * be added to the changes and matching children will be removed (implicitly)
         *
         * @param path
         *            Usage of <b>full</b> Path below the root.<br/>
         *            Separator: '/'
         * @param changed
         *            Object instance which has changes
         */
        public synchronized void addChange(String path, BaseManager changed) {
            if (USE_CHANGE_LOGGING) {
                System.out
                        .println("       *** PREFERENCES ***     AddOpRequest Path: " + path + " to " + changes.keySet());
            }
            // A null path is never recorded.
            if (path == null) {
                return;
            }
            // exit if the path does already exist
            if (changes.containsKey(path)) {
                return;
            }

            // check for parents of this change
            // if the manager already has a parent of the given path, then do nothing
            for (String alreadyChangedPath : changes.keySet()) {
                // An existing "/A" covers "/A/B" but not the sibling "/AB". When a covering entry
                // exists, the new path is not recorded.
                if (isSameOrBelow(path, alreadyChangedPath)) {
                    return;
                }
            }

            // since the manager does not contain any parents for this path
            // we can check for children and remove them from the list
            for (Iterator iterator = changes.keySet().iterator(); iterator.hasNext();) {
                String alreadyChangedPath = (String) iterator.next();

                if (isSameOrBelow(alreadyChangedPath, path)) {
                    iterator.remove();
                }
            }

            if (USE_CHANGE_LOGGING) {
                System.out.println("       *** PREFERENCES ***     AddOpAction Path: " + path + " to "
                        + changes.keySet());
            }
            changes.put(path, changed);
        }

        private boolean isSameOrBelow(String candidate, String parent) {
            return candidate.startsWith(parent)
                    && (candidate.length() == parent.length() || parent.endsWith("/")
                            || candidate.charAt(parent.length()) == '/');
        }

        /**
         * Process and save all changes which start with the given path
         *
         * @param path
         * @param baseManager
         */
        public void save(String path, BaseManager baseManager) {
            if (USE_CHANGE_LOGGING) {
                System.out.println("       *** PREFERENCES ***     SaveOpRequest Path: " + path + " to "
                        + changes.keySet());
            }
            // ensure the objects are up to date before the
            // matching changes are saved
            firePreparePackSave();
            savePack();
            firePackSaved();

            for (Iterator iterator = changes.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String changeKey = (String) entry.getKey();

                // check the path for a match
                if (changeKey.startsWith(path)) {
                    BaseManager baseManagerFound = (BaseManager) entry.getValue();
                    if (USE_CHANGE_LOGGING) {
                        System.out.println("       *** PREFERENCES ***     SaveOpAction Path: " + changeKey);
                    }

                    // Each entry is saved through the manager recorded for it, not through the
                    // baseManager argument. If saver.save throws, this entry stays in the map and
                    // the remaining entries are not saved.
                    saver.save(changeKey, baseManagerFound.getPack());

                    // the pack was saved and has to be removed
                    // from the change set
                    iterator.remove();
                }
            }
        }

        /**
         * Process and clear all changes which start with the given path
         *
         * @param path
         */
        public void clear(String path) {
            // Drops matching entries without saving them; forced saves use this after writing the
            // whole pack themselves.
            if (USE_CHANGE_LOGGING) {
                System.out.println("       *** PREFERENCES ***     ClearOpRequest Path: " + path + " to "
                        + changes.keySet());
            }
            for (Iterator iterator = changes.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String changeKey = (String) entry.getKey();

                // check the path for a match
                if (changeKey.startsWith(path)) {
                    if (USE_CHANGE_LOGGING) {
                        System.out.println("       *** PREFERENCES ***     ClearOpAction Path: " + changeKey);
                    }
                    iterator.remove();
                }
            }
        }

        /**
         * Gets a copy of the current changes registrar
         *
         * @return copy of the current changes registrar
         */
        public Map<String, BaseManager> getChangesMap() {
            // A new map, so later changes do not alter a snapshot already pushed; the BaseManager
            // values are shared.
            return new HashMap<String, BaseManager>(changes);
        }

        /**
         * Initializes the changes registrar with the given source
         *
         * @param changes
         */
        public void initializeFromMap(Map<String, BaseManager> changes) {
            this.changes.clear();
            this.changes.putAll(changes);
        }
    }
    

    /**
     * Entry class which holds all publicly available members of a registry entry.
     */
    public static class RegistryEntry {
        
        /** Key of the registry entry. */
        public final String key;
        /** Is a child manager class. */
        public final boolean childClass;
        /** Comment from the registry, describes the class itself. */
        public final String comment;

        RegistryEntry(String key, Class clazz, String comment, boolean childClass) {
            super();
            // clazz is final and declared below; Java still requires it to be assigned here in the
            // constructor.
            this.clazz = clazz;
            this.comment = comment;
            this.key = key;
            this.childClass = childClass;
        }
        /** Instance class of the managed key, identified through {@link #key}. */
        public final Class clazz;
    }
    

    /**
     * This listener notifies the receiver, if an entry of the current manager has been set or deleted.<br/>
     * The event can be used for many reasons, like updating some GUI elements on any change.
     */
    public interface PackEntryChangeListener {

        public void valueChanged();
    }

    
    /**
     * allows a change manager to be responsible for
     * saving parts of a pack (and its children)
     */
    interface ChangeManager {

        void addChange(String path, BaseManager changed);

        void save(String path, BaseManager baseManager);

        void clear(String path);

        Map<String, BaseManager> getChangesMap();

        void initializeFromMap(Map<String, BaseManager> changes);

    }
    

    /**
     * Adds a listener which is notified on a change of any field.
     */
    public synchronized void addChangeListener(PackEntryChangeListener changeListener) {
        if (changeListeners == null) {
            // The null key holds listeners for every field. The CopyOnWriteArraySet lets a
            // listener add or remove listeners while fireChange iterates without
            // ConcurrentModificationException.
            changeListeners = new HashMap(4);
        }
        Integer field = null;

        // field is null here, which selects the listener set for all fields.
        Set<PackEntryChangeListener> l = changeListeners.get(field);
        if (l == null) {
            l = new CopyOnWriteArraySet<PackEntryChangeListener>();
            changeListeners.put(field, l);
        }
        l.add(changeListener);
    }

    public synchronized void removeChangeListener(PackEntryChangeListener changeListener) {
        if (changeListeners != null) {
            Integer field = null;

            Set<PackEntryChangeListener> l = changeListeners.get(field);
            if (l != null) {
                l.remove(changeListener);
            }
        }
    }

    public synchronized void addChangeListener(int field, PackEntryChangeListener changeListener) {
        if (changeListeners == null) {
            changeListeners = new HashMap(4);
        }
        Set<PackEntryChangeListener> l = changeListeners.get(field);
        if (l == null) {
            l = new CopyOnWriteArraySet<PackEntryChangeListener>();
            changeListeners.put(field, l);
        }
        l.add(changeListener);
    }

    public synchronized void removeChangeListener(int field, PackEntryChangeListener changeListener) {
        if (changeListeners != null) {
            Set<PackEntryChangeListener> l = changeListeners.get(field);
            if (l != null) {
                l.remove(changeListener);
            }
        }
    }

    /**
     * Notifies all listeners for any field and for <code>field</code> about a changed value.
     *
     * @param field
     *            Changed field
     */
    private void fireChange(int field) {
        if (changeListeners == null) {
            return;
        }

        // Listeners for all fields run before those for the given field. Unlike pack listeners, an
        // exception here reaches the setter's caller and skips the remaining listeners.
        Set<PackEntryChangeListener> l = changeListeners.get(null);
        if (l != null) {
            for (PackEntryChangeListener listener : l) {
                listener.valueChanged();
            }
        }
        l = changeListeners.get(field);
        if (l != null) {
            for (PackEntryChangeListener listener : l) {
                listener.valueChanged();
            }
        }
    }
    
}
