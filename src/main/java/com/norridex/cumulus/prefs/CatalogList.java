package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class wraps a catalog list preference
 * and offers additional helper methods.
 */
public class CatalogList extends ListPackManager implements Iterable<String> {
    /**
     * This mirrors the strings in coreData in the same order, so an index here is also an index
     * into coreData.
     */
    private List<String> catalogs;

    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("List", String.class, "Catalog", true)
    };

    protected CatalogList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);

        catalogs = new ArrayList<String>();
        int countCatalogs = coreData.countItems();
        for(int i = 0; i < countCatalogs; i++) {
            try {catalogs.add(coreData.getStringAt(i));} catch(JPack.NoSuchElementException e) {}
        } // for
    }

    /**
     * Get lists of catalogs.
     * @return all catalogs in this list
     */
    public List<String> getCatalogs() {
        // The view is read-only, so changes must go through addCatalog or removeCatalog to keep
        // coreData in step.
        return Collections.unmodifiableList(catalogs);
    }

    /**
     * Add catalog to list of catalogs.
     * Changes to the catalog list <b>aren't</b> saved!
     * @param catalog catalog to add
     */
    public void addCatalog(String catalog) {
        // Duplicates are ignored, so addCatalog never stores a catalog twice.
        if(!catalogs.contains(catalog)) {
            catalogs.add(catalog);
            // It is appended at the end of both lists, which keeps their positions aligned.
            coreData.putStringAt(catalog);
        }
    }

    /**
     * Remove catalog from list of catalogs.
     * Changes to the catalog list <b>aren't</b> saved!
     * @param catalog catalog to remove
     * @return true if the catalog was in the list
     */
    public boolean removeCatalog(String catalog) {
        // The index found here is reused for coreData, which relies on both lists being in the
        // same order.
        int i = catalogs.indexOf(catalog);
        if(i > -1) {
            catalogs.remove(i);
            try {coreData.deleteItemAt(i);} catch(JPack.NoSuchElementException e) {e.printStackTrace();}
        }
        return i > -1;
    }

    @Override
    public Iterator<String> iterator() {
        return new Iterator<String>() {
            Iterator<String> it = catalogs.iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public String next() {
                return it.next();
            }

            // Removal through the iterator does nothing and does not throw, so iterating never
            // changes the list.
            @Override
            public void remove() {
                // nothing to do...
            }
        };
    }
}
