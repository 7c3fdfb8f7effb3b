package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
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

/**
 * Base class for managers of a record stored in Cumulus's preferences. The data of the record is
 * kept in a <code>JPack</code> object (<code>coreData</code>), which is read and modified through
 * the <code>getOption()</code> and <code>setOption()</code> methods.
 * 
 * Child managers and packs can be registered under integer keys; they are written back into
 * <code>coreData</code> when the pack is saved. Changes are recorded by a <code>ChangeManager</code>
 * and written through the <code>saver</code> when <code>save()</code> is called.
 */
public class BaseManager {
    
    /**
     * Read once when the class loads; when set, ChangeManagerImpl traces every add, save and clear
     * request to standard output.
     */
    private static boolean USE_CHANGE_LOGGING = Configuration.getBooleanValue("PrefsUseAdvancedFieldView");
    
    /**
     * Constant for the native manager type.
     */
    public static final int TYPE_NATIVE = 0;
    
    /**
     * Constant for the EJP manager type.
     */
    public static final int TYPE_EJP = 1;
    
    /** Registered child managers and packs, mapped by their key */
    protected Map objRegister = new HashMap();

    /** 
     * List of PackListeners which should be informed when a pack is saved
     */
    protected Set packListener = new HashSet(2);
    
    /** 
     * The managed record data
     */
    protected JPack coreData;
    
    /**
     * Receives a path and a pack on every save. It is also used by the inner change managers,
     * which write through the enclosing manager's saver.
     */
    protected Saver saver;
    
    /** Path to the pack being managed */
    protected String path;
    
    protected PreferencesImpl preferences;
    
    /**
     * Holds StackWrapper snapshots from pushPack(), last in first out. Each pushPack() should be
     * matched by one popPack() or forgetPush().
     */
    protected Stack stack = new Stack();
    
    /** 
     * Records changes done to managers since the last save operation. 
     */
    protected ChangeManager changeManager = null;
    
    /**
     * Create a pure memory-based record manager.
     */
    protected BaseManager(JPack coreData, Saver saver) {
        // With a null path the other constructor picks EmptyChangeManagerImpl, so save() writes
        // the whole pack and no changes are recorded.
        this(coreData, saver, null, null, null);
    }
    
    /**
     * Create a record manager. If no <code>changeManager</code> is given, one that records changes
     * by path is created when <code>path</code> is not <code>null</code>; otherwise changes are
     * saved directly on each save operation.
     */
    protected BaseManager(JPack coreData, Saver saver, String path, PreferencesImpl prefs, ChangeManager changeManager) {
        this.coreData = coreData;
        this.saver = saver;
        this.path = path;
        this.preferences = prefs;
        // A change manager passed in from a parent is shared, so changes made in child managers
        // end up in one map and are saved together.
        if (changeManager == null) {
            if (path != null)
                this.changeManager = new ChangeManagerImpl();
            else
                this.changeManager = new EmptyChangeManagerImpl();                
        }
        else
            this.changeManager = changeManager;
    }

    /** 
     * Count the number of items of coreData
     */
    protected int countOptions() {
        return coreData.countItems();
    }
    
    /**
     * Store managed pack for recovery purposes
     */
    public synchronized void pushPack() {
        // The register and the listener set are copied into new collections, so later register(),
        // deregister() or listener changes do not alter the snapshot. The registered managers,
        // packs and listeners themselves are shared, not copied.
        stack.push(new StackWrapper(coreData.getData(), new HashMap(objRegister), new HashSet(packListener), changeManager.getChangesMap()));
    }
    
    /**
     * Get the stored managed pack for recovery
     */
    public synchronized void popPack() {
        // Stack.pop() throws EmptyStackException on an empty stack, so popPack() must only follow
        // a pushPack().
        StackWrapper data = (StackWrapper)stack.pop();
        if (data != null) {
            coreData.initializeFromData(data.getCoreData());
            objRegister.clear();
            objRegister.putAll(data.getObjRegister());
            packListener.clear();
            packListener.addAll(data.getPackListener());
            // With EmptyChangeManagerImpl the stored map is null and initializeFromMap() ignores
            // it.
            changeManager.initializeFromMap(data.getChanges());
        }    
    }
    
    /**
     * Discard the last stored managed pack
     */
    public synchronized void forgetPush() {
        // Swallows the EmptyStackException, so calling this without a matching pushPack() has no
        // effect.
        try {
            stack.pop();    
        } catch (Exception e) {}
    }

    /** Get access to the object register */
    protected Map getObjects() {
        return objRegister;
    }
    
    /** Clear the object register. */
    protected void clear() {
        objRegister.clear();
    }

    /**
     * Save any changes done to this manager. Changes contains not only changed values of wrapped preferences items but the
     * removal of preference item as well, and the adding of it as well.
     */    
    public void save() {
        save(false);
    }
    
    /**
     * Save any changes done to this manager. Changes contains not only changed values of wrapped preferences items but the
     * removal of preference item as well, and the adding of it as well.<br>
     * If parameter <code>forceSave</code> is set to <code>false</code> the changes recorded by the changeManager
     * below this manager's path are saved. If the parameter is <code>true</code> this manager's pack is saved
     * and all recorded changes below its path are cleared from the changeManager.
     * @param forceSave <code>true</code> save this manager's pack directly, <code>false</code> save the recorded changes<br>.
     */
    public void save(boolean forceSave) {
        // Forced save writes the complete pack first and only then drops the recorded changes
        // below path, because the full pack already contains them. The order matters: clearing
        // first would lose changes if the saver throws.
        if (forceSave) {
            saver.save(path, getPack());
            changeManager.clear(path);    
        } else
            changeManager.save(path, this);
    }
    
    /**
     * Fast container registration method that deals with record managers.
     * @param key   raw key code 
     * @param descriptor    the record manager to register
     */
    protected void register(int key, BaseManager descriptor) {
        // Replaces any container already registered under the same key. Manager containers are
        // written back on every savePack().
        objRegister.put(new Integer(key), new ObjContainer(descriptor, false));
    }
    
    /**
     * Fast container registration method that deals with JPacks. See above.
     */
    protected void register(int key, JPack pack) {
        // The container takes a byte snapshot of the pack now, so savePack() writes it back only
        // after its content differs.
        objRegister.put(new Integer(key), new ObjContainer(pack, true));
    }
    
    /**
     * Fast container lookup method that delivers records from a corresponding record manager.
     * @param key   raw key code 
     * @return the matching record manager part (without the necessity to call <code>getPack()</code> first)
     */
    protected Object get(int key) {
        ObjContainer objContainer = (ObjContainer)objRegister.get(new Integer(key));
        if (objContainer != null)
            return objContainer.getCore();
        
        return null;
    }
    
    /**
     * Fast container lookup method that delivers records from a corresponding record manager.
     * @param key   raw key code 
     * @return the matching record manager part (without the necessity to call <code>getPack()</code> first)
     */
    protected JPack getPack(int key) {
        // The container casts its content to JPack, so a key registered with a manager makes this
        // throw ClassCastException. getBaseManager() has the same rule the other way round.
        ObjContainer objContainer = (ObjContainer)objRegister.get(new Integer(key));
        if (objContainer != null)
            return objContainer.getPack();
        
        return null;
    }

    /**
     * Fast container lookup method that delivers records from a corresponding record manager.
     * @param key   raw key code 
     * @return the matching record manager part (without the necessity to call <code>getPack()</code> first)
     */
    protected BaseManager getBaseManager(int key) {
        ObjContainer objContainer = (ObjContainer)objRegister.get(new Integer(key));
        if (objContainer != null)
            return objContainer.getBaseManager();
        
        return null;
    }
    
    /**
     * Remove the mapping from the receiver; do nothing if the receiver contains no
     * mapping for this key
     */
    protected void deregister(int key) {
        objRegister.remove(new Integer(key));
    }

    /**
     * Register a pack listener so it can be notified on save operations on this record manager.
     * This wakes up the listener twice: First time with prepareToSavePack() before savePack() has
     * been invoked and a second time with packSaved() after it. This way it can do all his preparation work first, 
     * and then work on the changed preferences.
     * @param listener Listener to be added
     */
    public void addPackListener(PackListener listener) {
        // Rejected here, so the fire methods never meet a null listener.
        if (listener == null) {
            throw new NullPointerException("Listener must be not null.");  
        }
        // A Set: adding the same listener twice still notifies it only once per save.
        packListener.add(listener);
    }
    
    /**
     * Unregister a pack listener, so it'll no longer be notified on save operations.
     */
    public void removePackListener(PackListener listener) {
        packListener.remove(listener);
    }
    
    /**
     * Inform all registered pack listeners about imminent saving.
     */
    protected void firePreparePackSave() {
        // HashSet order is unspecified, so listeners must not rely on being called in any
        // particular order. Adding or removing listeners from inside a callback makes the iterator
        // throw ConcurrentModificationException.
        Iterator iterator = packListener.iterator();
        for (; iterator.hasNext(); ) {
            PackListener packListener = (PackListener)iterator.next();
            packListener.prepareToSavePack();
        }
    }
    
    /**
     * Notify all pack listeners about a saved operation.
     */
    protected void firePackSaved() {
        Iterator iterator = packListener.iterator();
        for (; iterator.hasNext(); ) {
            PackListener packListener = (PackListener)iterator.next();
            packListener.packSaved();
        }
    }
    
    /**
     * Writes the registered sub elements into the pack and returns it. The registered PackListeners
     * are notified before and after packing.
     */
    public JPack getPack() {
        // Order is fixed: every listener finishes prepareToSavePack() before the children are
        // written, and packSaved() sees the written pack.
        firePreparePackSave();
        JPack pack = savePack();
        firePackSaved();
        return pack;
    }
    
    /**
     * Save <code>objRegister</code> sub elements to their according keys. The changes are only saved in
     * memory but not to disk. In contrast to <code>getPack()</code> this method does not notify any
     * PackListeners.
     */
    protected JPack savePack() {
        Iterator iterator = objRegister.entrySet().iterator();
        
        for (; iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iterator.next();
            
            int key = ((Integer)entry.getKey()).intValue();
            ObjContainer objContainer = (ObjContainer)entry.getValue();
            
            // Packs are written back only when their bytes differ from the last snapshot. Managers
            // are always written back.
            if (objContainer.isPack()) {
                if (objContainer.hasChanged()) {
                    coreData.putPackage(key, objContainer.getPack());
                    // register changes for pack only if pack has been changed
                    changeManager.addChange(path, this);
                    
                    
                    // Takes a new snapshot, so the next savePack() neither writes this pack again
                    // nor records the same change again.
                    objContainer.resetPackState();
                }   
            } else {
                // The child's getPack() runs its own listeners and savePack(), so nested managers
                // are flushed depth first.
                coreData.putPackage(key, objContainer.getBaseManager().getPack());
            }
        }
        // Returns the live coreData object, not a copy. Changes the caller makes to it change this
        // manager's record.
        return coreData;
    }
    
    /**
     * Delete an option value
     */
    protected boolean deleteOption(int key) {
        try {
            // A missing key returns false without recording a change. The NoSuchElementException
            // catch covers a key that disappears between the check and the delete.
            if (!coreData.hasItem(key))
                return false;
            
            coreData.deleteItem(key);
            changeManager.addChange(path, this);        
        } catch (JPack.NoSuchElementException x) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Get a long option value
     */
    protected long getOption(int key, long defaultValue) {
        // All getters follow the same rule: a missing key, or a NoSuchElementException, yields
        // defaultValue.
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            return coreData.getLong(key);
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;
        }
    }
    
    /**
     * Get a double option value
     */
    protected double getOption(int key, double defaultValue) {
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            return coreData.getDouble(key);
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;
        }
    }
    
    /**
     * Get an int option value
     */
    protected int getOption(int key, int defaultValue) {
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            return coreData.getInt(key);
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;
        }
    }

    /**
     * Set an option value as long
     */
    protected void setOption(int key, long value) {
        // Each setter records the path even if the new value equals the old one, so the next
        // save() writes it.
        coreData.putLong(key, value);
        changeManager.addChange(path, this);
    }

    /**
     * Set an option value as int
     */
    protected void setOption(int key, int value) {
        coreData.putInt(key, value);
        changeManager.addChange(path, this);
    }
    
    /**
     * Set an option value as double
     */
    protected void setOption(int key, double value) {
        coreData.putDouble(key, value);
        changeManager.addChange(path, this);
    }
    
    /**
     * Get a boolean option value. If <code>forceBoolean</code> is set, the value is read as a
     * boolean item; otherwise it is read as an int item, where any value greater 0 is
     * boolean true.
     */
    protected boolean getOption(int key, boolean defaultValue, boolean forceBoolean) {
        // Read with the same forceBoolean used when writing. A value written as an int item and
        // one written as a boolean item are stored differently.
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            if (forceBoolean)
                return coreData.getBoolean(key);
            else
                return (coreData.getInt(key) > 0);                
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;
        }
    }
    
    /**
     * Get a Boolean value. 
     * Note that the boolean is read from an int item; any value greater 0 is true.
     */
    protected boolean getOption(int key, boolean defaultValue) {
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            // Only positive ints count as true. For example 2 gives true, while 0 and -1 give
            // false.
            return (coreData.getInt(key) > 0);                
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;
        }
    }
    
    /**
     * Set a Boolean option value.
     * The value is stored as an int item, <code>1</code> for <code>true</code>.
     */
    protected void setOption(int key, boolean value) {
        coreData.putInt(key, value ? 1 : 0);
        changeManager.addChange(path, this);
    }
    
    /**
     * Set a boolean option value. If <code>forceBoolean</code> is set, the value is stored as a
     * boolean item; otherwise it is stored as an int item, 1 for boolean true and 0 for
     * boolean false.
     */
    protected void setOption(int key, boolean value, boolean forceBoolean) {
        if (forceBoolean)
            coreData.putBoolean(key, value);
        else
            coreData.putInt(key, value ? 1 : 0);                
       
        changeManager.addChange(path, this);        
    }
    
    /**
     * Get a JPack preference value. If no <code>JPack</code> is returned by the specified
     * <code>key</code>, the <code>lazyFallback</code> will be called.
     * This allows lazy initialization for complex fallback JPacks. 
     */
    protected JPack getOption(int key, PackFallback lazyFallback) {
        // The fallback runs only when the key is missing or its lookup fails. Its pack is returned
        // but not stored in coreData, so it runs again on the next call. A null fallback is only
        // dereferenced on that path.
        try {
            if (coreData.hasItem(key))
                return coreData.getPackage(key);
        } catch (JPack.NoSuchElementException x) {
        }
        return lazyFallback.generatePack();        
    }
    
    /**
     * Get a JPack preference value.
     */
    protected JPack getOption(int key, JPack defaultValue) {
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            return coreData.getPackage(key);                            
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;            
        }
    }
    
    /**
     * Store a JPack inside
     */
    protected void setOption(int key, JPack value) {
        coreData.putPackage(key, value);
        changeManager.addChange(path, this);
    }

    /**
     * Get a byte array preference value
     */
    protected byte[] getOption(int key, byte[] defaultValue) {
        if (coreData.hasItem(key)) {
            try {
                // This type code must match the one in setOption(int, byte[]). An item stored with
                // another type raises InvalidTypeException and yields defaultValue.
                return coreData.getItemData(key, 1115255909);
            } catch (JPack.NoSuchElementException x) {
                return defaultValue;
            } catch (InvalidTypeException x) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
    
    /**
     * Store a byte array
     */
    protected void setOption(int key, byte[] value) {
        // Same type code as in getOption(int, byte[]). Change both together.
        coreData.putItemData(key, 1115255909, value);
        changeManager.addChange(path, this);
    }
    
    /**
     * @return int array or <code>defaultValue</code> if not available.
     */
    protected int[] getOption(int key, int[] defaultValue) {
        if (coreData.hasItem(key)) {
            try {
                return coreData.getIntArray(key);
            } catch (JPack.NoSuchElementException x) {
                return defaultValue;
            }
                        
        }
        return defaultValue;
    }

    /**
     * Set the given int array option
     */
    protected void setOption(int key, int[] value) {
        coreData.putIntArray(key, value);
        changeManager.addChange(path, this);
    }
    
    /**
     * Returns a GUID preference value
     */
    protected GUID getOption(int key, GUID defaultValue) {
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            return coreData.getGUID(key);
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;            
        }
    }

    /**
     * Set the given preference 
     */
    protected void setOption(int key, GUID value) {
        coreData.putGUID(key, value);
        changeManager.addChange(path, this);
    }
    
    /**
     * Returns string preference value for key <code>key</code> or <code>defaultValue</code> if not available
     */
    protected String getOption(int key, String defaultValue) {
        try {
            if (!coreData.hasItem(key))
                return defaultValue;
            return coreData.getString(key);
        } catch (JPack.NoSuchElementException x) {
            return defaultValue;            
        }
    }
    
    /**
     * Set string preference <code>value</code> for key <code>key</code>
     */
    protected void setOption(int key, String value) {
        coreData.putString(key, value);
        changeManager.addChange(path, this);
    }
    
    /**
     * Returns <code>true</code> if this preference is a shared one. Sharing is specified by the 
     * path name that must begin with /SSET
     */
    protected boolean isShared() {
        // Needs a non-null path. A memory-only manager throws NullPointerException here.
        return path.startsWith("/SSET");
    }
    
    /**
     * Container for a registered record manager or pack
     */
    protected static class ObjContainer {
        
        private Object core = null;
        private boolean isPack = false;
        private JPack original = null;
        
        public ObjContainer(Object obj, boolean isPackage) {
            core = obj; 
            isPack = isPackage;
            // The initial snapshot makes a freshly registered pack count as unchanged until its
            // bytes are modified.
            resetPackState();
        }
        
        public void resetPackState() {
            // Only pack containers take a snapshot. Manager containers keep original null.
            if (isPack && core instanceof JPack)
                original = new JPack(((JPack)core).getData());
        }
        
        public boolean isPack() {
            return isPack;
        }
        
        public JPack getPack() {
            return (JPack)core;
        }
        
        public BaseManager getBaseManager() {
            return (BaseManager)core;
        }
        
        public Object getCore() {
            return core;
        }
        
        public boolean hasChanged() {
            // Compares byte content, not identity. A pack modified and then restored to the same
            // bytes counts as unchanged, and a missing snapshot counts as changed.
            return (original == null || !Arrays.equals(original.getData(), ((JPack)core).getData()));
        }
    }
    
    /* ------------------------------------------- output as XML  ----------------------------------------------- */
    
    /**
     * Output the representation of the managed preferences pack to the specified <code>writer</code> in XML.
     */
    public void writeAsXML(Writer writer) throws IOException {
        writer.write(new Pack(coreData.getData()).toString());
    }
    
    /**
     * Returns String representation of the current preferences set. This calls <code>writeAsXML</code> internally
     * and redirect it to a instance of <code>CharArrayWriter</code> so it can be returned as normal string.
     */
    public String toString() {
        CharArrayWriter charArrayWriter = new CharArrayWriter();
        try {
            writeAsXML(charArrayWriter); 
        } catch (IOException e) {
            // not expected when writing to a CharArrayWriter
        }
        return charArrayWriter.toString();
    }

    /**
     * State stored by <code>pushPack()</code> and restored by <code>popPack()</code>.
     */
    protected static class StackWrapper {
        
        private byte[] coreData;
        /**
         * This initial map is always replaced by the constructor argument.
         */
        private Map objRegister = new HashMap();
        private Set packListener;
        private Map changes;
        
        public StackWrapper(byte[] coreData, Map objRegister, Set packListener, Map changes) {
            this.coreData = coreData;
            this.objRegister = objRegister;
            this.packListener = packListener;
            this.changes = changes;
        }
        
        public Map getChanges() {
            return changes;
        }
        
        public byte[] getCoreData() {
            return coreData;
        }
        
        public void setCoreData(byte[] coreData) {
            this.coreData = coreData;
        }
        
        public Map getObjRegister() {
            return objRegister;
        }
        
        public void setObjRegister(Map objRegister) {
            this.objRegister = objRegister;
        }
        
        public Set getPackListener() {
            return packListener;
        }
        
        public void setPackListener(Set packListener) {
            this.packListener = packListener;
        }
        
    }
    
    /**
     * Only record entries pass. List entries raise InvalidParameterException.
     */
    protected static void checkType(PathEntry pathEntry) {
        if (pathEntry.isList())
            throw new InvalidParameterException("Given path entry is not the expected type record");    
    }
    
    /**
     * Builds a save path for a sub entry of this entry
     */
    protected String buildPath(String key) {
        // Adds a separator only when path lacks a trailing slash. For a key that needs no
        // escaping, path "/A" with key "b" and path "/A/" with key "b" both give "/A/b".
        String result = Str.escapePathItem(key);
        // Capacity is path length plus one separator plus the escaped key.
        StringBuffer stringBuffer = new StringBuffer(path.length() + 1 + result.length());
        stringBuffer.append(path);
        if (!path.endsWith("/"))
            stringBuffer.append('/');
        stringBuffer.append(result);
        return stringBuffer.toString();
    }
    
    /**
     * Builds a path of the form <code>path/[name:...]:[value:...]</code> from the given
     * primary key names and values, escaping reserved characters in them.
     */
    protected String buildPath(String path, String[] pkNames, String[] pkValues) {
        // For names that need no escaping, path "/Q" with names {"N","T"} and values {"x","y"}
        // gives "/Q/[N:T]:[x:y]". Empty arrays give "/Q/[]:[]". The array lengths are not checked
        // against each other.
        StringBuffer result = new StringBuffer(path);
        if (path.endsWith("/"))
            result.append("[");
        else
            result.append("/[");
        for (int i = 0; i < pkNames.length; i++) {
            String pkName = pkNames[i];
            result.append(Str.escapePathItem(pkName));
            if ((i + 1) < pkNames.length)
                result.append(':');
        }
        result.append("]:[");
        for (int i = 0; i < pkValues.length; i++) {
            String pkValue = pkValues[i];
            result.append(Str.escapePathItem(pkValue));
            if ((i + 1) < pkValues.length)
                result.append(':');                
        }
        result.append("]");
        
        return result.toString();
    }
    
    /**
     * Tracks which manager paths need saving. save() and clear() act on every recorded path
     * starting with the given path.
     */
    interface ChangeManager {
        
        void addChange(String path, BaseManager changed);
        void save(String pathToSave, BaseManager baseManager);
        void clear(String pathToClear);
        Map getChangesMap();
        void initializeFromMap(Map changes);
    }
    
    /**
     * Inner class: it uses the enclosing manager's saver and path. getChangesMap() returns null,
     * so snapshots of such a manager hold no changes.
     */
    class EmptyChangeManagerImpl implements ChangeManager {

        public void addChange(String path, BaseManager changed) {
        }
        
        public void save(String pathToSave, BaseManager baseManager) {
            // Writes the given manager's whole pack under the enclosing manager's path.
            saver.save(path, baseManager.getPack());
        }
        
        public void clear(String path) {
        }
        
        public Map getChangesMap() {
            return null;
        }
        
        public void initializeFromMap(Map changes) {
        }
        
    }
    
    /**
     * Rule kept by addChange(): no recorded path is a string prefix of another. Each entry stands
     * for its whole subtree, and the test is on raw strings, so "/A/b" also covers "/A/bc".
     */
    class ChangeManagerImpl implements ChangeManager {

        // map between path and record manager to save
        private Map changes = new HashMap();
        
        public synchronized void addChange(String path, BaseManager changed) {
            if (USE_CHANGE_LOGGING) {
                System.out.println("       *** PREFERENCES ***     AddOpRequest Path: " + path + " to " + changes.keySet());
            }
            
            // return if no path string is given
            if (path == null)
                return;
            
            // return if path is already in map of changes
            if (changes.containsKey(path))
                return;
            
            // return if a shorter path is already in map of changes
            Iterator iterator = changes.keySet().iterator();
            while (iterator.hasNext()) {
                String alreadyChangedPath = (String) iterator.next();
                // An ancestor path is already recorded, and saving it writes this subtree too.
                if (isSameOrBelow(path, alreadyChangedPath))
                    return;
            }
            
            // delete all paths from map of changes which are implicit covered by path
            iterator = changes.keySet().iterator();
            while (iterator.hasNext()) {
                String alreadyChangedPath = (String) iterator.next();
                // The new path covers deeper entries, which are dropped. For example, {"/A/b",
                // "/A/c"} plus "/A" gives {"/A"}.
                if (isSameOrBelow(alreadyChangedPath, path)) {
                    iterator.remove();
                }                
            }
            
            if (USE_CHANGE_LOGGING) {
                System.out.println("       *** PREFERENCES ***     AddOpAction Path: " + path + " to " + changes.keySet());
            }
            
            // store path
            changes.put(path, changed);
        }
        
        private boolean isSameOrBelow(String candidate, String parent) {
            return candidate.startsWith(parent)
                    && (candidate.length() == parent.length() || parent.endsWith("/")
                            || candidate.charAt(parent.length()) == '/');
        }
        
        public void save(String pathToSave, BaseManager baseManager) {
            if (USE_CHANGE_LOGGING) {
                System.out.println("       *** PREFERENCES ***     SaveOpRequest Path: " + pathToSave + " to " + changes.keySet());
            }
            // savePack() runs before the loop because writing changed packs back calls
            // addChange(). Entries added then are saved in this same pass.
            firePreparePackSave();
            savePack();
            firePackSaved();
            // store all in changes given paths to the pack layer 
            Iterator iterator = changes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String path = (String)entry.getKey();
                if (path.startsWith(pathToSave)) {
                    BaseManager baseManagerFound = (BaseManager)entry.getValue();
                    
                    if (USE_CHANGE_LOGGING) {
                        System.out.println("       *** PREFERENCES ***     SaveOpAction Path: " + path);
                    }
                    
                    // save only when path to save starts with given save path
                    saver.save(path, baseManagerFound.getPack());
                    // remove saved entries from changes set
                    iterator.remove();
                }
            }
            
        }
        
        public void clear(String pathToClear) {
            if (USE_CHANGE_LOGGING) {
                System.out.println("       *** PREFERENCES ***     ClearOpRequest Path: " + pathToClear + " to " + changes.keySet());
            }
            // delete all changes which path start with the given path to clear set
            Iterator iterator = changes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String path = (String)entry.getKey();
                if (path.startsWith(pathToClear)) {
                    
                    if (USE_CHANGE_LOGGING) {
                        System.out.println("       *** PREFERENCES ***     ClearOpAction Path: " + path);
                    }
                    
                    iterator.remove();
                }
            }
            
        }
        
        public Map getChangesMap() {
            // A copy, so a snapshot on the stack is not altered by later changes.
            return new HashMap(changes);
        }
        
        /**
         * Copies the entries into the existing map. Maps from this class's getChangesMap() are
         * never null.
         */
        public void initializeFromMap(Map changes) {
            this.changes.clear();
            this.changes.putAll(changes);
        }
    }
    
}
