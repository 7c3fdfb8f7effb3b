/*
 * Keeps a catalog name and a list of live filter queries in a stored pack. The query is built on
 * first request from the list's first record, or from a new record when the list is empty, and is
 * cached afterwards. A save listener then rewrites the list so that it holds only that query.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.utils.JPack;

public class CatalogLiveFilter extends BaseManager {
  CatalogLiveFilterQuery catalogLiveFilterQuery;
  private static final int KEY_NAME = JPack.buildKey("CNam");
  private static final int KEY_LIVE_FILTERS = JPack.buildKey("Qeri");

  CatalogLiveFilter(JPack coreData) {
    super(coreData, null);
  }

  public String getCatalogName() {
    return getOption(KEY_NAME, (String) null);
  }

  void setCatalogName(String catalog) {
    setOption(KEY_NAME, catalog);
  }

  public CatalogLiveFilterQuery getCatalogLiveFilterQuery() {
    // Only the first call builds the query and adds the listener, so later edits to the cached
    // query are what gets saved.
    if (catalogLiveFilterQuery == null) {
      final JPack core = getOption(KEY_LIVE_FILTERS, FallbackProvider.getListPackFallback());
      JPack firstRecord = null;
      if (core.countItems() > 0) {
        try {
          firstRecord = core.getPackageAt(0);
        } catch (JPack.NoSuchElementException e) {
        }
      } else {
        firstRecord = JPack.newRecordPack();
      }
      catalogLiveFilterQuery = new CatalogLiveFilterQuery(firstRecord);
      addPackListener(new PackListener() {
        public void prepareToSavePack() {
          // replace the stored list with the current query only
          int size = core.countItems();
          // Captures the size first and always deletes index 0, because each deletion shifts the
          // remaining items down.
          for (int i = 0; i < size; i++) {
            try {
              core.deleteItemAt(0);
            } catch (JPack.NoSuchElementException e) {
            }
          }
          // After this the list holds exactly one entry, the current query.
          core.putPackageAt(catalogLiveFilterQuery.getPack());
        }

        public void packSaved() {
        }
      });
      register(KEY_LIVE_FILTERS, core);
    }
    return catalogLiveFilterQuery;
  }

  /**
   * Works on a raw pack without building a manager, and gives null both when the name key is
   * missing and when reading it fails.
   */
  static String readName(JPack core) {
    if (core.hasItem(KEY_NAME)) {
      try {
        return core.getString(KEY_NAME);
      } catch (JPack.NoSuchElementException e) {
        return null;
      }
    } else {
      return null;
    }
  }


}
