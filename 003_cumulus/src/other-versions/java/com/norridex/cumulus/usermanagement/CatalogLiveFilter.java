/*
 * Wraps one catalog's record pack, exposing the catalog name and a single live filter query kept
 * in a list pack under its own key. The query is built on first request: the list pack comes from
 * the core data or is created empty, and its first entry, or a fresh record pack when the list is
 * empty, backs the query. A pack listener added at that point empties the list and puts back the
 * query's pack when a save is prepared. readName reads the name from a raw pack without building a
 * manager.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.utils.JPack;

public class CatalogLiveFilter extends BaseManager {
    
  private static final int KEY_NAME          = JPack.buildKey("CNam");
  private static final int KEY_LIVE_FILTERS  = JPack.buildKey("Qeri");
  
  public CatalogLiveFilter(JPack coreData) {
    super(coreData,null);
  }
  
  public String getCatalogName() {
    return getOption(KEY_NAME,(String)null);
  }
  
  void setCatalogName(String catalog) {
    setOption(KEY_NAME,catalog);
  }
  
  /**
   * @return the only live filter query stored for this catalog.
   */
  public CatalogLiveFilterQuery getCatalogLiveFilterQuery() {
    CatalogLiveFilterQuery catalogLiveFilterQuery = (CatalogLiveFilterQuery) getBaseManager(KEY_LIVE_FILTERS);
    if (catalogLiveFilterQuery == null) {
      JPack listPack = null;
      JPack filterQueryPack = null;
      try {
        listPack = coreData.getPackage(KEY_LIVE_FILTERS);
      } catch (JPack.NoSuchElementException e1) {
        listPack = JPack.newListPack();
      }
      // When the list already has entries only the first one backs the query; the save listener
      // later drops the rest.
      if (listPack.countItems() > 0) {
        try {
          filterQueryPack = listPack.getPackageAt(0);
        } catch (JPack.NoSuchElementException e) {
        }
      } else {
        filterQueryPack = JPack.newRecordPack();
      }
      
      final JPack listPack2 = listPack;
      final CatalogLiveFilterQuery filterQuery = catalogLiveFilterQuery = new CatalogLiveFilterQuery(filterQueryPack);
      addPackListener(new PackListener() {
        public void prepareToSavePack() {
          int size = listPack2.countItems();
          for (int i=0;i<size;i++) {
            try {
              // Deleting index 0 size times empties the list, because each delete shifts the
              // remaining items down; deleting index i instead would skip every other item.
              listPack2.deleteItemAt(0);
            } catch (JPack.NoSuchElementException e) {
            }
          }
          // After the loop the list holds exactly one entry, the query's current pack.
          listPack2.putPackageAt(filterQuery.getPack());
        }
        public void packSaved() {
        }
      });
      register(KEY_LIVE_FILTERS,listPack);
    }
    return catalogLiveFilterQuery;
  }
  
  public static String readName(JPack core) {
    if (core.hasItem(KEY_NAME)) {
      try {
        return core.getString(KEY_NAME);
      } catch (JPack.NoSuchElementException e) {
      }
    }
    return null;
  }
}
