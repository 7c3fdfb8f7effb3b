/*
 * Keeps a tree of option managers, each holding an int-keyed JPack of options plus registered
 * sub-packs and child managers, with typed getters, setters and a save pipeline. Each setter tells
 * the saver a change is coming, writes into the core pack, records this manager's path as pending
 * in the ChangeManager, then notifies whole-pack listeners, per-key listeners and the saver.
 * savePack folds changed sub-packs and every child manager's pack back into the core pack, walking
 * down the tree. pushPack, popPack and forgetPush take, restore or discard snapshots on a stack,
 * and each call is passed on to child managers so their stacks stay in step. ChangeManagerImpl
 * keeps only the topmost pending paths and writes those at or below a requested path through the
 * Saver.
 */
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
   * Maps a key to either a sub-pack or a child manager; the ObjContainer flag tells which, and the
   * push, pop and path methods skip the pack entries.
   */
  protected Map<Integer, ObjContainer> objRegister = new HashMap<Integer, ObjContainer>();
  protected JPack coreData;
  protected Saver saver;
  protected String path;

  protected Set<PackListener> packListener = new HashSet<PackListener>(2);
  protected PreferencesImpl preferences;
  
  /**
   * Snapshots from pushPack, newest on top; popPack and forgetPush each take one off.
   */
  protected Stack<StackWrapper> stack = new Stack<StackWrapper>();
  
  protected ChangeManager changeManager = null;
  
  protected BaseManager(JPack coreData, Saver saver) {
    this(coreData, saver, null, null, null);
  }

  /**
   * With no ChangeManager given, a manager that has a path gets a ChangeManagerImpl that collects
   * pending paths. One without a path gets an EmptyChangeManagerImpl, which is passed that null
   * path and writes the whole pack on every save.
   */
  protected BaseManager(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
    this.coreData = coreData;
    this.saver = saver;
    this.path = path;
    this.preferences = preferences;
    
    if (changeManager == null) {
      if (path != null) {
        this.changeManager = new ChangeManagerImpl(saver);
      } else {
        this.changeManager = new EmptyChangeManagerImpl(saver, path);
      }
    } else {
      this.changeManager = changeManager;
    }
  }
  
  protected int countOptions() {
    return coreData.countItems();
  }
  
  public void pushPack() {
    // The register and listener set are copied into new collections, but the ObjContainer objects
    // inside them are shared with the live register. For ChangeManagerImpl the changes map is a
    // copy; EmptyChangeManagerImpl returns null here.
    StackWrapper stackWrapper = new StackWrapper(coreData.getData(), new HashMap<Integer, ObjContainer>(objRegister), new HashSet<PackListener>(packListener), changeManager.getChangesMap());
    stack.push(stackWrapper);
    // The parent snapshot goes on the stack before its children push, so every manager in the tree
    // gains exactly one stack entry per call.
    for (ObjContainer objContainer : objRegister.values()) {
      if (objContainer.isPack()) {
        continue;
      }
      
      objContainer.getBaseManager().pushPack();
    }
    
    pushedPack(stackWrapper);
  }
  
  protected void pushedPack(StackWrapper stackWrapper) {
    // override
  }
  
  public void popPack() {
    // Stack.pop throws EmptyStackException when nothing was pushed; that exception is not caught
    // here.
    StackWrapper data = stack.pop();
    if (data != null) {
      coreData.initializeFromData(data.getCoreData());
      objRegister.clear();
      // Register, listeners and pending changes are restored before the children are visited, so
      // the loop below pops only the children that were registered when the snapshot was taken.
      objRegister.putAll(data.getObjRegister());
      packListener.clear();
      packListener.addAll(data.getPackListener());
      changeManager.initializeFromMap(data.getChanges());
      
      for (ObjContainer objContainer : objRegister.values()) {
        if (objContainer.isPack()) {
          continue;
        }

        objContainer.getBaseManager().popPack();
      }

      poppedPack(data);
    }
  }
  
  protected void poppedPack(StackWrapper data) {
    // override
  }
  
  public void forgetPush() {
    try {
      // The snapshot is dropped without restoring it. Its own register, not the live one, picks
      // which children also drop theirs.
      StackWrapper stackWrapper = stack.pop();
      if (stackWrapper != null) {
        for (ObjContainer objContainer : stackWrapper.objRegister.values()) {
          if (objContainer.isPack()) {
            continue;
          }
          
          objContainer.getBaseManager().forgetPush();
        }
      }
    } catch (Exception e) {
    }
    
    forgotPush();
  }
  
  protected void forgotPush() {
    // override
  }

  protected void clear() {
    // Only the register is emptied; packages already written into the core pack stay there.
    objRegister.clear();
  }
  
  public void save() {
    save(false);
  }
  
  /**
   * A forced save writes the whole pack under this path and then drops every pending change whose
   * path starts with this path. Otherwise the change manager decides what gets written, if
   * anything.
   */
  public void save(boolean forceSave) {
    if (forceSave) {
      if (USE_CHANGE_LOGGING) {
        System.out.println("[Options] Save Path (Action - Forced):   " + path);
      }
      saver.save(path, getPack());
      changeManager.clear(path);
    } else {
      changeManager.save(path, this);
    }
  }

  /*-------------------------------------------------------------------*/
  /* Object Register */
  /*-------------------------------------------------------------------*/
  protected boolean isRegistered(int key) {
    return objRegister.containsKey(key);
  }
  
  protected void register(int key, BaseManager baseMgr) {
    // Replaces any entry already under the key; a child manager is never checked for changes and
    // is always folded back by savePack.
    objRegister.put(key, new ObjContainer(baseMgr, false));
  }  

  protected void register(int key, JPack pack) {
    // The container copies the pack's bytes now, so a newly registered pack counts as unchanged
    // until its data differs from that copy.
    objRegister.put(key, new ObjContainer(pack, true));
  }
  
  /**
   * Returns the raw JPack or BaseManager, or null when the key is not registered.
   */
  protected Object get(int key) {
    ObjContainer objContainer = objRegister.get(key);

    if (objContainer != null) {
      return objContainer.getCore();
    }

    return null;
  }
  
  /**
   * The container casts without checking, so calling this for a key that holds a child manager
   * throws ClassCastException.
   */
  protected JPack getPack(int key) {
    ObjContainer objContainer = objRegister.get(key);

    if (objContainer != null) {
      return objContainer.getPack();
    }

    return null;
  }
  
  protected BaseManager getBaseManager(int key) {
    ObjContainer objContainer = objRegister.get(key);

    if (objContainer != null) {
      return objContainer.getBaseManager();
    }

    return null;
  }
  
  /**
   * Removes only the register entry; a package already put under the key in the core pack remains.
   */
  protected void deregister(int key) {
    objRegister.remove(Integer.valueOf(key));
  }

  
  /*-------------------------------------------------------------------*/
  /* Pack listener */
  /*-------------------------------------------------------------------*/

  public void addPackListener(PackListener listener) {
    // The set ignores a listener that is already registered.
    if (listener == null) {
      throw new NullPointerException("Listener must be not null.");
    }
    
    packListener.add(listener);
  }
  
  public void removePackListener(PackListener listener) {
    packListener.remove(listener);
  }
  
  protected void firePreparePackSave() {
    // An exception from one listener is printed and swallowed, so the others and the save still
    // run.
    for (PackListener aPackListener : packListener) {
      try {
        aPackListener.prepareToSavePack();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  protected void firePackSaved() {
    for (PackListener aPackListener : packListener) {
      try {
        aPackListener.packSaved();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  
  /*-------------------------------------------------------------------*/
  /* getPack */
  /*-------------------------------------------------------------------*/

  public JPack getPack() {
    // Listeners are told before savePack so they can write their state into the pack first. The
    // returned object is the live core pack itself, not a copy.
    firePreparePackSave();
    
    JPack pack = savePack();
    
    firePackSaved();
    
    return pack;
  }
  
  /**
   * Updates the core pack with the registered packs and child managers.
   * The package of a child manager is put again under its key, although
   * it may be the same object.
   */
  protected JPack savePack() {
    for (Map.Entry<Integer, ObjContainer> entry : objRegister.entrySet()) {
      int key = entry.getKey();
      ObjContainer objContainer = entry.getValue();

      // For a sub-pack, the core pack is only updated when its bytes differ from the copy taken at
      // register time or at the last save. Such an update is recorded as a change and then
      // re-baselined.
      if (objContainer.isPack()) {
        if (objContainer.hasChanged()) {
          firePreChange(key);
          coreData.putPackage(key, objContainer.getPack());
          changeManager.addChange(path, this);
          firePostChange(key);

          objContainer.resetPackState();
        }
      } else {
        // make the parent package update itself
        coreData.putPackage(key, objContainer.getBaseManager().getPack());
      }
    }
    
    return coreData;
    
  }
  
  /*-------------------------------------------------------------------*/
  /* Options */
  /*-------------------------------------------------------------------*/
  
  protected boolean deleteOption(int key) {
    try {
      // Returns false for a missing key without firing events or recording a change.
      if (!coreData.hasItem(key)) {
        return false;
      }
      
      firePreChange(key);
      coreData.deleteItem(key);
      changeManager.addChange(path, this);
      firePostChange(key);
      
      return true;
    } catch (JPack.NoSuchElementException e) {
      return false;
    }
  }
  
  /*-------------------------------------------------------------------*/
  /* Has Options */
  /*-------------------------------------------------------------------*/
  
  protected boolean hasOption(int key) {
    return coreData.hasItem(key);
  }

  /*-------------------------------------------------------------------*/
  /* Get Options */
  /*-------------------------------------------------------------------*/

  protected long getOption(int key, long fallback) {
    // The numeric getters return the fallback both when the key is absent and when the pack throws
    // NoSuchElementException. The getters further down do not catch that exception.
    try {
      if (!coreData.hasItem(key)) {
        return fallback;
      }

      return coreData.getLong(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }
  
  protected double getOption(int key, double fallback) {
    try {
      if (!coreData.hasItem(key)) {
        return fallback;
      }

      return coreData.getDouble(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }
  
  protected int getOption(int key, int fallback) {
    try {
      if (!coreData.hasItem(key)) {
        return fallback;
      }

      return coreData.getInt(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  /*-------------------------------------------------------------------*/
  /* Set Options */
  /*-------------------------------------------------------------------*/

  protected void setOption(int key, long value) {
    // Every setter uses the same order: pre-change notice, write, record this path as pending,
    // then post-change listeners, which therefore already see the new value.
    firePreChange(key);
    coreData.putLong(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }

  protected void setOption(int key, int value) {
    firePreChange(key);
    coreData.putInt(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }
  
  protected void setOption(int key, double value) {
    firePreChange(key);
    coreData.putDouble(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }
  
  /**
   * With forceBoolean the item is read as a real boolean; otherwise it is read as an int and any
   * value above 0 is true. For example 2 gives true, and 0 or -1 give false.
   */
  protected boolean getOption(int key, boolean fallback, boolean forceBoolean) {
    if (coreData.hasItem(key)) {
      if (forceBoolean) {
        return coreData.getBoolean(key);
      } else {
        return (coreData.getInt(key) > 0);
      }
    } else {
      return fallback;
    }
  }
  
  /**
   * Reads the int form written by setOption(int, boolean), so a value stored with forceBoolean
   * must be read with the three-argument overload.
   */
  protected boolean getOption(int key, boolean fallback) {
    if (coreData.hasItem(key)) {
      return (coreData.getInt(key) > 0);
    } else {
      return fallback;
    }
  }
  
  
  protected void setOption(int key, boolean value) {
    firePreChange(key);
    // Stored as int 1 or 0 so the int-based getters above can read it back.
    coreData.putInt(key, (value ? 1 : 0));
    changeManager.addChange(path, this);
    firePostChange(key);
  }
  
  protected void setOption(int key, boolean value, boolean forceBoolean) {
    firePreChange(key);
    if (forceBoolean) {
      coreData.putBoolean(key, value);
    } else {
      coreData.putInt(key, (value ? 1 : 0));
    }
    changeManager.addChange(path, this);
    firePostChange(key);
  }

  // pack

  protected JPack getOption(int key, PackFallback lazyFallback) {
    // The fallback pack is only generated when the key is absent, and it is not stored.
    if (coreData.hasItem(key)) {
      return coreData.getPackage(key);
    }
    
    return lazyFallback.generatePack();
  }
  
  protected JPack getOption(int key, JPack fallback) {
    if (coreData.hasItem(key)) {
      return coreData.getPackage(key);
    }
    
    return fallback;
  }
  
  protected void setOption(int key, JPack value) {
    firePreChange(key);
    coreData.putPackage(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }

  // Data

  protected byte[] getOption(int key, byte[] fallback) {
    if (coreData.hasItem(key)) {
      try {
        // The item is read with a fixed type code that must match the one used by the setter
        // below; a stored item of another type yields the fallback.
        return coreData.getItemData(key, 1115255909);
      } catch (InvalidTypeException e) {
        return fallback;
      }
    }
    
    return fallback;
  }

  protected void setOption(int key, byte[] value) {
    firePreChange(key);
    coreData.putItemData(key, 1115255909, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }

  // Array

  protected int[] getOption(int key, int[] fallback) {
    if (coreData.hasItem(key)) {
      return coreData.getIntArray(key);
    }
    
    return fallback;
  }
  
  protected long[] getOption(int key, long[] fallback) {
    if (coreData.hasItem(key)) {
      return coreData.getLongArray(key);
    }
    
    return fallback;
  }
  
  protected double[] getOption(int key, double[] fallback) {
    if (coreData.hasItem(key)) {
      return coreData.getDoubleArray(key);
    }
    
    return fallback;
  }
  
  protected void setOption(int key, int[] value) {
    firePreChange(key);
    coreData.putIntArray(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }
  
  protected void setOption(int key, double[] value) {
    firePreChange(key);
    coreData.putDoubleArray(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }
  
  protected void setOption(int key, long[] value) {
    firePreChange(key);
    coreData.putLongArray(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }
  
  // GUID
  
  protected GUID getOption(int key, GUID fallback) {
    if (coreData.hasItem(key)) {
      return coreData.getGUID(key);
    }
    
    return fallback;
  }
  
  protected void setOption(int key, GUID value) {
    firePreChange(key);
    coreData.putGUID(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }

  // String
  
  protected String getOption(int key, String fallback) {
    if (coreData.hasItem(key)) {
      return coreData.getString(key);
    }
    
    return fallback;
  }
  
  protected void setOption(int key, String value) {
    firePreChange(key);
    coreData.putString(key, value);
    changeManager.addChange(path, this);
    firePostChange(key);
  }


  public boolean isShared() {
    // True only when the path begins with that literal prefix.
    return path.startsWith("/SSET");
  }
  
  /**
   * Moves this manager and every child manager to a new parent by swapping the leading part of the
   * path. For example, path "/A/B/C" with old "/A" and new "/X" becomes "/X/B/C". The cut is made
   * by length alone, so the path must begin with oldParentPath. Each child receives this manager's
   * own old and new path, not the top-level ones.
   */
  void updateParentPath(String oldParentPath, String newParentPath) {
    if (path != null) {
      String myOldPath = path;
      path = newParentPath + path.substring(oldParentPath.length());

      for (ObjContainer objContainer : objRegister.values()) {
        if (objContainer.isPack()) {
          continue;
        }

        objContainer.getBaseManager().updateParentPath(myOldPath, path);
      }
    }
  }
  
  /**
   * Holds either a JPack or a child BaseManager registered under a key.
   * For a JPack a copy is kept to detect changes.
   */
  static class ObjContainer {
    /**
     * The registered object: a JPack when isPack is true, otherwise a BaseManager.
     */
    private Object core = null;
    private boolean isPack = false;
    /**
     * Byte copy of the pack taken at construction and after each save; hasChanged compares against
     * it.
     */
    private JPack original = null;
    
    public ObjContainer(Object core, boolean isPack) {
      this.core = core;
      this.isPack = isPack;
      
      resetPackState();
    }

    public void resetPackState() {
      // A copy is only taken for pack entries whose core really is a JPack.
      if (isPack && (core instanceof JPack)) {
        // make a copy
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
      // Reports a change when no copy exists, or when the current bytes and the copied bytes
      // differ in any position.
      return ((original == null) || (!Arrays.equals(original.getData(), ((JPack) core).getData())));
    }
  }
  
  public void writeAsXML(Writer writer) throws IOException {
    // The output is whatever the core pack's toString produces.
    writer.write(coreData.toString());
  }
  
  @Override
  public String toString() {
    // A CharArrayWriter writes to memory, so the IOException branch below is only there for the
    // signature.
    CharArrayWriter charArrayWriter = new CharArrayWriter();
    try {
      writeAsXML(charArrayWriter);
    } catch (IOException e) {
      // should never happen
    }
    
    return charArrayWriter.toString();
  }
  
  static class StackWrapper {
    private byte[] coreData;
    private Map<Integer, ObjContainer> objRegister;
    private Set<PackListener> packListener;
    private Map<String, BaseManager> changes;
    /**
     * Created lazily on first add. pushPack never fills it; the pushedPack, poppedPack and
     * forgotPush hooks, which receive the wrapper, are where extra state can be attached.
     */
    private Map<GUID, Object> customChanges;
    
    public StackWrapper(byte[] coreData, Map<Integer, ObjContainer> objRegister, Set<PackListener> packListener, Map<String, BaseManager> changes) {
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

    public Map<Integer, ObjContainer> getObjRegister() {
      return objRegister;
    }

    public Set<PackListener> getPackListener() {
      return packListener;
    }
    
    public void addCustomChanges(GUID key, Object changes) {
      if (customChanges == null) {
        customChanges = new HashMap<GUID, Object>();
      }
      
      customChanges.put(key, changes);
    }
    
    public Object getCustomChanges(GUID key) {
      if (customChanges != null) {
        return customChanges.get(key);
      }
      
      return null;
    }
  }
  
  
  /*-------------------------------------------------------------------*/
  /* Change Manager                                                    */
  /*-------------------------------------------------------------------*/
  private final static boolean USE_CHANGE_LOGGING = Configuration.getBooleanValue("PrefsLogOptionOps");

  /**
   * Pending paths map to the manager whose pack must be written for that path; save and clear
   * select entries by string prefix.
   */
  interface ChangeManager {
    public void addChange(String path, BaseManager changed);
    public void save(String pathToSave, BaseManager baseManager);
    public void clear(String path);
    
    public Map<String, BaseManager> getChangesMap();
    public void initializeFromMap(Map<String, BaseManager> changes);
  }
  
  /**
   * Keeps no pending set: changes are not tracked, and every save writes the whole pack under the
   * path given at construction.
   */
  static class EmptyChangeManagerImpl implements ChangeManager {
    private Saver saver;
    private String path;
    
    EmptyChangeManagerImpl(Saver saver, String path) {
      this.saver = saver;
      this.path = path;
    }
    
    @Override
    public void addChange(String path, BaseManager changed) {
      // nothing to do here
    }

    @Override
    public void save(String pathToSave, BaseManager baseManager) {
      saver.save(path, baseManager.getPack());
    }

    @Override
    public void clear(String path) {
      // nothing to do here
    }
    
    @Override
    public Map<String, BaseManager> getChangesMap() {
      // A null here becomes the changes stored in a snapshot, and initializeFromMap ignores it on
      // pop.
      return null;
    }
    
    @Override
    public void initializeFromMap(Map<String, BaseManager> changes) {
      // nothing to do here
    }
  }
  
  /**
   * Maps each pending path to the manager to write. The map only holds topmost paths, so one write
   * of a parent covers its descendants.
   */
  static class ChangeManagerImpl implements ChangeManager {
    private final Map<String, BaseManager> changes = new HashMap<String, BaseManager>();
    private Saver saver;
    
    ChangeManagerImpl(Saver saver) {
      this.saver = saver;
    }
    
    /**
     * Only the topmost pending paths are kept. If "/A" is pending, adding "/A/B" is ignored. If
     * "/A/B" is pending, adding "/A" replaces it. The sibling "/AB" does not count as below "/A".
     */
    @Override
    public synchronized void addChange(String path, BaseManager changed) {
      if (USE_CHANGE_LOGGING) {
        System.out.println("[Options] Add Path (Request):            " + path + " to " + changes.keySet());
      }
      
      if (path == null) {
        return;
      }
      
      if (changes.containsKey(path)) {
        // the path is already included in the changes
        return;
      }
      
      // First pass: if an ancestor or the same path is already pending, this change is already
      // covered.
      for (String alreadyChangedPath : changes.keySet()) {
        if (isSameOrBelow(path, alreadyChangedPath)) {
          // already saved by an option to save above
          return;
        }
      }
      
      // Second pass: pending descendants of the new path are removed through the iterator, since
      // writing the new path covers them.
      for (Iterator<String> pathIt = changes.keySet().iterator(); pathIt.hasNext();) {
        String alreadyChangedPath = pathIt.next();
        
        if (isSameOrBelow(alreadyChangedPath, path)) {
          // it replaces the changes to save
          pathIt.remove();
        }
      }
      
      if (USE_CHANGE_LOGGING) {
        System.out.println("[Options] Add Path (Action):             " + path + " to " + changes.keySet());
      }
      changes.put(path, changed);
    }
    
    /**
     * True when the candidate equals the parent or lies below it at a "/" boundary. "/A/B" under
     * "/A": it starts with "/A", and the character at index 2 is '/', so true. "/AB" under "/A":
     * that character is 'B', so false. Any path starting with "/" counts as below "/", because
     * that parent ends with "/".
     */
    private boolean isSameOrBelow(String candidate, String parent) {
      return candidate.startsWith(parent)
          && (candidate.length() == parent.length() || parent.endsWith("/")
              || candidate.charAt(parent.length()) == '/');
    }
    
    @Override
    public void save(String pathToSave, BaseManager baseManager) {
      if (USE_CHANGE_LOGGING) {
        System.out.println("[Options] Save Path (Request):           " + pathToSave + " to " + changes.keySet());
      }
      
      // Brings the requesting manager's core pack up to date, with its pack listener events,
      // before anything is written.
      baseManager.firePreparePackSave();
      baseManager.savePack();
      baseManager.firePackSaved();
      
      for (Iterator<Map.Entry<String, BaseManager>> entryIt = changes.entrySet().iterator(); entryIt.hasNext();) {
        Map.Entry<String, BaseManager> entry = entryIt.next();
        String path = entry.getKey();
        
        // Unlike addChange, this uses a plain prefix test, so "/AB" is written when "/A" is saved.
        // Such entries are written with their own manager and removed only after saver.save
        // returns without an exception.
        if (path.startsWith(pathToSave)) {
          // should be saved
          BaseManager baseManagerFound = entry.getValue();
          
          if (USE_CHANGE_LOGGING) {
            System.out.println("[Options] Save Path (Action):            " + path);
          }
          saver.save(path, baseManagerFound.getPack());
          
          entryIt.remove(); // should be removed from the collection when the save method did not
          // cause an exception
        } else if (pathToSave.startsWith(path)) {
          if (USE_CHANGE_LOGGING) {
            System.out.println("[Options] Save Path (Action):            " + path);
          }
          saver.save(pathToSave, baseManager.getPack());
        }
      }
    }
    
    @Override
    public void clear(String pathToClear) {
      if (USE_CHANGE_LOGGING) {
        System.out.println("[Options] Clear Path (Request):          " + pathToClear + " to " + changes.keySet());
      }
      
      for (Iterator<Map.Entry<String, BaseManager>> entryIt = changes.entrySet().iterator(); entryIt.hasNext();) {
        Map.Entry<String, BaseManager> entry = entryIt.next();
        String path = entry.getKey();
        
        // Plain prefix test as in save: clearing "/A" also removes a pending "/AB".
        if (path.startsWith(pathToClear)) {
          // should be cleared
          
          if (USE_CHANGE_LOGGING) {
            System.out.println("[Options] Clear Path (Action):           " + path);
          }
          
          entryIt.remove();
        } 
      }
    }
    
    @Override
    public Map<String, BaseManager> getChangesMap() {
      // Returns a copy, so a snapshot is not changed by later additions.
      return new HashMap<String, BaseManager>(changes);
    }
    
    @Override
    public void initializeFromMap(Map<String, BaseManager> changes) {
      // Replaces the pending set with the given entries; the map itself is not kept.
      this.changes.clear();
      this.changes.putAll(changes);
    }
  }
  
  /*-------------------------------------------------------------------*/
  /* Auxiliary methods                                                 */
  /*-------------------------------------------------------------------*/
  
  protected static void checkType(PathEntry pathEntry) {
    // Throws InvalidParameterException when the entry is a list, so callers continue only with a
    // record entry.
    if (pathEntry.isList()) {
      throw new InvalidParameterException("Given path entry is not the expected type record");
    }
  }
  
  /**
   * Sets or clears the bits of fieldToSet in value. With value 0b0101: field 0b0010 and true gives
   * 0b0111; field 0b0100 and false gives 0b0001.
   */
  protected static int setBitValue(int value, int fieldToSet, boolean valueToSet) {
    if (valueToSet) {
      value |= fieldToSet;
    } else {
      value &= ~fieldToSet;
    }
    return value;
  }
  
  /**
   * Returns null when this manager has no path. Otherwise the escaped key is appended after a
   * single "/". If the key escapes to "k", path "/A" gives "/A/k" and path "/" gives "/k".
   */
  protected String buildPath(String childKey) {
    if (path == null) {
      return null;
    }
    
    String escapedChildKey = Str.escapePathItem(childKey);

    StringBuilder stringBuilder = new StringBuilder(path.length() + 1 + escapedChildKey.length());
    stringBuilder.append(path);

    if (!path.endsWith("/")) {
      stringBuilder.append('/');
    }

    stringBuilder.append(escapedChildKey);
    return stringBuilder.toString();
  }
  
  /**
   * Only this manager's null path is checked; the result is built from parentPath. Escaped keys
   * and values are each joined with ':' and wrapped in brackets. Keys escaping to "x","y" and
   * values to "1","2" under "/A" give "/A/[x:y]:[1:2]"; an empty keys array gives "/A/[]:[1:2]".
   */
  protected String buildPath(String parentPath, String[] keys, String[] values) {
    if (path == null) {
      return null;
    }
    
    StringBuilder result = new StringBuilder(parentPath);

    // append separator between the parent path and the keys
    if (parentPath.endsWith("/")) {
      result.append('[');
    } else {
      result.append("/[");
    }
    
    // add the keys
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      result.append(Str.escapePathItem(key));
      
      if (i + 1 < keys.length) {
        // separate the fields with the : 
        result.append(':');
      }
    }
    
    // append second set
    result.append("]:[");
    
    // add the values
    for (int i = 0; i < values.length; i++) {
      String value = values[i];
      result.append(Str.escapePathItem(value));
      
      if (i + 1 < values.length) {
        // separate the fields with the : 
        result.append(':');
      }
    }
    result.append(']');
    
    // return the full identifier
    return result.toString();
  }
  
  public static final int TYPE_NATIVE = 0; 
  public static final int TYPE_EJP = 1;
  
  public static class RegistryEntry {
    public final String key;
    public final boolean childClass;
    public final String comment;
    public final Class clazz;
    
    RegistryEntry(String key, Class clazz, String comment, boolean isChildClass) {
      this.clazz = clazz;
      this.comment = comment;
      this.key = key;
      this.childClass = isChildClass;
    }
  }
  
  /*-------------------------------------------------------------------*/
  /* Global change listener */
  /*-------------------------------------------------------------------*/
  
  public void addGlobalChangeListener(Saver.ChangeListener changeListener) {
    // Both global listener methods do nothing when there is no saver.
    if (saver != null) {
      saver.addChangeListener(changeListener);
    }
  }
  
  public void removeGlobalChangeListener(Saver.ChangeListener changeListener) {
    if (saver != null) {
      saver.removeChangeListener(changeListener);
    }
  }
 
  /*-------------------------------------------------------------------*/
  /* Change listener */
  /*-------------------------------------------------------------------*/
  
  public static interface PackEntryChangeListener {
    public void valueChanged();
  }
  
  /**
   * Keyed by item key; the null key, which HashMap allows, holds the listeners for the whole pack.
   * Created on first add.
   */
  private Map<Integer, Set<PackEntryChangeListener>> changeListeners = null;
  
  /**
   * Adds a new index listener for the whole pack
   * @param changeListener the listener which should be called after an update happens
   */
  public void addChangeListener(PackEntryChangeListener changeListener) {
    if (changeListeners == null) {
      changeListeners = new HashMap<Integer, Set<PackEntryChangeListener>>(4);
    }
    
    Integer keyInt = null;
    Set<PackEntryChangeListener> listeners = changeListeners.get(keyInt);
    if (listeners == null) {
      // A copy-on-write set lets a listener add or remove listeners while firePostChange is
      // iterating, and it ignores duplicates.
      listeners = new CopyOnWriteArraySet<PackEntryChangeListener>();
      changeListeners.put(keyInt, listeners);
    }
    
    listeners.add(changeListener);
  }
  
  /**
   * Removes an index listener for the whole pack
   * @param changeListener the listener which should removed
   */
  public void removeChangeListener(PackEntryChangeListener changeListener) {
    if (changeListeners != null) {
      Integer keyInt = null;
      Set<PackEntryChangeListener> listeners = changeListeners.get(keyInt);
      if (listeners != null) {
        listeners.remove(changeListener);
      }
    }
  }
  
  /**
   * Adds a new index listener for the given index
   * @param key the index the listener is for
   * @param changeListener the listener which should be called after an update happens
   */
  public void addChangeListener(int key, PackEntryChangeListener changeListener) {
    if (changeListeners == null) {
      changeListeners = new HashMap<Integer, Set<PackEntryChangeListener>>(4);
    }
    
    Integer keyInt = key;
    Set<PackEntryChangeListener> listeners = changeListeners.get(keyInt);
    if (listeners == null) {
      listeners = new CopyOnWriteArraySet<PackEntryChangeListener>();
      changeListeners.put(keyInt, listeners);
    }
    
    listeners.add(changeListener);
  }
  
  /**
   * Removes an index listener for the given index
   * @param key the index of the pack item
   * @param changeListener the listener which should removed
   */
  public void removeChangeListener(int key, PackEntryChangeListener changeListener) {
    if (changeListeners != null) {
      // The int key is autoboxed, so this finds the same set that addChangeListener(int, ...)
      // stored.
      Set<PackEntryChangeListener> listeners = changeListeners.get(key);
      if (listeners != null) {
        listeners.remove(changeListener);
      }
    }
  }
  
  /**
   * Notifies the saver before a pack item changes
   * @param key the index of the pack item
   */
  protected void firePreChange(int key) {
    // The key is not passed on; the saver only learns which manager is about to change.
    if (saver != null) {
      saver.firePreChange(this);
    }
  }
  
  /**
   * Fires an onChange event for all registered listeners
   * @param key the index of the pack item
   */
  protected void firePostChange(int key) {
    if (changeListeners != null) {
      Integer keyInt = null;
      // Whole-pack listeners run before those for the specific key, and the saver is told last. An
      // exception from a listener is not caught here, so it skips the remaining notifications and
      // reaches the setter's caller after the change has already been written and recorded.
      Set<PackEntryChangeListener> listeners = changeListeners.get(keyInt);
      if (listeners != null) {
        for (PackEntryChangeListener listener : listeners) {
          listener.valueChanged();
        }
      }
      
      keyInt = key;
      listeners = changeListeners.get(keyInt);
      if (listeners != null) {
        for (PackEntryChangeListener listener : listeners) {
          listener.valueChanged();
        }
      }
    }
    
    if (saver != null) {
      saver.firePostChange(this);
    }
  }
}
