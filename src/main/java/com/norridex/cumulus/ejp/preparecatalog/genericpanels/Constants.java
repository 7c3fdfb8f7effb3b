package com.norridex.cumulus.ejp.preparecatalog.genericpanels;

/**
 * Keys for the wizard data map.
 */
public interface Constants {
    /**
     * Each value is the ArrayList a selector builds from its selection.
     */
    String DATA_ID_CATALOG_LIST = "DATA_ID_CATALOG_LIST";
    String DATA_ID_AHS_LIST = "DATA_ID_AHS_LIST";
}
