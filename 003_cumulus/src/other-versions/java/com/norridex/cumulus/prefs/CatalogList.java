package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages a list of catalogs.
 */
public class CatalogList extends ListPackManager {

   /**
    * Mirrors the core's strings in the same order, so an index here is also the item index in
    * coreData. removeCatalog relies on this.
    */
   private List catalogs = new ArrayList();
   
   protected CatalogList(final JPack coreData, final Saver saver, final String path, final PreferencesImpl preferences, ChangeManager changeManager) {
      super(coreData, saver, path, preferences, changeManager);
      
      int countCatalogs = coreData.countItems();
      for (int i = 0; i < countCatalogs; i++) {
         try {
            // Items that cannot be read as strings are left out of the list.
            catalogs.add(coreData.getStringAt(i));
         }
         catch (JPack.NoSuchElementException e) { /* ignore */ }
      }
   }
   
   /**
    * @return an unmodifiable List of strings naming the catalogs.
    */
   public List getCatalogs() {
      return Collections.unmodifiableList(catalogs);
   }
   
   /**
    * Add a catalog to the list of catalogs, unless it is already contained.
    */
   public void addCatalog(String catalog) {
      // Duplicates are rejected by equals(), so the comparison is case-sensitive. A new catalog is
      // added to both the list and the core.
      if (!catalogs.contains(catalog)) {
         catalogs.add(catalog);
         coreData.putStringAt(catalog);
      }
   }
   
   /**
    * @return true if the catalog was found and has been removed, false otherwise.
    */
   public boolean removeCatalog(String catalog) {
      // The same index removes the entry from both the list and the core, so the two must stay in
      // step.
      int i = catalogs.indexOf(catalog);
      if (i > -1) {
         catalogs.remove(i);
         try {
            coreData.deleteItemAt(i);
         }
         catch (JPack.NoSuchElementException e) {
            e.printStackTrace();
         }
      }
      return i > -1;
   }
   
}
