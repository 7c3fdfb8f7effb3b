package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * The live filter query of a {@link CatalogLiveFilter}.
 */
public class CatalogLiveFilterQuery extends BaseManager {
  CatalogLiveFilterQuery(JPack coreData) {
    super(coreData, null);
  }
}
