/*
 * Keeps a settings record as a typed key-value pack with defaults, plus a register of nested packs
 * and child wrappers saved into it under integer keys. Subclasses read and write options through
 * the typed getOption and setOption overloads, which all go to coreData. getPack tells the
 * listeners a save is coming, saves through savePack, then tells them it is done. savePack copies
 * each child that has changed, and every child wrapper, into coreData. pushPack and popPack keep a
 * stack of snapshots so a caller can roll the data, the register and the listeners back to an
 * earlier state, or drop a snapshot with forgetPush.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.PackFallback;
import com.norridex.cumulus.prefs.PackListener;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class RecordPackWrapper {

    /**
     * Maps a key to its child pack or child wrapper. savePack writes each entry into coreData
     * under the same key.
     */
    protected Map<Integer, ObjContainer> objRegister = new HashMap<Integer, ObjContainer>();

    /**
     * The backing record. It is never null after construction, and every option accessor reads or
     * writes it directly.
     */
    protected JPack coreData;

    protected Set<PackListener> packListener = new HashSet<PackListener>(2);

    /**
     * A null argument makes a fresh record pack, so the accessors never have to check coreData for
     * null.
     */
    protected RecordPackWrapper(JPack coreData) {
        if (coreData != null)
            this.coreData = coreData;
        else
            this.coreData = JPack.newRecordPack();
    }

    /** Количество настраек *******************************/
    protected int countOptions() {
        // Counts only the items stored in coreData. Registered children are counted only after
        // savePack has put them into coreData.
        return coreData.countItems();
    }

    /** Очередь инициалтзации записи ***********************/
    protected Stack<StackWrapper> stack = new Stack<StackWrapper>();

    /**
     * The snapshot holds the current data bytes plus new copies of the register map and the
     * listener set. The ObjContainer objects and listeners themselves are shared with the live
     * state, not copied.
     */
    protected synchronized void pushPack() {
        stack.push(new StackWrapper(coreData.getData(), new HashMap<Integer, ObjContainer>(objRegister), new HashSet<PackListener>(packListener)));
    }

    /**
     * Restores the most recent snapshot. The map and the set are cleared and refilled rather than
     * replaced, so references handed out by getRegisteredObjects stay attached to the live
     * register.
     */
    protected synchronized void popPack() {
        StackWrapper data = stack.pop();
        if (data != null) {
            coreData.initializeFromData(data.getCoreData());
            objRegister.clear();
            objRegister.putAll(data.getObjRegister());
            packListener.clear();
            packListener.addAll(data.getPackListener());
        }
    }

    /**
     * Drops the latest snapshot without restoring it. On an empty stack the exception from pop is
     * swallowed, so the call does nothing.
     */
    protected synchronized void forgetPush() {
        try {
            stack.pop();
        }
        catch (Exception e) {
        }
    }

    protected Map<Integer, ObjContainer> getRegisteredObjects() {
        // Returns the live map, not a copy. Changes made through it affect what savePack writes.
        return objRegister;
    }

    /** Перерегистрация внутренних настроек ***************/
    protected void clearRegisteredObjects() {
        objRegister.clear();
    }

    protected void register(int key, RecordPackWrapper baseMgr) {
        // A child wrapper is marked as not a pack, so savePack always writes it by calling its own
        // getPack.
        objRegister.put(key, new ObjContainer(baseMgr, false));
    }

    protected void register(int key, JPack pack) {
        // A child pack is marked as a pack. ObjContainer takes a byte snapshot of it now, so
        // savePack writes it only if its bytes differ from this snapshot.
        objRegister.put(key, new ObjContainer(pack, true));
    }

    /** Возврат хранимых внутренних настроек *************/
    protected Object get(int key) {
        // Returns the raw registered object, either a JPack or a RecordPackWrapper, or null when
        // the key is unknown.
        ObjContainer objContainer = objRegister.get(key);
        if (objContainer != null)
            return objContainer.getCore();
        else
            return null;
    }

    /**
     * The key must have been registered with a JPack. For a key holding a wrapper, the cast inside
     * getPack throws ClassCastException.
     */
    protected JPack getPack(int key) {
        ObjContainer objContainer = objRegister.get(key);
        if (objContainer != null)
            return objContainer.getPack();
        else
            return null;
    }

    /**
     * The key must have been registered with a wrapper. For a key holding a JPack, the cast throws
     * ClassCastException.
     */
    protected RecordPackWrapper getPackWrapper(int key) {
        ObjContainer objContainer = objRegister.get(key);
        if (objContainer != null)
            return objContainer.getPackWrapper();
        else
            return null;
    }

    protected void deregister(int key) {
        objRegister.remove(key);
    }

    /** Работа со слушателями ******************************/
    protected void addPackListener(PackListener listener) {
        // Null is rejected here so the fire methods never call a null listener. Adding the same
        // listener twice keeps one entry, because they are held in a set.
        if (listener == null)
            throw new NullPointerException("Listener must be not null.");
        packListener.add(listener);
    }

    protected void removePackListener(PackListener listener) {
        packListener.remove(listener);
    }

    /** Запись настроек ************************************/
    protected void firePreparePackSave() {
        for (PackListener aPackListener : packListener) {
            aPackListener.prepareToSavePack();
        }
    }

    protected void firePackSaved() {
        for (PackListener aPackListener : packListener) {
            aPackListener.packSaved();
        }
    }

    /**
     * The order is fixed. Listeners get prepareToSavePack before savePack copies the children into
     * coreData, and packSaved after it.
     */
    protected JPack getPack() {
        // wir sagen bescheid und erlauben den Mitgliedern sich aufzuraeumen ...
        firePreparePackSave();
        // speichere alle enthaltenen Module
        JPack pack = savePack();
        // wir sagen bescheid und erlauben den Mitgliedern sich aufzuraeumen ...
        firePackSaved();
        return pack;
    }

    /** Сохранение внутренних настроек *********************/
    protected JPack savePack() {
        ObjContainer objContainer;
        int key;
        // A child wrapper's getPack fires that child's own listeners and saves its children first,
        // so nested wrappers are saved depth-first. The original snapshot is never refreshed after
        // a save. Once a pack's bytes differ from its registration state, it is written again on
        // every later save.
        for (Map.Entry<Integer, ObjContainer> entry : objRegister.entrySet()) {
            key = entry.getKey();
            objContainer = entry.getValue();
            if (objContainer.isPack()) {
                if (objContainer.hasChanged()) {
                    coreData.putPackage(key, objContainer.getPack());
                }
            } else {
                coreData.putPackage(key, objContainer.getPackWrapper().getPack());
            }
        }
        return coreData;
    }

    /** Методы для размещения и извлечения настроек, используемые дочерними классами *****************/
    protected long getOption(int key, long fallback) {
        // A missing key or a NoSuchElementException both give the fallback. For example,
        // getOption(5, 0L) on an empty record returns 0.
        try {
            if (coreData.hasItem(key))
                return coreData.getLong(key);
            else
                return fallback;
        } catch (JPack.NoSuchElementException _nsee) {
            return fallback;
        }
    }

    protected long[] getOption(int key, long[] fallback) {
        if (coreData.hasItem(key)) {
            return coreData.getLongArray(key);
        } else {
            return fallback;
        }
    }

    protected boolean deleteOption(int key) {
        if (coreData.hasItem(key)) {
            coreData.deleteItem(key);
            return true;
        }
        return false;
    }

    protected boolean hasOption(int key) {
        return coreData.hasItem(key);
    }

    protected double getOption(int key, double fallback) {
        try {
            if (coreData.hasItem(key))
                return coreData.getDouble(key);
            else
                return fallback;
        } catch (JPack.NoSuchElementException _nsee) {
            return fallback;
        }
    }

    protected double[] getOption(int key, double[] fallback) {
        if (coreData.hasItem(key)) {
            return coreData.getDoubleArray(key);
        } else {
            return fallback;
        }
    }

    protected int getOption(int key, int fallback) {
        try {
            if (coreData.hasItem(key))
                return coreData.getInt(key);
            else
                return fallback;
        } catch (JPack.NoSuchElementException _nsee) {
            return fallback;
        }
    }

    protected void setOption(int key, long value) {
        coreData.putLong(key, value);
    }

    protected void setOption(int key, long[] value) {
        coreData.putLongArray(key, value);
    }

    protected void setOption(int key, int value) {
        coreData.putInt(key, value);
    }

    protected void setOption(int key, double value) {
        coreData.putDouble(key, value);
    }

    protected void setOption(int key, double[] value) {
        coreData.putDoubleArray(key, value);
    }

    /**
     * The flag must match how the value was written. With forceBoolean, the native boolean item is
     * read. Without it, the value is read as an int and only values above zero count as true, so 1
     * gives true and both 0 and -3 give false.
     */
    protected boolean getOption(int key, boolean fallback, boolean forceBoolean) {
        try {
            if (coreData.hasItem(key)) {
                if (forceBoolean)
                    return coreData.getBoolean(key);
                else
                    return coreData.getInt(key) > 0;
            } else
                return fallback;
        } catch (JPack.NoSuchElementException _nsee) {
            return fallback;
        }
    }

    /**
     * Reads the int form written by setOption(int, boolean). Only values above zero count as true.
     */
    protected boolean getOption(int key, boolean fallback) {
        try {
            if (coreData.hasItem(key))
                return coreData.getInt(key) > 0;
            else
                return fallback;
        } catch (JPack.NoSuchElementException _nsee) {
            return fallback;
        }
    }

    protected void setOption(int key, boolean value) {
        // Writes true as 1 and false as 0, which the int-based boolean getters read back as true
        // and false.
        coreData.putInt(key, value ? 1 : 0);
    }

    protected void setOption(int key, boolean value, boolean forceBoolean) {
        if (forceBoolean)
            coreData.putBoolean(key, value);
        else
            coreData.putInt(key, value ? 1 : 0);
    }

    /**
     * The fallback pack is generated only when the key is missing or the read throws. It is
     * returned but not stored in coreData.
     */
    protected JPack getOption(int key, PackFallback lazyFallback) {
        try {
            if (coreData.hasItem(key))
                return coreData.getPackage(key);
        } catch (JPack.NoSuchElementException e) {
        }
        return lazyFallback.generatePack();
    }

    protected JPack getOption(int key, JPack fallback) {
        try {
            if (coreData.hasItem(key))
                return coreData.getPackage(key);
            else
                return fallback;
        } catch (JPack.NoSuchElementException nsee) {
            return fallback;
        }
    }

    protected void setOption(int key, JPack value) {
        coreData.putPackage(key, value);
    }

    /**
     * The type code passed to getItemData must equal the one used in setOption(int, byte[]). If
     * the stored item has another type, InvalidTypeException is caught and the fallback is
     * returned.
     */
    protected byte[] getOption(int key, byte[] fallback) {
        if (coreData.hasItem(key)) {
            try {
                return coreData.getItemData(key, 1115255909);
            } catch (JPack.NoSuchElementException e) {
                return fallback;
            } catch (InvalidTypeException e) {
                return fallback;
            }
        } else
            return fallback;
    }

    protected void setOption(int key, byte[] value) {
        coreData.putItemData(key, 1115255909, value);
    }

    protected int[] getOption(int key, int[] fallback) {
        if (coreData.hasItem(key)) {
            try {
                return coreData.getIntArray(key);

            } catch (JPack.NoSuchElementException _nsee) {
                return fallback;
            }
        } else
            return fallback;
    }

    protected void setOption(int key, int[] value) {
        coreData.putIntArray(key, value);
    }

    protected GUID getOption(int key, GUID fallback) {
        try {
            if (coreData.hasItem(key))
                return coreData.getGUID(key);
            else
                return fallback;
        } catch (JPack.NoSuchElementException nsee) {
            return fallback;
        }
    }

    protected void setOption(int key, GUID value) {
        coreData.putGUID(key, value);
    }

    protected String getOption(int key, String fallback) {
        try {
            if (coreData.hasItem(key))
                return coreData.getString(key);
            else
                return fallback;
        } catch (JPack.NoSuchElementException nsee) {
            return fallback;
        }
    }

    protected void setOption(int key, String value) {
        coreData.putString(key, value);
    }

    protected static class ObjContainer {
        private Object core = null;

        private boolean isPack = false;

        private JPack original = null;

        /**
         * Only a container built as a pack around a JPack gets an original snapshot, made from the
         * pack's data bytes at construction time.
         */
        public ObjContainer(Object core, boolean isPack) {
            this.core = core;
            this.isPack = isPack;
            if (this.isPack && this.core instanceof JPack) {
                this.original = new JPack(((JPack) this.core).getData());
            }
        }

        public boolean isPack() {
            return isPack;
        }

        public JPack getPack() {
            return (JPack) core;
        }

        public RecordPackWrapper getPackWrapper() {
            return (RecordPackWrapper) core;
        }

        public Object getCore() {
            return core;
        }

        public boolean hasChanged() {
            // Compares the byte content, not the references. A container with no snapshot always
            // counts as changed.
            return original == null || !Arrays.equals(original.getData(), ((JPack) core).getData());
        }

    }

    protected void writeAsXML(Writer writer) throws IOException {
        writer.write(coreData.getXML());
    }

    protected String toXMLString() {
        // Any IOException from writeAsXML is swallowed, and whatever text was written before it is
        // returned.
        CharArrayWriter writer = new CharArrayWriter();
        try {
            this.writeAsXML(writer);
        } catch (IOException _ioe) {
            // ignore
        }
        return writer.toString();
    }

    /**
     * Holds one pushPack snapshot: the data bytes used by initializeFromData on restore, and the
     * register and listener collections that popPack copies back.
     */
    protected static class StackWrapper {
        private byte[] coreData;
        private Map<Integer, ObjContainer> objRegister = new HashMap<Integer, ObjContainer>();
        private Set<PackListener> packListener;

        public StackWrapper(byte[] coreData, Map<Integer, ObjContainer> objRegister, Set<PackListener> packListener) {
            this.coreData = coreData;
            this.objRegister = objRegister;
            this.packListener = packListener;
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

}
