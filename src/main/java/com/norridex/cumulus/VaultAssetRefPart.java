package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

/**
 * The keys of the data pack of a vault asset reference part (storage UID UID_AS_VAULT).
 */
public class VaultAssetRefPart
{
  static final int KEY_SERVER_NAME = JPack.buildKey("VSrv");
  static final int KEY_USER_NAME = JPack.buildKey("VUsr");
  static final int KEY_ALT_SERVER_NAME = JPack.buildKey("VASv");
  static final int KEY_ASSET_NAME = JPack.buildKey("VAst");
}
