package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

/**
 * Keys of the pack of a vault asset reference part (see
 * {@link AssetReference#putVaultAssetRefPart}).
 */
public class VaultAssetRefPart
{
  public static final int KEY_SERVER_NAME = JPack.buildKey("VSrv");
  public static final int KEY_USER_NAME = JPack.buildKey("VUsr");
  public static final int KEY_ALT_SERVER_NAME = JPack.buildKey("VAlt");
  public static final int KEY_ASSET_NAME = JPack.buildKey("VAst");
}
