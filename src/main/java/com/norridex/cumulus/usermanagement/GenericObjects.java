/*
 * Stores object names as integer ids, in one global id array and in one id array per catalog name,
 * with a NamesManager registered under its own key mapping names to ids and back. The constructor
 * sets up the names manager and then loads both kinds of array from the pack; savePack rebuilds
 * the pack from the in-memory arrays before the base save, so after construction those arrays are
 * what gets written. Adding or removing an object maps its name to an id, builds a new array with
 * that id added once or removed, and stores it back in the global slot, chosen by a null catalog
 * name, or in the catalog's slot.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenericObjects extends BaseManager {
  protected static final int KEY_NAMES        = JPack.buildKey("Name");
  protected static final int KEY_GLOBAL_OBJ   = JPack.buildKey("Glob");
  protected static final int KEY_CATALOGS     = JPack.buildKey("Cata");
  protected static final int KEY_CATALOG_NAME = JPack.buildKey("CNam");
  protected static final int KEY_CATALOG_OBJ  = JPack.buildKey("CObj");

  protected AuthenticationManager m_mgr;

  protected AuthenticationManager authenticationManager;
  /**
   * Starts empty so a pack without a global item still yields an empty global list.
   */
  protected int[] globalObjects = new int[0];
  protected Map catalogObjects = new HashMap();

  public GenericObjects(AuthenticationManager authenticationManager, JPack data) {
    super(data, null);
    this.authenticationManager = authenticationManager;
    getNamesManager();
    initIDs();
  }

  protected List getObjectNames() {
    // Returns the catalog names that have id arrays, not object names, in HashMap order.
    return new ArrayList(catalogObjects.keySet());
  }

  protected JPack savePack() {
    // Starting from a new record means the ids and catalogs are rebuilt wholly from globalObjects
    // and catalogObjects on each save.
    coreData = JPack.newRecordPack();
    coreData.putIntArray(KEY_GLOBAL_OBJ, globalObjects);
    JPack catalogs = JPack.newListPack();
    for (Iterator iterator = catalogObjects.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String catalogName = (String)entry.getKey();
      int[] ids = (int[])entry.getValue();
      JPack catalog = JPack.newRecordPack();
      catalog.putString(KEY_CATALOG_NAME, catalogName);
      catalog.putIntArray(KEY_CATALOG_OBJ, ids);
      catalogs.putPackageAt(catalog);
    }
    coreData.putPackage(KEY_CATALOGS, catalogs);

    return super.savePack();
  }

  protected void initIDs() {
    initGlobalIDs();
    initObjectIDs();
  }

  protected void initObjectIDs() {
    try {
      JPack catalogs = coreData.getPackage(KEY_CATALOGS);
      int count = catalogs.countItems();
      for (int i = 0; i < count; i++) {
        try {
          JPack catalog = catalogs.getPackageAt(i);
          String catalogName = catalog.getString(KEY_CATALOG_NAME);
          int[] catalogData = catalog.getIntArray(KEY_CATALOG_OBJ);
          // An entry missing its name or id array is skipped while the others still load; a later
          // entry with the same catalog name overwrites an earlier one.
          catalogObjects.put(catalogName, catalogData);
        } catch (JPack.NoSuchElementException ignore) {
        }
      }
    } catch (JPack.NoSuchElementException ignore) {
    }
  }

  protected void initGlobalIDs() {
    try {
      globalObjects = coreData.getIntArray(KEY_GLOBAL_OBJ);
    } catch (JPack.NoSuchElementException ignore) {
    }
  }

  protected void addObject(String sObject) {
    addObject(null, sObject);
  }

  protected void addObject(String catalogName, String sObject) {
    // Example: with the global list [3, 7], a name mapped to 7 leaves [3, 7], while one mapped to
    // 9 gives [3, 7, 9].
    setIDsForObject(catalogName, addID(getIDsForObject(catalogName), getNamesManager().addName(sObject)));
  }

  protected void setIDsForObject(String catalogName, int[] data) {
    if (catalogName == null) {
      globalObjects = data;
    } else {
      catalogObjects.put(catalogName, data);
    }
  }

  protected int[] getIDsForObject(String catalogName) {
    int[] data;
    if (catalogName == null) {
      data = globalObjects;
    } else {
      data = (int[])catalogObjects.get(catalogName);
    }
    // For an unknown catalog an empty array is put under its name, so even a plain lookup adds
    // that catalog to the map and to the next save.
    if (data == null) {
      data = new int[0];
      catalogObjects.put(catalogName, data);
    }
    return data;
  }

  protected NamesManager getNamesManager() {
    NamesManager namesManager = (NamesManager)getBaseManager(KEY_NAMES);
    if (namesManager == null) {
      JPack values = null;
      try {
        values = coreData.getPackage(KEY_NAMES);
      } catch (JPack.NoSuchElementException e) {
        values = JPack.newRecordPack();
      }
      namesManager = new NamesManager(values, authenticationManager);
      register(KEY_NAMES, namesManager);
    }
    return namesManager;
  }

  protected void removeObject(String sObject) {
    removeObject(null, sObject);
  }

  protected void removeObject(String catalogName, String sObject) {
    setIDsForObject(catalogName, removeID(getIDsForObject(catalogName), getNamesManager().getIDForName(sObject)));
  }

  public List getObjectNames(int[] IDList) {
    List result = new ArrayList();
    NamesManager namesManager = getNamesManager();
    for (int i = 0; i < IDList.length; i++) {
      int id = IDList[i];
      // Names come out in the same order as the ids in IDList.
      result.add(namesManager.getNameForID(id));
    }
    return result;
  }

  protected int[] addID(int[] IDList, int ID) {
    boolean bFound = false;
    // The scan stops at the first match; appending only when absent keeps each id at most once per
    // list.
    for (int i = 0; i < IDList.length && !bFound; i++) {
      if (IDList[i] == ID) {
        bFound = true;
      }
    }
    if (!bFound) {
      // A new array is returned and the input is never changed, so callers must store the result,
      // as addObject does through setIDsForObject.
      int[] newIDList = new int[IDList.length + 1];
      System.arraycopy(IDList, 0, newIDList, 0, IDList.length);
      newIDList[IDList.length] = ID;
      return newIDList;
    }
    return IDList;
  }

  protected int[] removeID(int[] IDList, int ID) {
    for (int i = 0; i < IDList.length; i++) {
      if (IDList[i] == ID) {
        // Example: removing 8 from [4, 8, 9] finds it at i = 1, copies [4], then copies one
        // element from index 2, giving [4, 9]; only the first occurrence is removed and an absent
        // id returns the input unchanged.
        int[] newIDList = new int[IDList.length - 1];
        System.arraycopy(IDList, 0, newIDList, 0, i); // copy first part
        // newIDList.length - i is the number of elements after position i.
        System.arraycopy(IDList, i + 1, newIDList, i, newIDList.length - i); // copy second part
        return newIDList;
      }
    }
    return IDList;
  }
}
