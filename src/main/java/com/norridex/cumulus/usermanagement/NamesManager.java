package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * Maps the names of {@link GenericObjects} to IDs. The pack holds each name under its ID as key;
 * IDs start at 1.
 */
public class NamesManager extends BaseManager {

  public NamesManager(JPack coreData, AuthenticationManager authenticationManager) {
    super(coreData, null);
  }

  /**
   * Returns the ID of the name, adding the name under a new ID if it is not there yet.
   */
  public int addName(String name) {
    int id = getIDForName(name);
    if (id == -1) {
      // The new ID is one above the highest ID in use.
      id = 0;
      for (int i = 0; i < coreData.countItems(); i++) {
        id = Math.max(id, coreData.getIndKey(i));
      }
      id++;
      coreData.putString(id, name);
    }
    return id;
  }

  /**
   * @return the ID of the name, or -1 if the name is unknown
   */
  public int getIDForName(String name) {
    for (int i = 0; i < coreData.countItems(); i++) {
      int id = coreData.getIndKey(i);
      if (name.equals(getNameForID(id))) {
        return id;
      }
    }
    return -1;
  }

  /**
   * @return the name with the given ID, or null
   */
  public String getNameForID(int id) {
    return coreData.hasItem(id) ? coreData.getString(id) : null;
  }
}
