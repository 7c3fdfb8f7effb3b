/*
 * Keeps a list pack of per-catalog live filter records and caches a CatalogLiveFilter for each,
 * registered under its catalog name with its list position. getCatalogLiveFilter checks the cache,
 * then scans the list once, registering every unregistered entry and returning the first whose
 * name equals the request; createCatalogLiveFilter uses that lookup and appends and registers a
 * new named record only when none is found.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;

public class LiveFiltering extends ListPackManager {
  private AuthenticationManager authenticationManager;

  public LiveFiltering(AuthenticationManager authenticationManager, JPack data) {
    super(data, null);
    this.authenticationManager = authenticationManager;
  }

  public CatalogLiveFilter createCatalogLiveFilter(String catalog) {
    CatalogLiveFilter catalogLiveFilter = getCatalogLiveFilter(catalog);
    if (catalogLiveFilter == null) {
      catalogLiveFilter = new CatalogLiveFilter(JPack.newRecordPack());
      catalogLiveFilter.setCatalogName(catalog);
      int pos = append(catalogLiveFilter.getPack());
      register(catalog,pos,catalogLiveFilter);
    }
    return catalogLiveFilter;
  }
  
  public CatalogLiveFilter getCatalogLiveFilter(String catalog) {
    CatalogLiveFilter catalogLiveFilter = (CatalogLiveFilter) getBaseManager(catalog);
    if (catalogLiveFilter == null) {
      int count = countOptions();
      for (int i = 0; i < count; i++) {
        try {
          JPack core = coreData.getPackageAt(i);
          String catNameFound = CatalogLiveFilter.readName(core);
          // Entries already registered are skipped, so a second record with the same catalog name
          // never replaces the first.
          if (!isRegistered(catNameFound)) {
            CatalogLiveFilter catalogLiveFilterTemp = new CatalogLiveFilter(core);
            register(catNameFound, i, catalogLiveFilterTemp);
            // The comparison is case-sensitive, and on a cache miss the requested name must not be
            // null.
            if (catalogLiveFilter == null && catalog.equals(catNameFound)) {
              catalogLiveFilter = catalogLiveFilterTemp;
            }
          }
        } catch (JPack.NoSuchElementException e) {
        }
      }
    }
    return catalogLiveFilter;
  }
}
